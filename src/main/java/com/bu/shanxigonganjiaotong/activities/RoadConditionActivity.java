/*
 * Hosts two swipeable tabs for one road, with the screen titled from the intent's name extra. The
 * tabs are a road traffic page and a road state list page, and each is given the trafficTeamId and
 * highSpeedId extras. The pager adapter takes its count and tab titles from titles and its views
 * from pages, matched by index, and TabPageIndicator follows the ViewPager. Each page starts
 * loading its first page of data when the pager instantiates its view.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bu.shanxigonganjiaotong.Application.MyApplication;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.screens.BasePage;
import com.bu.shanxigonganjiaotong.screens.RoadStateListPage;
import com.bu.shanxigonganjiaotong.screens.RoadTrafficPage;
import com.bu.shanxigonganjiaotong.utils.TitleBar;
import com.bu.shanxigonganjiaotong.views.ViewPageView.TabPageIndicator;

import java.util.ArrayList;

public class RoadConditionActivity extends BaseActivity {

    private View rootView;
    private TabPageIndicator tabIndicator;
    private ViewPager viewPager;
    private ArrayList<String> titles;
    private TrafficPagerAdapter pagerAdapter;

    /**
     * Placeholder only; initViews overwrites it with the name extra.
     */
    private String title = "你好";
    public ArrayList<BasePage> pages = new ArrayList<>();
    private RoadTrafficPage roadStatusPage;
    private RoadStateListPage roadDynamicPage;
    private String  trafficTeamId;
    private String highSpeedId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        rootView = View.inflate(this, R.layout.fragment_layout_news_two, null);
        initViews();
        setContentView(rootView);
    }

    /**
     * 初始化View
     */
    private void initViews() {
        titleBar = new TitleBar(this,rootView);
        title = getIntent().getStringExtra("name");
        trafficTeamId = getIntent().getStringExtra("trafficTeamId");
        highSpeedId = getIntent().getStringExtra("highSpeedId");
        // Concatenating with "" turns a missing name extra into the text "null" instead of passing
        // null.
        titleBar.setTitleBar(View.VISIBLE, title + "", View.GONE);
        titleBar.setBackButtonListener(this, null);
        titleBar.setVisibility(View.VISIBLE);
        tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        // titles must be filled before the adapter is set because getCount reads it; pages is
        // filled afterwards, which works because the pager creates its items when it is laid out,
        // after onCreate returns.
        initTitles();
        setupPager();
        initPages();
    }

    /**
     * 给ViewPage适配表格
     */
    private void setupPager() {
        if (pagerAdapter == null) {
            pagerAdapter = new TrafficPagerAdapter();
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
        tabIndicator.setViewPager(viewPager);
    }

    /**
     * 初始化表格头部
     */
    private void initTitles() {
        titles = new ArrayList<>();
        titles.add("路段路况");
        titles.add("路段动态");
    }

    /**
     * 初始化路况页面
     */
    public void initPages() {
        roadStatusPage = new RoadTrafficPage(RoadConditionActivity.this);
        roadStatusPage.setQuery(trafficTeamId, highSpeedId);
        pages.add(roadStatusPage);
        roadDynamicPage = new RoadStateListPage(RoadConditionActivity.this);
        roadDynamicPage.setQuery(trafficTeamId, highSpeedId);
        pages.add(roadDynamicPage);
    }

    /**
     * 主界面表格View适配器
     */
    class TrafficPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The count comes from titles, so titles and pages must have the same length and
            // order: position 0 is the 路段路况 tab and roadStatusPage.
            return titles.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's root view itself as the key, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = pages.get(position).getRootView();
            container.addView(view);
            // Loading starts at page 0 each time the pager instantiates this page's view.
            pages.get(position).loadPage(0);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is detached; the page object stays in pages so it can be added again
            // later.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }


}
