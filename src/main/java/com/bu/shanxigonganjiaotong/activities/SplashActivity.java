/*
 * Shows a launch screen with an optional ad image and moves on to MainActivity on its own 3000 ms
 * after creation unless the user acts first. initViews takes the ad once from the application
 * object, sizes the image, and queues the delayed jump message that the handler turns into the
 * switch. Skip clears all pending messages and opens MainActivity. Tapping the ad clears autoJump
 * so a queued jump does nothing, then opens MainWebViewActivity with the ad's URL or HTML text.
 * onStop drops the queued jump and onRestart queues it again.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bu.shanxigonganjiaotong.Application.MyApplication;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.beans.AdData;
import com.bu.shanxigonganjiaotong.utils.ImageLoader2;

public class SplashActivity  extends BaseActivity {

	private ImageView adImageView;
	private TextView skipView;
	/**
	 * The message code shared by the handler, onStop and onRestart, so they all post, handle and
	 * drop the same timed jump.
	 */
	public final int jumpMessageWhat = 100;
	private AdData adData;
	/**
	 * Cleared when the ad is tapped, so a jump message still in the queue does not open
	 * MainActivity as well.
	 */
	private boolean autoJump = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		initViews();
		setClickListeners();
		
	}

	private void initViews(){
		adImageView = (ImageView) findViewById(R.id.iv_imageview);
		skipView = (TextView) findViewById(R.id.tv_skip);

		// The ad is cleared on the application right after it is read, so it is consumed by this
		// splash and not handed out twice.
		adData = MyApplication.getInstance().adData;
		MyApplication.getInstance().adData = null;

		loadAdImage();

		handler.sendEmptyMessageDelayed(jumpMessageWhat, 3000);

		//判断手机屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int myImageWidth = dm.widthPixels;

		// Height is width × 16 / 9, a 9:16 portrait frame; for example, a 1080 px wide screen
		// gives 1920 px.
		int myImageHeight = (int)(myImageWidth * 16.0F / 9.0F);
		RelativeLayout.LayoutParams adImageViewLP = new RelativeLayout.LayoutParams(myImageWidth,myImageHeight);
		adImageView.setLayoutParams(adImageViewLP);

		// 拦截触摸, 禁止滚动
		((ScrollView) findViewById(R.id.sc_logo)).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	private void loadAdImage() {
		if (null != adData) {
			//	广告
			ImageLoader2.displayImage(adData.imageUrl, adImageView, R.mipmap.pic_default_two);
		}
	}

	private void setClickListeners() {
		skipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				if (null != handler) {
					// Clearing every pending message stops the timed jump from starting
					// MainActivity a second time after this one.
					handler.removeCallbacksAndMessages(null);
				}
				Intent intent = new Intent(SplashActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		adImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != handler) {
					handler.removeCallbacks(null);
				}
				autoJump = false;
				Intent intent = new Intent(SplashActivity.this, MainWebViewActivity.class);
				intent.putExtra("tag", "splash");
				// With no ad, or an ad with neither a URL nor HTML content, the tap falls back to
				// the main screen.
				if (null == adData || (TextUtils.isEmpty(adData.adUrl) && TextUtils.isEmpty(adData.content))) {
					Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
					startActivity(mainIntent);
				} else {
					if (TextUtils.isEmpty(adData.typetwo)) {

					} else if (adData.typetwo.equals("1")) {	//	网站链接
						intent.putExtra("adUrl", adData.adUrl);
						intent.putExtra("adTitle", adData.adTitle);
						startActivity(intent);
					} else {	//	html文本
						intent.putExtra("content", adData.content);
						intent.putExtra("adTitle", adData.adTitle);
						startActivity(intent);
					}
				}
				finish();
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case jumpMessageWhat:
					if (autoJump) {
						Intent intent = new Intent(SplashActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
					break;
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();

		JPushInterface.onResume(this);

	}
	@Override
	protected void onPause() {
		super.onPause();

		JPushInterface.onPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		if (null != handler) {
			// Dropping the jump while the screen is hidden keeps MainActivity from opening over
			// whatever the user switched to.
			handler.removeMessages(jumpMessageWhat);
		}
	}

	// The jump dropped in onStop is scheduled again when the user comes back.
	@Override
	protected void onRestart() {
		super.onRestart();
		handler.sendEmptyMessageDelayed(jumpMessageWhat, 3000);
	}
}
