/*
 * Builds one equal-width TextView per adapter page into a LinearLayout inside a scroll view.
 * setViewPager wires both directions: a tab tap sets the pager's item, and the pager's
 * onPageSelected calls selectTab. selectTab recolours every tab and scrolls the chosen one toward
 * the middle.
 */
package com.bu.shanxigonganjiaotong.views.ViewPageView;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scrollable strip of text tabs, one per page of a ViewPager, titled by the adapter's getPageTitle.
 * Tapping a tab shows its page; the tab of the page shown is selected (setSelected and blue text).
 * It takes the pager's page-change listener for itself.
 */
public class TabPageIndicator extends HorizontalScrollView {

	private static final int SELECTED_COLOR = Color.rgb(0x1E, 0x88, 0xE5);
	private static final int NORMAL_COLOR = Color.rgb(0x66, 0x66, 0x66);

	private final LinearLayout tabLayout;
	private ViewPager viewPager;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Fill-viewport stretches the row to the strip's width, so a few weighted tabs share it
		// evenly instead of bunching at the left.
		setFillViewport(true);
		tabLayout = new LinearLayout(context);
		addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		// setOnPageChangeListener replaces any listener the pager had, so other code listening for
		// page changes loses it.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		tabLayout.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		// A pager without an adapter leaves the strip empty. A null title shows an empty tab.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, 0, padding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Selection is not changed here. The pager's onPageSelected calls selectTab in
					// turn.
					viewPager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 gives every tab an equal share of the row.
			tabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
		}
		// The tab of the page already shown is marked, since onPageSelected fires only on later
		// changes.
		selectTab(pager.getCurrentItem());
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			TextView tab = (TextView) tabLayout.getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
		}
		// An out-of-range position gives null, so tabs are recoloured but nothing scrolls.
		final View selected = tabLayout.getChildAt(position);
		if (selected != null) {
			// Posted so it runs after layout has given the tabs their widths and positions.
			post(new Runnable() {
				@Override
				public void run() {
					// Centres the tab. A 200 px tab at left 900 in a 1080 px strip scrolls to 900
					// - 440 = 460, and smoothScrollTo clamps to the scrollable range.
					smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
				}
			});
		}
	}
}
