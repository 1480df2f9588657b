/*
 * Row holder for list adapters. It inflates a row layout and tags the row view with itself, so a
 * recycled row leads back to its holder. It caches child views by id so later lookups skip
 * findViewById. The chainable setters all go through findView, which casts to the view type the
 * caller expects.
 */
package com.bu.shanxigonganjiaotong.views;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.utils.ImageLoader2;

public class ViewHolder {

    /**
     * Cache from id to child view. If the view type is wrong for an id, the caller's assignment
     * fails with ClassCastException.
     */
    private SparseArray<View> views = new SparseArray<View>();
    private View itemView;
    /**
     * When true, a non-null convertView is reused through its tag; when false, every call inflates
     * a new row.
     */
    private static boolean reuseViews = true;

    public ViewHolder(Context ctx, ViewGroup parent, int layoutId, int position) {
        // Inflating with attachToRoot false applies the parent's layout params without adding the
        // row to the parent; the adapter returns the row for the list to add.
        itemView = LayoutInflater.from(ctx).inflate(layoutId, parent, false);
        itemView.setTag(this);
    }


    public static ViewHolder get(Context ctx, View convertView, ViewGroup parent,
                                 int layoutId, int position) {

        if (reuseViews) {
            if (convertView == null) {

                return new ViewHolder(ctx, parent, layoutId, position);
            } else {

                // Relies on every convertView having come from this class, since its tag is cast
                // to ViewHolder.
                return (ViewHolder) convertView.getTag();
            }
        } else {

            return new ViewHolder(ctx, parent, layoutId, position);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // On a cache miss the view is found with findViewById and stored, so the next call for
            // the same id returns the stored view.
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvertView() {
        return itemView;
    }


    // 设置TextView文本
    public ViewHolder setText(int viewId, String text) {
        TextView textView = findView(viewId);
        textView.setText(text);

        return this;
    }

    public ViewHolder setRelativeVisible(int viewId, boolean isVisible) {
        RelativeLayout view = findView(viewId);
        // Hidden means GONE, so the view also gives up its space in the layout.
        if (isVisible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }

        return this;
    }

    public ViewHolder setLinearVisible(int viewId, boolean isVisible) {
        LinearLayout view = findView(viewId);
        if (isVisible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }

        return this;
    }


    public ViewHolder setImageVisible(int viewId, boolean isVisible) {
        ImageView view = findView(viewId);
        if (isVisible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }

        return this;
    }


    public ViewHolder setTextVisible(int viewId, boolean isVisible) {
        TextView view = findView(viewId);
        if (isVisible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }

        return this;
    }

    public ViewHolder setImageResource(int viewId, int imgId) {
        ImageView imv = findView(viewId);
        imv.setImageResource(imgId);

        return this;
    }

    public ViewHolder loadImage(int viewId, String url) {
        ImageView imv = findView(viewId);
        // pic_default is passed to ImageLoader2 along with the URL. loadPersonIcon below differs
        // only in passing the person icon instead.
        ImageLoader2.displayImage(url, imv, R.mipmap.pic_default);

        return this;
    }

    public ViewHolder loadPersonIcon(int viewId, String url) {
        ImageView imv = findView(viewId);
        ImageLoader2.displayImage(url, imv, R.mipmap.pic_complete_person_icon);

        return this;
    }

    public ViewHolder setClickListener(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        view.setOnClickListener(listener);

        return this;
    }

}
