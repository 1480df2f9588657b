/*
 * News screen with two swipeable tabs under a title bar. createView builds the title list and
 * attaches a ViewPager adapter and the tab indicator, while initData, run later from
 * onActivityCreated, fills pages with a NewsPage and a NewsListPage in the same order as the
 * titles. The adapter takes its count and titles from titles and its views from pages, so index i
 * in one list has to match index i in the other.
 */
package com.bu.shanxigonganjiaotong.fragments;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.screens.BasePage;
import com.bu.shanxigonganjiaotong.screens.NewsListPage;
import com.bu.shanxigonganjiaotong.screens.NewsPage;
import com.bu.shanxigonganjiaotong.utils.TitleBar;
import com.bu.shanxigonganjiaotong.views.ViewPageView.TabPageIndicator;

import java.util.ArrayList;

public class NewsFragment extends BaseFragment {

    private TabPageIndicator tabIndicator;
    private ViewPager viewPager;
    private ArrayList<String> titles;
    private NewsPagerAdapter pagerAdapter;
    private ArrayList<BasePage> pages = new ArrayList<BasePage>();
    private View contentView;
    private TitleBar titleBar;

    private NewsPage trafficPage;
    private NewsListPage lawPage;

    @Override
    public View createView() {
        contentView = View.inflate(context, R.layout.fragment_layout_news, null);
        titleBar = new TitleBar(context,contentView);
        titleBar.setTitleBar(View.GONE,"新闻资讯",View.GONE);
        titleBar.setVisibility(View.VISIBLE);
        tabIndicator = (TabPageIndicator)contentView.findViewById(R.id.indicator);
        viewPager = (ViewPager) contentView.findViewById(R.id.pager);
        initTitles();
        setupPager();
        return contentView;
    }

    private void setupPager() {
        // The first call creates and sets the adapter, and a later call only notifies it of
        // changes; after either, the indicator is attached to the pager.
        if (pagerAdapter == null) {
            pagerAdapter = new NewsPagerAdapter();
            this.viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
        this.tabIndicator.setViewPager(this.viewPager);
    }

    private void initTitles() {
        this.titles = new ArrayList<>();
        this.titles.add("交通资讯");
        this.titles.add("法律法规");
    }

    @Override
    public void initData() {
        this.trafficPage = new NewsPage(context);
        this.pages.add(trafficPage);
        this.lawPage = new NewsListPage(context);
        this.pages.add(lawPage);
    }

    class NewsPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The count comes from titles, not pages, so pages must hold at least as many entries
            // as titles before the pager builds an item.
            return titles.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page's root view doubles as the key object, which isViewFromObject compares by
            // identity.
            View view = pages.get(position).getRootView();
            container.addView(view);
            // loadPage(0) runs each time the pager calls instantiateItem for this position.
            pages.get(position).loadPage(0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
