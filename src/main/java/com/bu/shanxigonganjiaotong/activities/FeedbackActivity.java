/*
 * Feedback form whose title-bar right button submits the trimmed text with the session's uid and
 * token. Blank input only shows a prompt. A successful post shows a toast and closes the screen,
 * and a failure shows an error toast and keeps the text.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bu.shanxigonganjiaotong.Application.MyApplication;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.UserSession;
import com.bu.shanxigonganjiaotong.request.FeedbackRequest;
import com.bu.shanxigonganjiaotong.request.StringRequest;
import com.bu.shanxigonganjiaotong.utils.AppUtils;
import com.bu.shanxigonganjiaotong.utils.TitleBar;

public class FeedbackActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		hideKeyboard();
		rootView = View.inflate(this, R.layout.activity_feedback, null);
		setContentView(rootView);
		initViews();
	}

	EditText feedbackInput;
	private View rootView;
	private FeedbackRequest feedbackTask;

	private void initViews() {
		feedbackInput = (EditText) rootView.findViewById(R.id.feedback_input_view);
		titleBar = new TitleBar(this, rootView);
		titleBar.setTitleBar(View.VISIBLE, "意见反馈", View.VISIBLE);
		titleBar.setVisibility(View.VISIBLE);
		titleBar.setRightText("提交");
		titleBar.setRightTextBackgroundColor(Color.TRANSPARENT);
		titleBar.setBackButtonListener(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {}
		});
		titleBar.setNextButtonListener(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming means input made only of spaces counts as empty and is not sent.
				if (feedbackInput.getText().toString().trim().length() > 0) {
					feedbackTask = new FeedbackRequest();
					feedbackTask.postFeedback(UserSession.getInstance().userInfo.uid, UserSession.getInstance().userInfo.token,
							feedbackInput.getText().toString().trim());
					feedbackTask.setListener(new StringRequest.StatusListener() {
						@Override
						public boolean onStatusOk(String result) {
							AppUtils.showToastOnUiThread(FeedbackActivity.this, "发送成功");
							// The screen closes only after the server confirms success; on error
							// the user stays with the text intact.
							FeedbackActivity.this.finish();
							return false;
						}

						@Override
						public void onStatusError(String result) {
							AppUtils.showToastOnUiThread(FeedbackActivity.this, "发送失败");
						}
					});
				} else {
					AppUtils.showToastOnUiThread(FeedbackActivity.this, "请填写意见后再发送");
				}
			}
		});
	}

}
