/*
 * Launch screen that decides where the app starts. On the first launch, marked by the "FirstIn"
 * preference being false, it sets the flag and opens the welcome screen. On later launches with a
 * network, it fetches carousel ads. If ads come back, it stores the first one in the application
 * and opens the splash screen; otherwise, or without a network, it opens the main screen. Each of
 * these forward moves waits 1000 ms through the handler. JPush is told about resume and pause.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.jpush.android.api.JPushInterface;

import com.bu.shanxigonganjiaotong.Application.MyApplication;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.beans.AdData;
import com.bu.shanxigonganjiaotong.request.AdvertCarousel;
import com.bu.shanxigonganjiaotong.request.BeanRequest;
import com.bu.shanxigonganjiaotong.utils.AppUtils;

import java.util.ArrayList;

public class DefaultActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default);
		launchedBefore = AppUtils.getBoolean("FirstIn", false);
		initViews();
	}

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

	private ImageView imageView;
	/**
	 * what codes for the handler: the splash message goes to SplashActivity and the main message
	 * to MainActivity.
	 */
	public final int splashMessage = 100;
	public final int mainMessage = 1000;
	public Boolean launchedBefore = false;
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case splashMessage:
					Intent splashIntent = new Intent(DefaultActivity.this, SplashActivity.class);
					// This message is only sent after a non-empty ad list was added, so index 0
					// exists.
					MyApplication.getInstance().adData = adList.get(0);
					DefaultActivity.this.startActivity(splashIntent);
					DefaultActivity.this.finish();
					break;
				case mainMessage:
					Intent intent = new Intent(DefaultActivity.this, MainActivity.class);
					DefaultActivity.this.startActivity(intent);
					DefaultActivity.this.finish();
					break;
				default:
			}
			super.handleMessage(msg);
		}

		;
	};
	private ArrayList<AdData> adList = new ArrayList<>();

	@SuppressWarnings("unchecked")
	private void loadAds() {
		AdvertCarousel advertCarousel = new AdvertCarousel();
		advertCarousel.loadAdvertCarousel();
		advertCarousel.setListener(new BeanRequest.ResponseListener() {
			public void onDataLoaded(ArrayList beans) {
				if (beans == null || beans.size() == 0) {
					handler.sendEmptyMessageDelayed(mainMessage, 1000);
				} else {
					adList.addAll(beans);
					handler.sendEmptyMessageDelayed(splashMessage, 1000);
				}
			}

			public void onDataStatus(ArrayList beans, String status) {
				handler.sendEmptyMessageDelayed(mainMessage, 1000);
			}
		});
	}

	private void initViews() {
		imageView = (ImageView) findViewById(R.id.iv_imageview);
		imageView.setImageResource(R.mipmap.default_pic);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		final int screenWidth = metrics.widthPixels;
		// Fills the width at a 9:16 aspect ratio; a 1080 px wide screen gives a 1920 px tall
		// image.
		final int imageHeight = (int) (screenWidth * 16f / 9f);
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, imageHeight));
		final ScrollView logoScroll = (ScrollView) findViewById(R.id.sc_logo);
		// Returning true swallows every touch, so the user cannot scroll the logo area.
		logoScroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		logoScroll.fullScroll(View.FOCUS_DOWN);
		if (launchedBefore) {
			if (AppUtils.isNetworkAvailable()) {
				loadAds();
			} else {
				handler.sendEmptyMessageDelayed(mainMessage, 1000);
			}
		} else {
			// The flag is saved before leaving, so the next launch takes the ad or main branch.
			AppUtils.saveBoolean("FirstIn", true);
			Intent intent = new Intent(this, WelcomeActivity.class);
			startActivity(intent);
			finish();
		}
	}

}
