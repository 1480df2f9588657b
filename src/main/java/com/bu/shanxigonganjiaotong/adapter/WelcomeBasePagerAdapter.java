/*
 * Pages through a fixed list of pre-built views in a ViewPager. instantiateItem adds a page's view
 * to the pager and returns that view as the page key, which isViewFromObject compares by identity;
 * destroyItem removes it.
 */
package com.bu.shanxigonganjiaotong.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class WelcomeBasePagerAdapter extends PagerAdapter {
    private List<View> pageViews;

    public WelcomeBasePagerAdapter(List<View> list) {
        this.pageViews = list;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // The size check skips removal when the list has shrunk below the position being
        // destroyed.
        if (pageViews.size() > position)
            ((ViewPager) container).removeView(pageViews.get(position));
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(pageViews.get(position));
        return pageViews.get(position);
    }
}
