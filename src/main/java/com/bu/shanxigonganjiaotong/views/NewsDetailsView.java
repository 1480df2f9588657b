/*
 * Shows a news or road-condition detail: title, relative time and source text above a WebView that
 * renders an HTML string. setData fills in the text, turns on JavaScript, registers
 * ImageJsInterface under the name "imagelistner" and installs DetailsWebViewClient. When a page
 * finishes loading, the client injects a script that sends every img click to openImage, which
 * opens LookImageViewActivity with the image address.
 */
package com.bu.shanxigonganjiaotong.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.activities.LookImageViewActivity;
import com.bu.shanxigonganjiaotong.beans.NewsDetailsData;
import com.bu.shanxigonganjiaotong.utils.TimeUtils;

public class NewsDetailsView extends RelativeLayout {

    private Context context;
    private View headerView;
    private TextView titleView;
    private TextView timeView;
    private TextView fromView;
    private WebView webView;

    public NewsDetailsView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        headerView = View.inflate(this.context, R.layout.layout_details_header, null);
        titleView = (TextView) headerView.findViewById(R.id.tv_name);
        timeView = (TextView) headerView.findViewById(R.id.tv_time);
        fromView = (TextView) headerView.findViewById(R.id.tv_from);
        webView = (WebView) headerView.findViewById(R.id.webView);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        headerView.setLayoutParams(layoutParams);
        addView(headerView);
    }

    @SuppressLint("JavascriptInterface")
    public void setData(NewsDetailsData data) {
        titleView.setText(data.title);
        timeView.setText(" " + TimeUtils.formatRelativeTime(data.time));
        fromView.setText(data.from);

        webView.getSettings().setJavaScriptEnabled(true);
        // This name must match the name the injected script calls, window.imagelistner.openImage.
        webView.addJavascriptInterface(new ImageJsInterface(), "imagelistner");
        webView.setWebViewClient(new DetailsWebViewClient());
        WebSettings webViewSettings = webView.getSettings();

        // Zoom starts as MEDIUM. Only low, medium and high densities are mapped, so any other
        // density, such as xhdpi, keeps MEDIUM.
        WebSettings.ZoomDensity zoom = WebSettings.ZoomDensity.MEDIUM;
        switch (getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                zoom = WebSettings.ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoom = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zoom = WebSettings.ZoomDensity.FAR;
                break;
        }
        webView.getSettings().setDefaultZoom(zoom);
        webViewSettings.setLoadWithOverviewMode(true);
        webViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // newsInfo is used when both fields are set. If both are empty, nothing is loaded and the
        // WebView keeps what it showed before.
        if (!TextUtils.isEmpty(data.newsInfo)) {
            // No base URL is given, so relative resource paths in the HTML have no site to resolve
            // against.
            webView.loadDataWithBaseURL(null, data.newsInfo, "text/html", "utf-8", null);
            Log.e("===argData.newsInfo==", data.newsInfo);
        } else if (!TextUtils.isEmpty(data.roadContent)) {
            webView.loadDataWithBaseURL(null, data.roadContent, "text/html", "utf-8", null);
            Log.e("===argData.roadContent==", data.roadContent);
        }
    }

    /**
     * Must run after the document has loaded, because it only sets onclick on the img elements
     * present at that moment.
     */
    private void bindImageClicks() {
        webView.loadUrl("javascript:(function(){"
                + "var objs = document.getElementsByTagName(\"img\"); "
                + "for(var i=0;i<objs.length;i++)  " + "{"
                + "    objs[i].onclick=function()" + "      {"
                + "          window.imagelistner.openImage(this.src);"
                + "      }  " + "}" + "})()");
    }

    final class ImageJsInterface {
        /**
         * 响应js的函数
         */
        @JavascriptInterface
        public void openImage(String img) {
            System.out.println(img);
            Intent intent = new Intent();
            // The clicked image's src is passed on as the "url" extra.
            intent.putExtra("url", img);
            intent.setClass(context, LookImageViewActivity.class);
            context.startActivity(intent);
            System.out.println(img);
        }
    }

    private class DetailsWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // JavaScript is turned on again when each page starts and finishes, so the injected
            // script can run.
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
            // Runs on every page finish, so click handlers are attached again for each loaded
            // document.
            bindImageClicks();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().setJavaScriptEnabled(true);

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
