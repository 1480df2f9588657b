/*
 * Runs a four-page guide: each image in guideImageIds becomes one ViewPager page and one indicator
 * dot at the same index. The dot for the shown page is white and the rest are blue. The start text
 * is visible only on the last page, and tapping it opens MainActivity and finishes this screen.
 * initData must run before initViews, because it creates the list and the dot array that initViews
 * fills.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.RoundImage.RoundedImageView;
import com.bu.shanxigonganjiaotong.adapter.WelcomeBasePagerAdapter;
import com.bu.shanxigonganjiaotong.utils.AppUtils;

import java.util.ArrayList;

public class WelcomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener
, View.OnClickListener {

	private ViewPager viewPager;
	private PagerAdapter pagerAdapter; 
	private ArrayList<View> pageViews;
	private int[] guideImageIds;
	private LinearLayout indicatorLayout;
	/**
	 * Sized in initData to guideImageIds.length, so dot i always belongs to page i.
	 */
	private RoundedImageView[] indicatorDots = null;
	private TextView startText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		initData();
		initViews();
		setListeners();
	}
	
	private void initData(){
		guideImageIds = new int[] {R.mipmap.welcome_01, R.mipmap.welcome_02, 
				R.mipmap.welcome_03, R.mipmap.welcome_04};
		pageViews = new ArrayList<View>();
		indicatorDots = new RoundedImageView[guideImageIds.length];

	}

	
	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.viewpage);
		indicatorLayout = (LinearLayout) findViewById(R.id.indicator);
		startText = (TextView) findViewById(R.id.main_textview);
		
		for (int i = 0; i < guideImageIds.length; i++) {
			ImageView imageView = new ImageView(this);
			pageViews.add(imageView);
			imageView.setImageDrawable(getResources().getDrawable(guideImageIds[i]));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			indicatorDots[i] = new RoundedImageView(this);
			indicatorDots[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
			indicatorDots[i].setOval(true);
			// Radius is half of 4 dp; with setOval(true) the dot is drawn as an oval inside its 8
			// dp box.
			indicatorDots[i].setCornerRadius(AppUtils.dpToPx(
					WelcomeActivity.this, 4.0F) / 2.0F);
			
			indicatorLayout.addView(indicatorDots[i]);
			// Read after addView, because the LinearLayout supplies these params when the dot is
			// added; before that the cast would have nothing to work on.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) indicatorDots[i].getLayoutParams();
			lp.width = AppUtils.dpToPx(
					WelcomeActivity.this, 8.0F);
			lp.height = AppUtils.dpToPx(
					WelcomeActivity.this, 8.0F);
			lp.leftMargin = AppUtils.dpToPx(
					WelcomeActivity.this, 5.0F);
			lp.rightMargin = AppUtils.dpToPx(
					WelcomeActivity.this, 5.0F);
			indicatorDots[i].setImageDrawable(getResources().getDrawable(R.mipmap.pic_guide_blue));
			
			// Page 0 is shown first, so its dot starts white; this overwrites the blue set just
			// above.
			if (i == 0) {
				indicatorDots[i].setImageDrawable(getResources().getDrawable(R.mipmap.pic_guide_white));
			} else {
				indicatorDots[i].setImageDrawable(getResources().getDrawable(R.mipmap.pic_guide_blue));
			}
			indicatorDots[i].setLayoutParams(lp);
		}
		
		pagerAdapter = new WelcomeBasePagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
	}

	
	private void setListeners() {
		viewPager.setOnPageChangeListener(this);
		startText.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_textview:
			startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
			finish();
			break;

		default:
			break;
		}
		
	}
	
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		
		// With four dots the last index is 3. INVISIBLE hides the start text but keeps its space,
		// so the layout does not shift between pages.
		if (position == indicatorDots.length - 1) {
			startText.setVisibility(View.VISIBLE);
		} else {
			startText.setVisibility(View.INVISIBLE);
		}
		
		// Every dot is repainted on each selection, so a jump of several pages still leaves
		// exactly one white dot.
		for (int i = 0; i < indicatorDots.length; i++) {
			if (position != i) {
				Log.i("---", "BGBlue"+i);
				indicatorDots[i].setImageDrawable(getResources().getDrawable(R.mipmap.pic_guide_blue));
			} else {
				Log.i("---", "white"+i);
				indicatorDots[i].setImageDrawable(getResources().getDrawable(R.mipmap.pic_guide_white));
			}
		}
		
	}

}
