/*
 * Lays out adapter items in fixed-width horizontal slots and moves the whole view with scrollX, so
 * slot i always sits at i times itemWidth in content coordinates. onLayout derives the slot width,
 * applies any pending jump, clamps the scroll and then adds, rebinds or removes children so that
 * only the visible positions stay in shown. Touches and jumps never move children directly: they
 * set the Scroller or pendingPage and request a layout. The listener hears about a scroll state
 * only when it actually changes.
 */
package com.bu.shanxigonganjiaotong.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Horizontal adapter view. Items sit side by side in slots as wide as the first item laid out (a
 * MATCH_PARENT item is as wide as this view); only the items in view are created. When an item
 * fills the view it works as a pager: setPage / setSelection jump to an item, and a drag that no
 * child takes settles on the nearest item. Narrower items make a strip that is dragged and flung
 * freely. Touch movement is applied in computeScroll, so a subclass that skips it turns dragging
 * off while setPage still works. An adapter may return null for an item: its slot stays empty.
 */
public class MyHorizontalListView extends AdapterView<ListAdapter> {

	public interface OnScrollStateChangedListener {
		enum ScrollState {
			SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING
		}

		void onScrollStateChanged(ScrollState scrollState);
	}

	private ListAdapter adapter;
	/** Items in view, by adapter position. */
	private final SparseArray<View> shown = new SparseArray<View>();
	/**
	 * Width of one slot in px. 0 means not yet derived, and the next layout then measures an item
	 * to set it.
	 */
	private int itemWidth;
	/**
	 * Item position to scroll to at the next layout, possibly fractional; a negative value means
	 * keep the current scrollX. onLayout sets it back to -1 after applying it.
	 */
	private float pendingPage = 0;
	/**
	 * Set by the observer so that the next layout rebinds the shown positions to fresh adapter
	 * data.
	 */
	private boolean dataChanged;
	private final Scroller scroller;
	private VelocityTracker tracker;
	private float downX, lastX;
	private boolean dragging;
	private final int touchSlop, minFling;
	private OnScrollStateChangedListener stateListener;
	private OnScrollStateChangedListener.ScrollState scrollState = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public MyHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFling = config.getScaledMinimumFlingVelocity();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	/** Shows the given adapter from its first item. */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		removeAllViewsInLayout();
		shown.clear();
		itemWidth = 0;
		scroller.forceFinished(true);
		scrollTo(0, 0);
		pendingPage = 0;
		requestLayout();
	}

	public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
		stateListener = listener;
	}

	/** Jumps to the item at this position and reports SCROLL_STATE_IDLE. */
	public void setPage(int page) {
		setSelection((float) page);
	}

	/** Jumps to this (possibly fractional) item position and reports SCROLL_STATE_IDLE. */
	public void setSelection(float page) {
		scroller.forceFinished(true);
		pendingPage = page;
		requestLayout();
		// Clearing the state first forces an IDLE report even when the view was already idle.
		scrollState = null;
		setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
	}

	@Override
	public void setSelection(int position) {
		setPage(position);
	}

	@Override
	public View getSelectedView() {
		// Picks the slot whose start is nearest scrollX; for example, itemWidth 300 and scrollX
		// 160 give (160 + 150) / 300 = 1. Returns null when that item is not shown.
		return itemWidth == 0 ? shown.get(0) : shown.get((getScrollX() + itemWidth / 2) / itemWidth);
	}

	private void setScrollState(OnScrollStateChangedListener.ScrollState state) {
		if (state != scrollState) {
			scrollState = state;
			if (stateListener != null) {
				stateListener.onScrollStateChanged(state);
			}
		}
	}

	private int count() {
		return adapter == null ? 0 : adapter.getCount();
	}

	private int maxScroll() {
		// Example: 5 slots of 300 px in a 720 px view allow scrolling from 0 to 780.
		return Math.max(0, count() * itemWidth - getWidth());
	}

	private boolean isPager() {
		return itemWidth > 0 && itemWidth >= getWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && count() > 0) {
			// Wrapped height: as tall as the first item.
			View first = shown.size() > 0 ? shown.valueAt(0) : adapter.getView(0, null, this);
			// first is the lowest shown position, or item 0 built fresh and measured without being
			// added as a child. A null item leaves the spec height as it is.
			if (first != null) {
				LayoutParams lp = first.getLayoutParams();
				first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						lp != null && lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
								: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
						? Math.min(height, first.getMeasuredHeight()) : first.getMeasuredHeight();
			}
		}
		setMeasuredDimension(width, height);
	}

	private void measureItem(View child) {
		LayoutParams lp = child.getLayoutParams();
		// MATCH_PARENT follows this view's current size, so a layout after a resize remeasures
		// items to the new width. Wrapped heights are capped at this view's height.
		int w = lp.width == LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
				: lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int h = lp.height == LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY)
				: lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST);
		child.measure(w, h);
	}

	/** Gets the item view for a position from the adapter (reusing convert) and keeps it shown. */
	private void obtain(int position, View convert) {
		View child = adapter.getView(position, convert, this);
		// When the adapter returns a different view than the one offered, the old one has to leave
		// the layout, or it would stay behind as an unused child.
		if (child != convert && convert != null) {
			removeViewInLayout(convert);
		}
		if (child == null) {
			// A null item empties its slot, and it is asked for again at every later layout while
			// that slot is in view.
			shown.remove(position);
			return;
		}
		if (child.getParent() != this) {
			LayoutParams lp = child.getLayoutParams();
			addViewInLayout(child, -1, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
		}
		measureItem(child);
		shown.put(position, child);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = count();
		int width = r - l;
		if (dataChanged) {
			dataChanged = false;
			// Walking backwards keeps the indexes valid while removeAt shrinks the array, and
			// positions past the new count are dropped.
			for (int i = shown.size() - 1; i >= 0; i--) {
				int position = shown.keyAt(i);
				if (position < count) {
					obtain(position, shown.valueAt(i));
				} else {
					removeViewInLayout(shown.valueAt(i));
					shown.removeAt(i);
				}
			}
		}
		if (count == 0) {
			return;
		}
		if (changed || itemWidth == 0) {
			// (Re)derive the slot width from the item to show, keeping the current item in place.
			if (pendingPage < 0) {
				// Converts the current scroll into an item position so a resize keeps the same
				// item at the left edge. For example, scrollX 600 with itemWidth 300 gives 2.0,
				// which is laid out at 800 if the slots become 400 px wide.
				pendingPage = itemWidth == 0 ? 0 : (float) getScrollX() / itemWidth;
			}
			int first = Math.min(count - 1, Math.max(0, (int) pendingPage));
			if (shown.get(first) == null) {
				obtain(first, null);
			}
			View probe = shown.get(first);
			if (probe != null) {
				measureItem(probe);
			}
			// Falling back to the view width, at least 1, keeps the divisions below from dividing
			// by zero when the probe is null or measures 0 wide.
			itemWidth = probe != null && probe.getMeasuredWidth() > 0 ? probe.getMeasuredWidth() : Math.max(width, 1);
		}
		int x = pendingPage >= 0 ? Math.round(pendingPage * itemWidth) : getScrollX();
		pendingPage = -1;
		scrollTo(Math.min(maxScroll(), Math.max(0, x)), 0);
		int first = getScrollX() / itemWidth;
		// Example: width 720, itemWidth 300 and scrollX 780 give first 2 and last (780 + 719) /
		// 300 = 4.
		int last = Math.min(count - 1, (getScrollX() + Math.max(width, 1) - 1) / itemWidth);
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.keyAt(i) < first || shown.keyAt(i) > last) {
				removeViewInLayout(shown.valueAt(i));
				shown.removeAt(i);
			}
		}
		for (int position = first; position <= last; position++) {
			View child = shown.get(position);
			if (child == null) {
				obtain(position, null);
				child = shown.get(position);
			} else {
				measureItem(child);
			}
			if (child != null) {
				int left = position * itemWidth;
				child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = lastX = ev.getX();
			dragging = false;
			scroller.forceFinished(true);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !isPager() && maxScroll() > 0
				&& Math.abs(ev.getX() - downX) > touchSlop) {
			// Only a scrollable strip takes the gesture away from its children. In pager mode
			// children keep it, so a drag happens only for touches no child consumed.
			dragging = true;
			lastX = ev.getX();
			setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (count() == 0) {
			return false;
		}
		if (tracker == null) {
			tracker = VelocityTracker.obtain();
		}
		tracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = x;
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && Math.abs(x - downX) > touchSlop) {
					dragging = true;
					setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL);
				}
				if (dragging) {
					// Starting from the scroller's target rather than scrollX lets several moves
					// within one frame add up before computeScroll applies them.
					int from = scroller.isFinished() ? getScrollX() : scroller.getFinalX();
					int to = Math.min(maxScroll(), Math.max(0, from + (int) (lastX - x)));
					// A zero-length scroll hands the new position to computeScroll, which does the
					// actual scrollTo. A finger moving left (x decreasing) scrolls right.
					scroller.startScroll(getScrollX(), 0, to - getScrollX(), 0, 0);
					lastX = x;
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				tracker.computeCurrentVelocity(1000);
				float velocity = tracker.getXVelocity();
				tracker.recycle();
				tracker = null;
				if (!dragging) {
					break;
				}
				dragging = false;
				int from = scroller.isFinished() ? getScrollX() : scroller.getFinalX();
				if (isPager()) {
					// Example with itemWidth 720 and from 800: a plain release settles on page 1.
					// A fast fling left (negative velocity) rounds up to page 2, and a fast fling
					// right rounds down to page 1.
					int page = Math.round((float) from / itemWidth);
					if (Math.abs(velocity) > minFling) {
						page = velocity < 0 ? (int) Math.ceil((float) from / itemWidth) : from / itemWidth;
					}
					int to = Math.min(maxScroll(), page * itemWidth);
					scroller.startScroll(from, 0, to - from, 0, 300);
				} else if (Math.abs(velocity) > minFling) {
					scroller.fling(from, 0, (int) -velocity, 0, 0, maxScroll(), 0, 0);
				} else {
					// A slow release still goes through a zero-length scroll, so computeScroll
					// runs once and moves the state from FLING to IDLE.
					scroller.startScroll(from, 0, 0, 0, 0);
				}
				setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING);
				invalidate();
				break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// Every frame requests a layout, so items entering view are created and items leaving
			// it are removed.
			scrollTo(Math.min(maxScroll(), Math.max(0, scroller.getCurrX())), 0);
			requestLayout();
			invalidate();
		} else if (!dragging && scrollState == OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING) {
			// IDLE is reported once the scroller finishes, but not while a finger is still
			// dragging.
			setScrollState(OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE);
		}
	}
}
