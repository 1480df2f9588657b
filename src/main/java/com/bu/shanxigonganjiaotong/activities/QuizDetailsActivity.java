/*
 * Shows one question passed in from the question list, together with the reply fetched for it.
 * onCreate looks up the views first, then initData fills in the title and publish time from the
 * intent extras and requests the answers by question id. When the answers arrive, showAnswer
 * renders the first one's HTML in the WebView, or shows the no-data text if that answer is empty,
 * and fills in the reply time.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.Application.MyApplication;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.beans.AnswerData;
import com.bu.shanxigonganjiaotong.request.BeanRequest;
import com.bu.shanxigonganjiaotong.request.IntellAnswer;
import com.bu.shanxigonganjiaotong.utils.TimeUtils;
import com.bu.shanxigonganjiaotong.utils.TitleBar;

import java.util.ArrayList;

/**
 * Description:提问详情页面
 */
public class QuizDetailsActivity extends BaseActivity{

	//标题
	private String question;
	private Long time;
	private TextView answerTimeView,titleView,publishTimeView;
	private WebView answerWebView;
    private TextView noDataView;
	private String questionId;

	private ArrayList<AnswerData> answers = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
		contentView = View.inflate(QuizDetailsActivity.this,R.layout.activity_quiz_details,null);
		setContentView(contentView);
		// initViews() must come first, because initData() writes into the text views it
		// looks up.
		initViews();
		initData();
	}

	private void initData() {
		question = getIntent().getStringExtra("questionTag");
		questionId = getIntent().getStringExtra("questionIdTag");

		// A missing time extra falls back to 0, which is then formatted like any other timestamp.
		time = getIntent().getLongExtra("timeTag",0);
		titleView.setText(question);
		publishTimeView.setText("发布时间:"+ TimeUtils.formatRelativeTime(time));

		IntellAnswer answerRequest = new IntellAnswer();
		answerRequest.loadIntellAnswer(questionId);
		answerRequest.setListener(new BeanRequest.ResponseListener<AnswerData>() {
			@Override
			public void onDataLoaded(ArrayList<AnswerData> answers) {
				// A null result leaves the page showing only the question; non-null results are
				// added to the field list, and only its first element is ever displayed.
				if (answers != null) {
					QuizDetailsActivity.this.answers.addAll(answers);
					showAnswer();
				}
			}

			@Override
			public void onDataStatus(ArrayList<AnswerData> answerDatas, String errorMessage) {

			}
		});
	}

	private void showAnswer() {
		// An empty result list shows nothing, so the answer area keeps its layout defaults.
		if (answers.size()!= 0) {
            // An empty answer string hides the WebView and shows the no-data text, but the steps
            // below still run, so the reply time is filled in either way.
            if (answers.get(0).answer.equals("")) {
                answerWebView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            }else {
                answerWebView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
            }
            answerWebView.getSettings().setJavaScriptEnabled(true);
            WebSettings settings = answerWebView.getSettings();
            // 获得屏幕密度
            int density = getResources().getDisplayMetrics().densityDpi;
            //用于设置webview放大倍数
            WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
            // 根据densityDpi判断屏幕放大密度进行webview的放大缩小 - 在不同densityDpi的手机上都看起来一样大
            switch (density) {
                // Densities other than low, medium and high match no case and keep the MEDIUM
                // default set above.
                case DisplayMetrics.DENSITY_LOW:
                    zoomDensity = WebSettings.ZoomDensity.CLOSE;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    zoomDensity = WebSettings.ZoomDensity.FAR;
                    break;
            }
            answerWebView.getSettings().setDefaultZoom(zoomDensity);
            // 以概览模式加载页面
            settings.setLoadWithOverviewMode(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // The answer is HTML rendered with no base URL and UTF-8 encoding, and JavaScript was
            // enabled on this view above.
            answerWebView.loadDataWithBaseURL(null, answers.get(0).answer,
                    "text/html", "utf-8", null);
            Log.e("--------mArrayList.get(0).answer=", answers.get(0).answer);
            // The reply time comes from the answer record, separate from the question's publish
            // time shown in initData.
            answerTimeView.setText(TimeUtils.formatRelativeTime(answers.get(0).time));
            Log.e("--------DateUtil.GetTimeString(mArrayList.get(0).time)=", TimeUtils.formatRelativeTime(answers.get(0).time));
		}
	}

	private void initViews() {
        titleBar = new TitleBar(this,contentView);
        titleBar.setTitleBar(View.VISIBLE, "提问详情页", View.GONE);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setBackButtonListener(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
		titleView = (TextView) contentView.findViewById(R.id.tv_title);
		publishTimeView = (TextView) contentView.findViewById(R.id.tv_fabu_time);
		answerTimeView = (TextView) contentView.findViewById(R.id.tv_answer_time);
        noDataView = (TextView) contentView.findViewById(R.id.tv_no_data);
        answerWebView = (WebView) contentView.findViewById(R.id.webView);

	}
	
}
