/*
 * The two questions PullToRefreshLayout asks its content before it starts a pull.
 */
package com.bu.shanxigonganjiaotong.views.PullAbleView;

/**
 * A content view of PullToRefreshLayout: says whether it may be pulled down (it is at its top) or
 * up (it is at its bottom) right now.
 */
public interface Pullable {

	boolean canPullDown();

	boolean canPullUp();
}
