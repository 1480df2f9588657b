/*
 * Shows the result of a simulated driving test from intent extras: score, minutes, seconds, a pass
 * or fail picture and text, and the user's avatar and nickname from UserSession. A score of 90 or
 * more counts as a pass, which picks the picture, the text and the share description. Sharing
 * captures screenLayout once into a saved file and a thumbnail, uploads the file, builds shareUrl
 * from the response and opens a SharePopup; later taps reuse shareUrl and skip the upload. Both
 * retake and back reset the counters and maps held in PracticeTestSingleton before leaving.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.Application.MyApplication;
import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.RoundImage.RoundedImageView;
import com.bu.shanxigonganjiaotong.UserSession;
import com.bu.shanxigonganjiaotong.beans.NewsBean;
import com.bu.shanxigonganjiaotong.beans.NewsData;
import com.bu.shanxigonganjiaotong.beans.PracticeTestSingleton;
import com.bu.shanxigonganjiaotong.utils.AppUtils;
import com.bu.shanxigonganjiaotong.utils.ImageLoader2;
import com.bu.shanxigonganjiaotong.utils.TitleBar;
import com.bu.shanxigonganjiaotong.views.SharePopup;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;

/**
 * 模拟测试完成页面
 */
public class SimulateTestCompliteActivity extends BaseActivity implements View.OnClickListener{
	public RoundedImageView personIcon;//头像
	public TextView nameText;//名字
	public TextView gradeText;//分数
	public TextView minuteText;//分
	public TextView secondText;//秒
	public TextView chatterText;//文字
	public LinearLayout lookTestLayout;//查看考试
	public LinearLayout doAgainLayout;//重新考试
	public ImageView bigPic;//大图
	private String testTag;
	private RelativeLayout screenLayout;

	/**
	 * Filled from the "grade", "minute" and "second" extras, each defaulting to 0 when absent.
	 */
	public int grade,minutes,seconds;

	// 分享
	private SharePopup sharePopup;
	/**
	 * The capture is full size for the saved upload file; shareThumb is the cropped copy passed to
	 * the popup.
	 */
	private Bitmap shareBitmap;
	private Bitmap shareThumb;
	/**
	 * Stays null until an upload succeeds, and that value then decides whether a tap shows the
	 * popup directly or uploads first.
	 */
	String shareUrl = null;

	//图片的名字
	private String photoUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);

		contentView = View.inflate(this,R.layout.activity_test_complite,null);
		// initViews runs before setContentView, which works because it finds every view through
		// contentView and not through the activity.
		initViews();
		setContentView(contentView);
	}
	private void initViews() {
		bigPic = (ImageView) contentView.findViewById(R.id.iv_big_pic);
		screenLayout =  (RelativeLayout) contentView.findViewById(R.id.rl_screen);
		personIcon = (RoundedImageView) contentView.findViewById(R.id.ri_person_icon);
		nameText = (TextView) contentView.findViewById(R.id.tv_person_name);
		gradeText = (TextView) contentView.findViewById(R.id.tv_grade);
		minuteText = (TextView) contentView.findViewById(R.id.tv_minute);
		secondText = (TextView) contentView.findViewById(R.id.tv_second);
		chatterText = (TextView)contentView.findViewById(R.id.tv_chatter);
		lookTestLayout = (LinearLayout)contentView.findViewById(R.id.ll_look_test);
		doAgainLayout = (LinearLayout)contentView.findViewById(R.id.ll_do_again);
		titleBar = new TitleBar(this, contentView);
		titleBar.setTitleBar(View.VISIBLE, "考试成绩", View.VISIBLE);
		titleBar.setRightImage(R.mipmap.pic_share);
		titleBar.setVisibility(View.VISIBLE);
		// The listener registered through setBackButtonListener runs the share flow shown below.
		titleBar.setBackButtonListener(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("lt", "分享分享");
				// A non-null thumbnail marks the capture as done, so the screen is captured and
				// saved only on the first tap.
				if (shareThumb == null) {
					// 截屏
					shareBitmap = AppUtils.captureLayout(screenLayout);
					Log.e("==shareBitmap=", shareBitmap.getByteCount() + "");
					// The file name must match the one uploadShareImage sends.
					AppUtils.saveBitmap(shareBitmap, "share_test_score.jpg",
							100, 1.0f);
					shareThumb = AppUtils.cropBitmap(shareBitmap,
							AppUtils.dpToPx(SimulateTestCompliteActivity.this, 80.0f),
							AppUtils.dpToPx(SimulateTestCompliteActivity.this, 80.0f));
				}
				// A new popup is made on every tap; the upload callback shows this same instance,
				// so it has to be assigned before uploadShareImage runs.
				sharePopup = new SharePopup(SimulateTestCompliteActivity.this);
				if (shareUrl != null) {
					String shareTitle = getResources().getString(R.string.setting_share_title);
					String shareDesc ="";
					if(grade >= 90){
						shareDesc = "我在驾考模拟测试中获得了\"考试达人\"称号，小伙伴快快来围观一下吧！";
					}else{
						shareDesc = "我在驾考模拟测试中获得了\"马路杀手\"称号，小伙伴快快来围观一下吧！";
					}
					sharePopup
							.setShareData(shareTitle, shareDesc, shareUrl, null, null,
									shareThumb);
					sharePopup.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);

				} else {
					// The popup is then opened from onSuccess once the server returns the photo
					// URL.
					uploadShareImage();// 上传图片
				}
			}
		});
		Intent intent = getIntent();
		testTag=intent.getStringExtra("testTag");
		grade = getIntent().getIntExtra("grade", 0);
		seconds = getIntent().getIntExtra("second",0);
		minutes = getIntent().getIntExtra("minute",0);
		showResult();
	}

	private void uploadShareImage() {
		String myUrl = AppConfig.UPLOAD_PHOTO_URL;
		RequestParams params = new RequestParams();
		// Sends the screenshot saved by the share listener as the multipart field "photo".
		params.addBodyParameter("photo", new File(
				"/sdcard/ShanXiGongAnJiaoTong/",
				"share_test_score.jpg"));

		// The argument is the connection timeout in milliseconds, so 30 seconds.
		HttpUtils http = new HttpUtils(30 * 1000);
		http.send(HttpRequest.HttpMethod.POST, myUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
										  boolean isUploading) {
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String shareTitle = "";// 标题
						String shareDesc = "";// 描述
						String result = responseInfo.result;
						Log.e("lt", result);
						Gson gson = new Gson();
						NewsBean data = gson.fromJson(result, NewsBean.class);
						// Status 0 means success, and any other status shows nothing. The first
						// returned item's photoUrl is appended to IMAGE_URL to form shareUrl.
						if (data.status == 0) {
							ArrayList<?> dataList = data.GetData();

							// Only the first returned item's photoUrl is used.
							photoUrl = ((NewsData) dataList.get(0)).photoUrl;

							shareTitle = getResources().getString(R.string.setting_share_title);
							if(grade >= 90){
								shareDesc = "我在驾考模拟测试中获得了\"考试达人\"称号，小伙伴快快来围观一下吧！";
							}else{
								shareDesc = "我在驾考模拟测试中获得了\"马路杀手\"称号，小伙伴快快来围观一下吧！";
							}
							shareUrl = AppConfig.IMAGE_URL+photoUrl;
							sharePopup
									.setShareData(shareTitle, shareDesc, shareUrl, null, null,
											shareThumb);
							sharePopup.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Failure is only logged; shareUrl stays null, so the next share tap
						// uploads again.
						Log.e("onFailure", error.getExceptionCode() + ":" + msg);
					}
				});
	}
	private void showResult() {
		minuteText.setText(""+minutes);
		secondText.setText(""+seconds);
		gradeText.setText(""+grade);

		// The pass mark is 90: a grade of 89 shows the road-killer picture and text, and 90 shows
		// the win picture and text.
		if(grade<90){
			bigPic.setImageResource(R.mipmap.pic_road_killers);
			chatterText.setText("抱歉！你没有通过模拟考试，要多做题，才能摆脱杀手行列！");
		}else{
			bigPic.setImageResource(R.mipmap.pic_exam_win);
			chatterText.setText("大侠好厉害，考试达人非你莫属！");
		}

		//查看考试和重新考试
		lookTestLayout.setOnClickListener(this);
		doAgainLayout.setOnClickListener(this);
		personIcon.setOnClickListener(this);

		//头像
		if(UserSession.getInstance().userInfo != null){
			ImageLoader2.displayImage(""+UserSession.getInstance().userInfo.headImage,personIcon,R.mipmap.pic_complete_person_icon);
		}
		if(UserSession.getInstance().userInfo != null && !TextUtils.isEmpty(UserSession.getInstance().userInfo.nickName)){
			nameText.setText(""+UserSession.getInstance().userInfo.nickName);
		}else{
			// Fallback display name when there is no user or no nickname.
			nameText.setText("小马哥");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			//查看考试
			case R.id.ll_look_test:
				Intent intent = new Intent(SimulateTestCompliteActivity.this, LookSimulateTestActivity.class);
				intent.putExtra("testTag", testTag);
				startActivity(intent);
				// Finishing here removes the result page, so going back from the next page skips
				// it.
				finish();
				break;
			//重新考试
			case R.id.ll_do_again:
				// The singleton is cleared before the new test starts, so it begins with zero
				// counts and empty answer maps.
				PracticeTestSingleton.getInstance().rightCount = 0;
				PracticeTestSingleton.getInstance().wrongCount = 0;
				PracticeTestSingleton.getInstance().mHashMap.clear();
				PracticeTestSingleton.getInstance().mHashMaparr.clear();
				PracticeTestSingleton.getInstance().mHashMapTwo.clear();
				PracticeTestSingleton.getInstance().mPracticeDataList.clear();
				Intent retakeIntent = new Intent(SimulateTestCompliteActivity.this, SimulatePracticeTestActivity.class);
				retakeIntent.putExtra("testTag", testTag);
				startActivity(retakeIntent);
				finish();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// 模拟测试界面,按下返回键，表示放弃测试
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key, so the default back handling in super is
			// skipped: the test state is reset here and the page is left.
			PracticeTestSingleton.getInstance().rightCount = 0;
			PracticeTestSingleton.getInstance().wrongCount = 0;
			PracticeTestSingleton.getInstance().mHashMap.clear();
			PracticeTestSingleton.getInstance().mHashMaparr.clear();
			PracticeTestSingleton.getInstance().mHashMapTwo.clear();
			PracticeTestSingleton.getInstance().mPracticeDataList.clear();
			finish();
			result = true;
		} else {
			// Other keys keep the default handling.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
