/*
 * Shows a list of items as list rows and leaves the row content to subclasses. getCount caps the
 * row count at maxCount when maxCount is non-zero. getView gets a ViewHolder for a recycled or new
 * row and passes it, with the item at that position, to convert.
 */
package com.bu.shanxigonganjiaotong.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> items;
    protected int layoutId;
    protected LayoutInflater inflater;
    protected boolean enabled = true;
    protected int maxCount;

    public BaseListAdapter(Context ctx, List<T> list, int layoutId,
                           int maxCount) {
        this.layoutId = layoutId;
        this.context = ctx;
        this.items = list;
        inflater = LayoutInflater.from(ctx);
        this.maxCount = maxCount;
    }


    @Override
    public int getCount() {
        // Zero means no cap. With maxCount 3 and 5 items, 3 rows show; with 2 items, 2 rows show.
        if (maxCount == 0) {

            return items.size();
        } else {
            if (items.size() < maxCount) {

                return items.size();
            } else {
                return maxCount;
            }
        }
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // -1 即 AdapterView.ITEM_VIEW_TYPE_IGNORE
    @Override
    public int getItemViewType(int position) {
        return AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    /**
     * Subclasses fill the row's views here. It runs on every getView and the row may be recycled,
     * so it must set every view it uses.
     */
    public abstract void convert(ViewHolder holder, int position, T entity);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(context, convertView, parent,
                layoutId, position);
        convert(holder, position, getItem(position));

        return holder.getConvertView();
    }

}
