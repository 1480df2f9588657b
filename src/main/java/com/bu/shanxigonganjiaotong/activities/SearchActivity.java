/*
 * Searches road conditions in one city by keyword and lists the matches, with pull-down to reload
 * and pull-up to fetch more pages. The city is fixed when the screen starts; the keyword is read
 * from the input box at each request, so editing it between pages changes what later pages match.
 * Results gather in one shared list, and each successful response sets a new adapter over it.
 * Tapping a row opens the city traffic details screen for that row's id.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.beans.CitywayData;
import com.bu.shanxigonganjiaotong.request.BeanRequest;
import com.bu.shanxigonganjiaotong.request.CityRoads;
import com.bu.shanxigonganjiaotong.utils.AppUtils;
import com.bu.shanxigonganjiaotong.utils.TimeUtils;
import com.bu.shanxigonganjiaotong.utils.TitleBar;
import com.bu.shanxigonganjiaotong.views.BaseListAdapter;
import com.bu.shanxigonganjiaotong.views.ViewHolder;
import com.bu.shanxigonganjiaotong.views.PullAbleView.PullAbleListView;
import com.bu.shanxigonganjiaotong.views.PullAbleView.PullToRefreshLayout;

import java.util.ArrayList;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity {

    /**
     * Inflated layout that is set as the content; every view lookup goes through it.
     */
    private View rootView;
    private PullToRefreshLayout refreshLayout;
    private PullAbleListView listView;
    private EditText keywordInput;
    /**
     * Last page requested; search sets it and onLoadMore increments it before the next request.
     */
    private int pageIndex;
    private Handler handler = new Handler();
    private TextView searchButton;
    /**
     * Read from the intent. If it is empty there, it is set to "太原" and keeps that value from
     * then on.
     */
    private String cityName;
    /**
     * Backing list of the adapter; page 0 replaces it and later pages append.
     */
    private ArrayList<CitywayData> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = View.inflate(this, R.layout.activity_search, null);
        titleBar = new TitleBar(this, rootView);
        titleBar.setTitleBar(View.VISIBLE, "搜索", View.GONE);
        titleBar.setBackButtonListener(this, null);
        titleBar.setVisibility(View.VISIBLE);
        setContentView(rootView);

        initViews();
        setupItemClick();
        setupRefresh();
    }

    /**
     * Besides the views, this sets the search click handler. It looks up listView and
     * refreshLayout, so it must run before setupItemClick and setupRefresh.
     */
    private void initViews() {
        cityName = getIntent().getStringExtra("cityName");
        if (TextUtils.isEmpty(cityName)) {
            cityName = "太原";
        }
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        listView = (PullAbleListView) rootView.findViewById(R.id.refresh_list_view);
        keywordInput = (EditText) rootView.findViewById(R.id.et_input_text);
        searchButton = (TextView) rootView.findViewById(R.id.tv_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs on the trimmed text, as it is sent.
                if (TextUtils.isEmpty(keywordInput.getText().toString().trim())) {
                    AppUtils.showToast("请输入关键字");
                } else {
                    if (TextUtils.isEmpty(cityName)) {
                        cityName = "太原";
                    }
                    // Each new search starts over from page 0.
                    search(0);
                    // 隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
                }
            }
        });
    }

    private void search(final int page) {
        pageIndex = page;
        CityRoads cityRoads = new CityRoads();
        // Pages hold 20 entries; the trimmed keyword is read again on every call, load-more
        // included.
        cityRoads.loadCityRoads(cityName, keywordInput.getText().toString().trim(), page, 20);
        cityRoads.setListener(new BeanRequest.ResponseListener() {

            @Override
            public void onDataLoaded(ArrayList data) {
                if (data != null && data.size() != 0) {
                    // Earlier results are cleared only once the new first page has data; an empty
                    // page 0 is handled by onDataStatus.
                    if (page == 0 && results.size() != 0) {
                        results.clear();
                    }
                    results.addAll(data);
                    // A new adapter is set on each response rather than notifying the existing
                    // one.
                    setupAdapter();
                }
            }

            @Override
            public void onDataStatus(ArrayList data, String errorMsg) {
                // The toast shows the keyword untrimmed, as typed.
                AppUtils.showToast("没有找到与" + keywordInput.getText().toString() + "的匹配路况");
                // No match for a new search (page 0) drops the earlier matches.
                if (page == 0) {
                    results.clear();
                    setupAdapter();
                }
            }
        });
    }

    private void setupAdapter() {
        listView.setAdapter(new BaseListAdapter<CitywayData>(this, results, R.layout.list_item_road_state, 0) {
            @Override
            public void convert(ViewHolder holder, final int position, CitywayData item) {
                holder.setText(R.id.tv_address_name, results.get(position).placeName);
                holder.setText(R.id.tv_detail, results.get(position).roadState);
                holder.setImageVisible(R.id.iv_icon, true);
                holder.loadImage(R.id.iv_icon, results.get(position).citySpeedRoadImage);
                // time arrives as a String and is parsed to a long; a non-numeric value makes
                // Long.parseLong throw NumberFormatException.
                holder.setText(R.id.tv_time, TimeUtils.formatRelativeTime(Long.parseLong(results.get(position).time)));
            }
        });
    }

    private void setupItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header is added to this list, so the position indexes results directly.
                Intent i = new Intent(SearchActivity.this, CitywayTrafficDetailsActivity.class);
                i.putExtra("citySpeedInfoId", results.get(position).citySpeedInfoId);
                startActivity(i);
            }
        });
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Reloads the first page with the current keyword, replacing the list when matches
                // come back.
                search(0);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.refreshFinish(0);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Example: after page 0, pageIndex becomes 1 and page 1 is appended if it has
                // data.
                pageIndex++;
                search(pageIndex);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.loadMoreFinish(0);
                    }
                }, 1000);
            }
        });
    }

}
