/*
 * Pull checks for a ListView: PullToRefreshLayout calls canPullDown and canPullUp when a drag
 * passes the touch slop, and each answer comes from the list's scroll position and the two flags
 * the app sets.
 */
package com.bu.shanxigonganjiaotong.views.PullAbleView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView for PullToRefreshLayout. Pull down works at the top and pull up at the bottom, each only
 * while its flag is on (both on by default). An empty list counts as both.
 */
public class PullAbleListView extends ListView implements Pullable {

	private boolean canPullDown = true;
	private boolean canPullUp = true;

	public PullAbleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanPullDown(boolean canPullDown) {
		this.canPullDown = canPullDown;
	}

	public void setCanPullUp(boolean canPullUp) {
		this.canPullUp = canPullUp;
	}

	@Override
	public boolean canPullDown() {
		if (!canPullDown) {
			return false;
		}
		View first = getChildAt(0);
		// The top is reached only when row 0 is the first visible child and its top is not above
		// the list's top edge. A partly scrolled first row with top -12 answers false.
		return getCount() == 0 || (getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0);
	}

	@Override
	public boolean canPullUp() {
		if (!canPullUp) {
			return false;
		}
		View last = getChildAt(getChildCount() - 1);
		// The bottom needs the last adapter row visible and its bottom within the height. With 20
		// rows, visible row 19 ending at 1900 in a 1920 px list answers true.
		return getCount() == 0 || (getLastVisiblePosition() == getCount() - 1 && last != null
				&& last.getBottom() <= getHeight());
	}
}
