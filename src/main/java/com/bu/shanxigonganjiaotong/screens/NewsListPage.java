/*
 * Shows news in a pull-to-refresh list. loadPage asks NewsByType for one page, and the reply is
 * merged into newsList, which showNews binds to the list through an adapter made once. Pulling
 * down reloads page 0 and replaces the rows, while pulling up loads the next page and appends it.
 * The pageIndex field is moved only by the refresh callbacks, and loadPage works on the index it
 * is given. The loading dialog shown when the view is built is dismissed whenever a reply or an
 * error status arrives.
 */
package com.bu.shanxigonganjiaotong.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.activities.NewsDetailsActivity;
import com.bu.shanxigonganjiaotong.beans.NewsData;
import com.bu.shanxigonganjiaotong.request.BeanRequest;
import com.bu.shanxigonganjiaotong.request.NewsByType;
import com.bu.shanxigonganjiaotong.utils.AppUtils;
import com.bu.shanxigonganjiaotong.views.BaseListAdapter;
import com.bu.shanxigonganjiaotong.views.PullAbleView.PullAbleListView;
import com.bu.shanxigonganjiaotong.views.PullAbleView.PullToRefreshLayout;
import com.bu.shanxigonganjiaotong.views.ViewHolder;

import java.util.ArrayList;

public class NewsListPage extends BasePage {
	private PullToRefreshLayout refreshLayout;
	private PullAbleListView listView;

	/**
	 * Current page for pull-up paging; it defaults to 0, is reset to 0 on refresh and is
	 * incremented on load more. loadPage does not write it, so calling loadPage(3) from outside
	 * and then pulling up requests page 1.
	 */
	public int pageIndex;
	private Handler handler = new Handler();
	private ArrayList<NewsData> newsList = new ArrayList<>();
	private BaseListAdapter<NewsData> adapter;

	public NewsListPage(Context context) {
		super(context);
	}

	@Override
	public View createView() {
		// Shown before any request is made; onDataLoaded or onDataStatus dismisses it.
		loadingView.show();
		rootView = View.inflate(context, R.layout.layout_refresh_list_view,
				null);

		// -------------- 下拉刷新上拉加载  ----------------
		refreshLayout = (PullToRefreshLayout) rootView
				.findViewById(R.id.refresh_layout);
		listView = (PullAbleListView) rootView
				.findViewById(R.id.refresh_list_view);
		// -------------- 下拉刷新上拉加载  ----------------
		return rootView;
	}

	@Override
	public void loadPage(int pageIndex) {
		requestNews(pageIndex);
		// The refresh listener is attached here and not in createView, so it exists only once
		// loadPage has been called at least once.
		setRefreshListener();
	}

	/**
	 * 请求新闻列表
	 */
	private void requestNews(final int pageIndex) {

		// A new request object is made for each page. The listener captures the final pageIndex
		// argument, so each reply is merged according to the page that its own call requested.
		NewsByType newsByType = new NewsByType();
		newsByType.loadNewsByType(pageIndex, 1);
		newsByType.setListener(new BeanRequest.ResponseListener() {
			@Override
			public void onDataLoaded(ArrayList data) {
				if (null != loadingView) {
					loadingView.dismiss();
				}
				// A null or empty reply changes nothing, so an empty page 0 leaves the old rows in
				// newsList.
				if (data != null && data.size() > 0) {
					// Page 0 replaces the rows and any other page appends: with 10 rows held, a
					// page 1 reply of 10 leaves 20, while a page 0 reply of 10 leaves 10.
					if (pageIndex == 0) {
						newsList.clear();
						newsList.addAll(data);
					} else {
						newsList.addAll(data);
					}
					showNews();
				}
			}

			@Override
			public void onDataStatus(ArrayList data, String errorString) {
				if (null != loadingView) {
					loadingView.dismiss();
				}

			}
		});
	}

	/**
	 * 显示新闻列表数据
	 */
	private void showNews() {
		// The adapter is built only once over newsList; later calls pass that same adapter to
		// refreshListViewKeepPosition again.
		if (adapter == null) adapter = new BaseListAdapter<NewsData>(
				context, newsList, R.layout.list_item_road_state_two, 0) {
			@Override
			public void convert(ViewHolder holder, int position, NewsData obj) {
				holder.setText(R.id.tv_address_name, newsList.get(position).title);
				holder.setText(R.id.tv_detail, newsList.get(position).intro);

				// TextUtils.isEmpty treats null as empty, so a row without a photoUrl hides the
				// icon instead of loading an image.
				if(!TextUtils.isEmpty(newsList.get(position).photoUrl)){
					holder.loadImage(R.id.iv_icon, newsList.get(position).photoUrl);
				}else{
					holder.setImageVisible(R.id.iv_icon, false);
				}

			}
		};
		AppUtils.refreshListViewKeepPosition(listView, adapter);
		// The listener is set again on every showNews call. A click opens NewsDetailsActivity with
		// the newsId of the row at that position in newsList.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, NewsDetailsActivity.class);
				intent.putExtra("newsId", newsList.get(position).newsId);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * 设置下拉刷新 上拉加载
	 */
	private void setRefreshListener() {
		refreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

						// 下拉刷新操作
						pageIndex = 0;
						// The field has just been reset to 0, so the reply replaces the rows and
						// the next pull-up continues from page 1.
						loadPage(pageIndex);
						// refreshFinish is called after a fixed 1000 ms, whether or not the reply
						// has arrived by then.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// 千万别忘了告诉控件刷新完毕了哦！
								refreshLayout
										.refreshFinish(0);
							}
						}, 1000);
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						// 加载操作
						pageIndex++;
						// This passes the incremented field. onDataStatus leaves pageIndex as it
						// is, so after a failed page 2 the next pull-up asks for page 3.
						loadPage(pageIndex);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// 千万别忘了告诉控件加载完毕了哦！
								refreshLayout
										.loadMoreFinish(0);
							}
						}, 1000);
					}
				});
	}

	@Override
	public View getRootView() {
		// Returns the view that createView built, which is the same object BasePage stored.
		return rootView;
	}

}
