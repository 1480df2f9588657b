/*
 * Builds a self-rotating ad banner. createView inflates the board, adds one page and one indicator
 * dot per JSON ad, attaches an AdvertisementAdapter and starts a Timer that advances the pager
 * every interval milliseconds. The timer thread works out the next page and posts it to the
 * handler, which moves the dot and the pager on the handler's thread. A manual swipe reaches
 * onPageSelected, which updates the dot and resets the rotation counter. Ad taps flow from the
 * adapter to the AdClickListener, and the timer keeps firing until stopTimer runs.
 */
package com.bu.shanxigonganjiaotong.adRotatorComponent;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class Advertisements implements ViewPager.OnPageChangeListener{
	private ViewPager viewPager;
	private Context context;
	private boolean fitXY=true;
	private int interval;
	private ImageView[] dots;
	/**
	 * Index of the dot that is currently disabled; every other dot stays enabled.
	 */
	private int currentDot;
	List<View> pageViews;
	public AdClickListener adClickListener;
	/**
	 * Next page number for the timer, incremented by the timer thread and overwritten by
	 * onPageSelected.
	 */
	int currentPage=0;
	public Advertisements(Context context,boolean fitXY,int interval){
		this.context=context;
		this.fitXY=fitXY;
		this.interval=interval;
	}
	Timer timer;
	TimerTask timerTask;
	public View createView(final JSONArray adInfos){
		View view=View.inflate(context, R.layout.advertisement_board, null);
		viewPager=((ViewPager)view.findViewById(R.id.vpAdvertise));
		
		ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
		layoutParams.width=AppUtils.getInt("width", 0);
		// Multiplying before dividing keeps the 375:180 ratio exact to integer precision, e.g.
		// width 750 gives height 750*180/375 = 360.
		layoutParams.height=(AppUtils.getInt("width", 0))*180/375;
		viewPager.setLayoutParams(layoutParams);
		
		viewPager.setOnPageChangeListener(this);
		pageViews = new ArrayList<View>();  
		LinearLayout dotLayout=(LinearLayout) view.findViewById(R.id.ll);
		// Adds one page view and one dot per ad, in the same order, so initDots can map child i of
		// dotLayout to page i.
		for(int i=0;i<adInfos.length();i++){
			if(fitXY){
				pageViews.add(View.inflate(context, R.layout.advertisement_item_fitxy, null));
			}else{
				pageViews.add(View.inflate(context, R.layout.advertisement_item_fitcenter, null));
			}
			View dot=View.inflate(context, R.layout.advertisement_board_dot, null);
			dotLayout.addView(dot);
		}
		initDots(view,dotLayout);
		final AdvertisementAdapter pagerAdapter=new AdvertisementAdapter(context, pageViews, adInfos);
		// Keeps up to three pages on each side of the current one attached to the pager.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(pagerAdapter);
		timer = new Timer();
		// Runs off the UI thread; the page switch itself is posted to the handler
		timerTask = new TimerTask(){
			@Override
			public void run() {
				// The modulo wraps the ever-growing counter back onto the ads, e.g. with 3 ads
				// currentPage 4 shows page 1. onPageSelected sets currentPage to the page after the
				// one shown, so a manual swipe changes where rotation continues.
				final int item = (currentPage)%(adInfos.length());
				currentPage++;
				Message m = Message.obtain();
				m.what = 1;
				m.obj =item;
				handler.sendMessage(m);
			}
		};
		// The first tick runs at once, then one follows every interval ms; Timer rejects an
		// interval of zero or less.
		timer.schedule(timerTask, 0,interval);
		pagerAdapter.setItemClickListener(new AdvertisementAdapter.ItemClickListener() {
			@Override
			public void onItemClick(int position) {
				adClickListener.onAdClick(position);
			}
		});
		return view;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
		
	}
	/**
	 * Requires at least one ad, since dots[0] is disabled at the end to mark the first page.
	 */
	private void initDots(View boardView,LinearLayout dotLayout) {  
		dots = new ImageView[pageViews.size()];
		for (int i = 0; i < pageViews.size(); i++) {  
			dots[i] = (ImageView)dotLayout.getChildAt(i);
			dots[i].setEnabled(true);  
		}  

		currentDot = 0;  
		dots[currentDot].setEnabled(false);  
	}  
	private void selectDot(int position) {
		// Out-of-range positions and the already-marked dot are ignored, so a repeated call for
		// the same page changes nothing.
		if (position < 0 || position > pageViews.size()-1
				|| currentDot == position ) {
			return;
		}
		dots[position].setEnabled(false);
		dots[currentDot].setEnabled(true);
		
		currentDot = position;
	}
	@Override
	public void onPageSelected(int position) {
		currentPage=position+1;
		selectDot(position);
	}
	
	public interface AdClickListener{
		public void onAdClick(int position);
	}
	
	public void setOnAdClickListener(AdClickListener l){
		adClickListener=l;
	}
	/**
	 * The handler is created during field setup, so it runs on the looper of the thread that
	 * constructs this object.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int index =(int)msg.obj;
				selectDot(index);
				viewPager.setCurrentItem(index);
				break;
			}
		}
	};
	/**
	 * Nulls both references, so a second call does nothing.
	 */
	public void stopTimer(){
		if(null!=timer){
			timer.cancel();
			timer = null;
		}
		if(null!=timerTask){
			timerTask.cancel();
			timerTask = null;
		}
	}
}
