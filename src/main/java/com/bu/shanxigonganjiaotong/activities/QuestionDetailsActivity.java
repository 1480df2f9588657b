/*
 * Shows one question and its answer. The title comes from an Intent extra, and the id extra is
 * used to load details through QuestionDetails. The first returned entry supplies a relative time
 * and an HTML answer, which showDetails renders in a WebView with JavaScript enabled.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.Application.MyApplication;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.beans.QuestionDetailsData;
import com.bu.shanxigonganjiaotong.request.BeanRequest;
import com.bu.shanxigonganjiaotong.request.QuestionDetails;
import com.bu.shanxigonganjiaotong.utils.TimeUtils;
import com.bu.shanxigonganjiaotong.utils.TitleBar;

import java.util.ArrayList;

public class QuestionDetailsActivity extends BaseActivity {

    private TextView nameText;
    private TextView timeText;
    private WebView webView;
    private View rootView;
    private Handler handler;
    private String title;
    private String questionId;
    private QuestionDetailsData details;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        // Created on the main thread here so that posts from the request listener run on the UI
        // thread.
        handler=new Handler();
        // initViews inflates rootView, so it must run before setContentView.
        initViews();
        setContentView(rootView);
        // Extras are read before loadDetails, which needs questionId; title is used only once the
        // details arrive.
        title=getIntent().getStringExtra("title");
        questionId=getIntent().getStringExtra("id");
        loadDetails();
    }

    private void initViews() {
        rootView = View.inflate(QuestionDetailsActivity.this, R.layout.activity_question_details, null);
        titleBar = new TitleBar(QuestionDetailsActivity.this, rootView);
        titleBar.setTitleBar(View.VISIBLE, "智能问答", View.GONE);
        titleBar.setBackButtonListener(this, null);
        titleBar.setVisibility(View.VISIBLE);
        nameText=(TextView)rootView.findViewById(R.id.tv_name);
        timeText = (TextView)rootView.findViewById(R.id.tv_time);
        webView=(WebView)rootView.findViewById(R.id.webView);
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(layoutParams);
    }

    private void loadDetails() {
        QuestionDetails questionDetails=new QuestionDetails();
        questionDetails.loadQuestionDetails(questionId);
        questionDetails.setListener(new BeanRequest.ResponseListener<QuestionDetailsData>() {
            @Override
            public void onDataStatus(ArrayList<QuestionDetailsData> list, String msg) {

            }
            @Override
            public void onDataLoaded(ArrayList<QuestionDetailsData> list) {
                // A null or empty list leaves the name, time and answer views unset, and only the
                // first entry is used.
                if (list!=null&&list.size()>0) {
                    details=list.get(0);
                    // showDetails touches views, so it is posted to handler rather than run inside
                    // the listener directly.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showDetails();
                        }
                    });
                }
            }
        });
    }

    private void showDetails() {
        nameText.setText(title);
        timeText.setText(TimeUtils.formatRelativeTime(details.time));
        webView.getSettings().setJavaScriptEnabled(true);
        WebSettings settings=webView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The answer string is loaded as HTML with no base URL, so relative links inside it have
        // nothing to resolve against.
        webView.loadDataWithBaseURL(null,details.answer, "text/html", "utf-8", null);
    }
}
