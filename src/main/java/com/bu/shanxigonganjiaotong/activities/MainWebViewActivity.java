/*
 * Shows either a web address or an HTML string passed in the intent ("adUrl", "content"), under a
 * title bar carrying "adTitle". The loading view is dismissed when progress reaches 100. After
 * each page finishes, injected script routes clicks on every img to the "imagelistner" bridge,
 * which opens LookImageViewActivity with that image's URL. The back key walks web history first.
 * An activity launched with tag "splash" starts MainActivity when it is destroyed.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bu.shanxigonganjiaotong.Application.MyApplication;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.utils.TitleBar;

public class MainWebViewActivity extends BaseActivity {
    private String adTitle, adUrl, content, tag;
    private WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        // contentView is inflated before initViews because TitleBar and findViewById both work
        // through it. It only becomes the screen afterwards, in setContentView.
        contentView = View.inflate(this, R.layout.activity_main_web_view, null);
        loadingView.show();
        initViews();
        setContentView(contentView);
    }

    private void initViews() {
        adTitle = getIntent().getStringExtra("adTitle");
        adUrl = getIntent().getStringExtra("adUrl");
        content = getIntent().getStringExtra("content");
        tag = getIntent().getStringExtra("tag");
        titleBar = new TitleBar(this, contentView);
        titleBar.setTitleBar(View.VISIBLE, adTitle, View.GONE);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setBackButtonListener(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        webView = (WebView) contentView.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);            //支持js
        webView.addJavascriptInterface(new ImageBridge(), "imagelistner");
        webView.setWebViewClient(new PageWebViewClient());

        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(false);
        settings.setBuiltInZoomControls(true);

        if (!TextUtils.isEmpty(adUrl)) {
            if (URLUtil.isNetworkUrl(adUrl)) {
                Log.e("=====mAdUrl=", "" + adUrl);
                webView.loadUrl(adUrl);
            } else {
                Log.e("=====mAdUrl=", "" + adUrl);
                webView.loadUrl("http://" + adUrl);
            }
        }
        if (!TextUtils.isEmpty(content)) {
            // The HTML string is loaded with a null base URL, so relative links inside it have
            // nothing to resolve against.
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }


        // This client replaces the one set above. As a PageWebViewClient subclass it keeps the
        // image-click injection. It always returns true, so only network URLs are loaded and other
        // link schemes are dropped.
        webView.setWebViewClient(new PageWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //使用WebView加载显示url
                if (URLUtil.isNetworkUrl(url)) {
                    view.loadUrl(url);
                }
                //返回true
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    if (loadingView != null) {
                        loadingView.dismiss();
                    }
                }
            }

        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page history, and only leaves the activity when there is
        // none.
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    final class ImageBridge {
        @JavascriptInterface
        public void openImage(String img) {

            System.out.println(img);
            //这里定义了js对象的方法,页面中写window.imagelistner.openImage()就可以直接调用该方法
            Intent intent = new Intent();
            intent.putExtra("url", img);
            intent.setClass(MainWebViewActivity.this, LookImageViewActivity.class);
            startActivity(intent);
            System.out.println(img);
        }
    }


    private void injectImageClickHandler() {

        // Sets an onclick on every img present when this runs, passing this.src to the bridge.
        // Images added to the page later get no handler.
        webView.loadUrl("javascript:(function(){"
                + "var objs = document.getElementsByTagName(\"img\"); "
                + "for(var i=0;i<objs.length;i++) " + " {" + "    objs[i].onclick=function() "
                + "     {" + "          window.imagelistner.openImage(this.src);" + "      }"
                + "  }" + "})()");
    }

    private class PageWebViewClient extends WebViewClient {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
            // html加载完成之后，注入图片点击的JavaScript方法
            injectImageClickHandler();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a "splash" tag brings up MainActivity when this screen closes; other callers just
        // return to whatever opened it.
        if (tag != null && tag.equals("splash")) {
            startActivity(new Intent(this, MainActivity.class));
        }
        this.finish();
    }


}
