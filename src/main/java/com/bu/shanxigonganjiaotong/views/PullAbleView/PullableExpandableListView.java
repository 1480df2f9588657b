/*
 * Pull checks for an ExpandableListView, read from the scroll position alone. Unlike the list
 * version, it has no flags to switch either direction off.
 */
package com.bu.shanxigonganjiaotong.views.PullAbleView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * ExpandableListView for PullToRefreshLayout: pull down at the top, pull up at the bottom (an
 * empty list counts as both).
 */
public class PullableExpandableListView extends ExpandableListView implements Pullable {

	public PullableExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		View first = getChildAt(0);
		// getCount here counts the flattened visible rows, groups and their expanded children, so
		// collapsed children never count as the end.
		return getCount() == 0 || (getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0);
	}

	@Override
	public boolean canPullUp() {
		View last = getChildAt(getChildCount() - 1);
		return getCount() == 0 || (getLastVisiblePosition() == getCount() - 1 && last != null
				&& last.getBottom() <= getHeight());
	}
}
