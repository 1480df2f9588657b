/*
 * Drives pull-to-refresh from touch: onInterceptTouchEvent records the press and takes the gesture
 * from the content once startPull sees a vertical drag past the slop that the Pullable content
 * allows. onTouchEvent then turns the drag into an offset, and on release either settles into
 * REFRESHING or LOADING (calling the listener) or springs back. Every offset change goes through
 * setOffset, which relabels the bar and requests a layout. onLayout then shifts the content and
 * places the bars against its edges. state allows one pull or one refresh at a time until the
 * matching finish call.
 */
package com.bu.shanxigonganjiaotong.views.PullAbleView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Wraps one Pullable content view (declared as its child in XML). Dragging the content down while
 * it is at its top shows a header; released past the header's height it starts a refresh
 * (listener.onRefresh) and keeps the header until refreshFinish. Dragging up at the bottom does the
 * same with a footer and onLoadMore / loadMoreFinish. Without a listener nothing is pulled.
 */
public class PullToRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/**
	 * Moves run IDLE to PULL_DOWN or PULL_UP, and a release goes to REFRESHING, LOADING or IDLE.
	 * Only refreshFinish or loadMoreFinish leaves REFRESHING or LOADING.
	 */
	private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3, LOADING = 4;

	private int state = IDLE;
	/** Content shift in px: above 0 the header shows, below 0 the footer. */
	private int offset;
	/**
	 * Y of the press. Every later dy is measured from it, in both touch methods.
	 */
	private float downY;
	private final int touchSlop;
	/**
	 * 50 dp in px, both the bar size and the drag distance needed to trigger. At density 3 it is
	 * 150 px.
	 */
	private final int barHeight;
	private final TextView header;
	private final TextView footer;
	private OnRefreshListener listener;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		barHeight = (int) (50 * getResources().getDisplayMetrics().density);
		header = makeBar();
		footer = makeBar();
		// The bars are added in the constructor, before any children from XML. content() therefore
		// skips them by identity, not by index.
		addView(header);
		addView(footer);
	}

	private TextView makeBar() {
		TextView bar = new TextView(getContext());
		bar.setGravity(Gravity.CENTER);
		bar.setTextColor(Color.GRAY);
		bar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
		return bar;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** Ends a refresh; result 0 means success (either way the header hides). */
	public void refreshFinish(int result) {
		if (state == REFRESHING) {
			state = IDLE;
			setOffset(0);
		}
	}

	/** Ends a load-more; result 0 means success (either way the footer hides). */
	public void loadMoreFinish(int result) {
		if (state == LOADING) {
			state = IDLE;
			setOffset(0);
		}
	}

	/** The first child that is not the header or footer. */
	private View content() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != header && child != footer) {
				return child;
			}
		}
		return null;
	}

	private boolean startPull(float dy) {
		View content = content();
		// A pull starts only from IDLE, with a listener, a Pullable child and a move of at least
		// touchSlop. Otherwise the call only reports whether a pull is already under way.
		if (state != IDLE || listener == null || Math.abs(dy) < touchSlop || !(content instanceof Pullable)) {
			// During REFRESHING or LOADING this returns false, so the content keeps its touches
			// and no second pull starts.
			return state == PULL_DOWN || state == PULL_UP;
		}
		if (dy > 0 && ((Pullable) content).canPullDown()) {
			state = PULL_DOWN;
		} else if (dy < 0 && ((Pullable) content).canPullUp()) {
			state = PULL_UP;
		}
		return state != IDLE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The press is recorded but never intercepted, so the content still gets the tap or scroll
		// if no pull follows.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			return false;
		}
		// Returning true takes the rest of the gesture from the content, and later events arrive
		// in onTouchEvent.
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && startPull(ev.getY() - downY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A press reaches here only when no child took it, which is why downY is also set in this
		// method.
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - downY;
				startPull(dy);
				if (state == PULL_DOWN) {
					// Half the finger's travel moves the content, and the clamp stops a drag back
					// past the start from showing the footer. A 340 px drag gives offset 170, past
					// a 150 px bar.
					setOffset(Math.max(0, (int) (dy / 2)));
				} else if (state == PULL_UP) {
					setOffset(Math.min(0, (int) (dy / 2)));
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// With offset 170 and barHeight 150 the content snaps back to exactly 150 and
				// onRefresh runs. A release at 120 returns to IDLE.
				if (state == PULL_DOWN && offset >= barHeight) {
					state = REFRESHING;
					setOffset(barHeight);
					listener.onRefresh(this);
				} else if (state == PULL_UP && -offset >= barHeight) {
					state = LOADING;
					setOffset(-barHeight);
					listener.onLoadMore(this);
				} else if (state == PULL_DOWN || state == PULL_UP) {
					state = IDLE;
					setOffset(0);
				}
				break;
		}
		// Always true, so the layout keeps receiving the gesture through its release.
		return true;
	}

	/**
	 * The bar text has four cases: refreshing, loading, and for a pull whether the offset has
	 * reached barHeight yet. requestLayout makes onLayout apply the new offset.
	 */
	private void setOffset(int offset) {
		this.offset = offset;
		if (state == REFRESHING) {
			header.setText("正在刷新...");
		} else if (state == LOADING) {
			footer.setText("正在加载...");
		} else if (offset > 0) {
			header.setText(offset >= barHeight ? "释放立即刷新" : "下拉刷新");
		} else if (offset < 0) {
			footer.setText(-offset >= barHeight ? "释放立即加载" : "上拉加载更多");
		}
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// super.onLayout puts the content back at its normal place each pass, so the offset below
		// is applied once, not summed over layouts.
		super.onLayout(changed, left, top, right, bottom);
		View content = content();
		int contentTop = 0, contentBottom = bottom - top;
		if (content != null) {
			// Offset 150 moves the content 150 px down.
			content.offsetTopAndBottom(offset);
			contentTop = content.getTop();
			contentBottom = content.getBottom();
		}
		// The header sits just above the content's top and the footer just below its bottom. At
		// offset 0 both lie outside the layout's bounds.
		header.layout(0, contentTop - barHeight, right - left, contentTop);
		footer.layout(0, contentBottom, right - left, contentBottom + barHeight);
	}
}
