/*
 * Hosts three question tabs in a ViewPager with a TabPageIndicator strip. titles gives the tab
 * count and labels, and pages holds one BasePage per tab in the same order. QuestionPagerAdapter
 * adds a page's root view to the pager and calls loadPage(0) on it whenever that position is
 * instantiated. The listener passed to setBackButtonListener sends the user to LoginActivity when
 * no one is logged in and to QuizActivity otherwise.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bu.shanxigonganjiaotong.Application.MyApplication;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.UserSession;
import com.bu.shanxigonganjiaotong.screens.BasePage;
import com.bu.shanxigonganjiaotong.screens.ConsultPage;
import com.bu.shanxigonganjiaotong.screens.QuestionListPage;
import com.bu.shanxigonganjiaotong.screens.QuestionPage;
import com.bu.shanxigonganjiaotong.utils.TitleBar;
import com.bu.shanxigonganjiaotong.views.ViewPageView.TabPageIndicator;

import java.util.ArrayList;

public class QuestionActivity extends BaseActivity {
    private TabPageIndicator tabIndicator;
    private ViewPager viewPager;
    private ArrayList<String> titles;
    private QuestionPagerAdapter pagerAdapter;
    /**
     * The index must match titles: 0 is QuestionListPage, 1 is QuestionPage, 2 is ConsultPage.
     */
    public ArrayList<BasePage> pages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        // contentView is inflated before initViews because every lookup there goes through it;
        // setContentView only attaches it afterwards.
        contentView = View.inflate(QuestionActivity.this, R.layout.fragment_layout_news, null);
        initViews();
        setContentView(contentView);
    }

    private void initViews() {
        titleBar = new TitleBar(QuestionActivity.this, contentView);
        titleBar.setTitleBar(View.VISIBLE, "智能问答", View.VISIBLE);
        titleBar.setRightText("我要提问");
        titleBar.setBackButtonListener(QuestionActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserSession.getInstance().isLogin) {
                    Intent intent=new Intent(QuestionActivity.this, LoginActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent=new Intent(QuestionActivity.this, QuizActivity.class);
                    startActivity(intent);
                }
            }
        });
        titleBar.setVisibility(View.VISIBLE);
        tabIndicator = (TabPageIndicator) contentView.findViewById(R.id.indicator);
        viewPager = (ViewPager) contentView.findViewById(R.id.pager);
        // initTitles must run before setupPager because getCount reads titles. pages is filled
        // afterwards, in initPages. It must hold as many entries as titles before the pager
        // instantiates any item.
        initTitles();
        setupPager();
        initPages();
    }

    private void initTitles() {
        titles = new ArrayList<>();
        titles.add("车辆管理");
        titles.add("交通事故");
        titles.add("交通违法");
    }

    public void initPages() {
        QuestionListPage questionListPage = new QuestionListPage(this);
        pages.add(questionListPage);
        QuestionPage questionPage = new QuestionPage(this);
        pages.add(questionPage);
        ConsultPage consultPage = new ConsultPage(this);
        pages.add(consultPage);
    }

    private void setupPager() {
        // The first call creates and attaches the adapter, and a later call would only refresh it.
        // Here it runs once per onCreate.
        if (pagerAdapter == null) {
            pagerAdapter = new QuestionPagerAdapter();
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
        // The indicator is bound only after the pager has its adapter, which supplies the tab
        // labels through getPageTitle.
        tabIndicator.setViewPager(viewPager);
    }

    class QuestionPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the page's view itself, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position).getRootView();
            container.addView(view);
            // loadPage(0) runs on every instantiation. With the pager's default of one page kept
            // on each side, going from the first tab to the third drops the first, and returning
            // re-adds and reloads it.
            pages.get(position).loadPage(0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is removed. The BasePage stays in pages, and its view is reused when
            // that position comes back.
            container.removeView((View) object);
        }
    }
}
