/*
 * Adds a single full-width header to a GridView by wrapping whatever adapter is set. The wrapper
 * reserves one row of cells ahead of the real items, returns the header container for the first
 * cell and blank fillers for the rest, and shifts every later position back to the inner adapter.
 * addHeaderView itself triggers no refresh; the header row appears once the grid next asks the
 * wrapper for its count.
 */
package com.bu.shanxigonganjiaotong.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView with one header above its items. The adapter is wrapped so that the first row holds the
 * header (in a container as wide as the grid) followed by invisible fillers for the other columns.
 */
public class HeaderGridView extends GridView {

	private FrameLayout headerContainer;
	private HeaderAdapter wrapper;

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View header) {
		headerContainer = new FrameLayout(getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// Whatever width the grid offers a single cell, the header measures to the grid's
				// width inside its padding, so it spans the whole row.
				int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
						- HeaderGridView.this.getPaddingRight();
				super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		};
		headerContainer.addView(header);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Detaching the previous wrapper's observer stops the replaced adapter from refreshing
		// this grid.
		if (wrapper != null && wrapper.inner != null) {
			wrapper.inner.unregisterDataSetObserver(wrapper.observer);
		}
		wrapper = new HeaderAdapter(adapter);
		super.setAdapter(wrapper);
	}

	private class HeaderAdapter extends BaseAdapter {
		final ListAdapter inner;
		final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		HeaderAdapter(ListAdapter inner) {
			this.inner = inner;
			if (inner != null) {
				inner.registerDataSetObserver(observer);
			}
		}

		private int headerCells() {
			// Max keeps at least one header cell even when getNumColumns reports less than one.
			// Example: 3 columns and 5 items give a count of 8, where positions 1 and 2 are
			// fillers and position 3 is inner item 0.
			return headerContainer == null ? 0 : Math.max(1, getNumColumns());
		}

		@Override
		public int getCount() {
			return headerCells() + (inner == null ? 0 : inner.getCount());
		}

		@Override
		public Object getItem(int position) {
			return position < headerCells() ? null : inner.getItem(position - headerCells());
		}

		@Override
		public long getItemId(int position) {
			return position < headerCells() ? -1 : inner.getItemId(position - headerCells());
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return position >= headerCells() && inner.isEnabled(position - headerCells());
		}

		@Override
		public int getViewTypeCount() {
			return inner == null ? 1 : inner.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			// Header cells use IGNORE_ITEM_VIEW_TYPE, so the grid never recycles the header or a
			// filler into an item slot.
			return position < headerCells() ? IGNORE_ITEM_VIEW_TYPE : inner.getItemViewType(position - headerCells());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == 0 && headerContainer != null) {
				return headerContainer;
			}
			if (position < headerCells()) {
				View filler = new View(parent.getContext());
				filler.setVisibility(View.INVISIBLE);
				// Fillers copy the header's current height, which is 0 until the header has been
				// laid out.
				filler.setMinimumHeight(headerContainer.getHeight());
				return filler;
			}
			return inner.getView(position - headerCells(), convertView, parent);
		}
	}
}
