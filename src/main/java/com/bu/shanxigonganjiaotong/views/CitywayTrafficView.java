/*
 * Shows a pull-to-refresh list of road traffic entries for one city name, with a search bar, a
 * city picker, and taps that open an entry's details. The String constructor builds everything: it
 * inflates the layout, starts a location request whose callback sets cityName and loads page 0,
 * and wires the refresh, load-more and click listeners. loadData requests 20 rows for cityName and
 * the given page. Its callback clears trafficData for page 0, appends the rows, and refreshAdapter
 * shows that list. The refresh callbacks, the location callback and setCityName all change the
 * public page and cityName fields.
 */
package com.bu.shanxigonganjiaotong.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.activities.CitywayTrafficDetailsActivity;
import com.bu.shanxigonganjiaotong.activities.SearchActivity;
import com.bu.shanxigonganjiaotong.activities.SelectProvinceOrCityActivity;
import com.bu.shanxigonganjiaotong.beans.CitywayData;
import com.bu.shanxigonganjiaotong.request.BeanRequest;
import com.bu.shanxigonganjiaotong.request.CityRoadsByName;
import com.bu.shanxigonganjiaotong.utils.TimeUtils;
import com.bu.shanxigonganjiaotong.views.PullAbleView.PullAbleListView;
import com.bu.shanxigonganjiaotong.views.PullAbleView.PullToRefreshLayout;

import java.util.ArrayList;

public class CitywayTrafficView extends RelativeLayout {

	private PullAbleListView listView;
	private Context context;
	/**
	 * This name is the request key, the extra passed to search, and the shown title.
	 */
	public String cityName;
	/**
	 * The page last requested; onLoadMore increments it.
	 */
	public int page;
	/**
	 * Null when the context is not an Activity, in which case a tap on the city picker does
	 * nothing.
	 */
	private Activity activity;
	private TextView cityNameView;
	private LinearLayout positionLayout;
	private View rootView;
	private RelativeLayout upLayout;
	private LinearLayout searchLayout;
	private PullToRefreshLayout refreshLayout;
	private Handler delayHandler = new Handler();
	private com.baidu.location.d mLocationClient;
	private MyLocationListener mLocationListener = new MyLocationListener();
	/**
	 * This list is handed to the adapter, and convert reads rows from it directly, so it is
	 * cleared and appended in place rather than replaced.
	 */
	private ArrayList<CitywayData> trafficData = new ArrayList<CitywayData>();
	BaseListAdapter<CitywayData> adapter;
	private RelativeLayout searchBarLayout;
	Handler uiHandler = new Handler();

	/**
	 * This constructor and the next leave context and the children unset; only the (Context,
	 * String) constructor builds the view.
	 */
	public CitywayTrafficView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CitywayTrafficView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 初始化的方法 */
	public CitywayTrafficView(Context context, String cityName) {
		super(context);
		this.context = context;
		this.cityName = cityName;
		if (this.context instanceof Activity) {
			this.activity = (Activity) this.context;
		}
		initViews();
	}

	/** 初始化布局文件控件 */
	private void initViews() {

		rootView = View.inflate(context, R.layout.layout_refresh_list_view,
				null);
		refreshLayout = (PullToRefreshLayout) rootView
				.findViewById(R.id.refresh_layout);
		listView = (PullAbleListView) rootView
				.findViewById(R.id.refresh_list_view);
		positionLayout = (LinearLayout) rootView.findViewById(R.id.ll_position);
		searchLayout = (LinearLayout) rootView.findViewById(R.id.ll_search);
		cityNameView = (TextView) rootView.findViewById(R.id.tv_cityName);
		upLayout = (RelativeLayout) rootView.findViewById(R.id.rl_up);
		searchBarLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_search);
		upLayout.setVisibility(View.VISIBLE);
		searchLayout.setVisibility(View.VISIBLE);
		searchBarLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SearchActivity.class);
				// The search screen receives the value cityName holds at click time.
				intent.putExtra("cityName", cityName);
				context.startActivity(intent);
			}
		});
		initLocation();
		setRefreshListener();
		bindListeners();
		// rootView was inflated without a parent, so it is attached here as this layout's child.
		addView(rootView);
	}

	/** 定位 */
	private void initLocation() {

		mLocationClient = new com.baidu.location.d(context);

		mLocationClient.b(mLocationListener);

		configureLocation();

		mLocationClient.b();
	}

	// 配置定位参数
	private void configureLocation() {
		com.baidu.location.g option = new com.baidu.location.g();
		option.a(true);
		option.b("all");
		option.a("bd09ll");
		mLocationClient.a(option);
	}

	/** 定位的类 */
	public class MyLocationListener implements com.baidu.location.b {

		@Override
		public void onReceiveLocation(com.baidu.location.a_2 location) {
			if (location != null) {
				StringBuffer sb = new StringBuffer(256);
				sb.append("currentTime : ");
				sb.append(location.a());
				sb.append("\nErrorCode : ");
				sb.append(location.e());
				sb.append("\nJingDu : ");
				sb.append(location.b());
				sb.append("\nWeiDu : ");
				sb.append(location.c());
				sb.append("\nR : ");
				sb.append(location.d());
				if (location.e() == 161) {
					sb.append("\n地址 : ");
					sb.append(location.h());
				}
				// 定位的地址
				if (location != null) {
					if (location.h() != null) {
						String city = location.h();
						// The text before the first 市 becomes cityName. For example, "太原市小店区"
						// gives "太原". When there is no 市, the whole string is kept.
						String[] split = city.split("市");
						// 显示城市名字
						cityName = split[0];
					}
					// Every fix reloads page 0, for the located city or, without an address, the default one.
					loadData(0);
				}
				// The log line is the only use of the time, code, coordinates and radius.
				Log.d("lt_location", "onReceiveLocation " + sb.toString());
			}
		}

		@Override
		public void onReceivePoi(com.baidu.location.a_2 poiLocation) {
			if (poiLocation != null) {
				StringBuffer sb = new StringBuffer(256);
				sb.append("Poi time : ");
				sb.append(poiLocation.a());
				sb.append("\nerror code : ");
				sb.append(poiLocation.e());
				sb.append("\nlatitude : ");
				sb.append(poiLocation.b());
				sb.append("\nlontitude : ");
				sb.append(poiLocation.c());
				sb.append("\nradius : ");
				sb.append(poiLocation.d());
				if (poiLocation.e() == 161) {
					sb.append("\naddr : ");
					sb.append(poiLocation.h());
				}
				if (poiLocation.f()) {
					sb.append("\nPoi:");
					sb.append(poiLocation.g());
				} else {
					sb.append("noPoi information");
				}
				Log.d("lt_location22", "onReceivePoi " + sb.toString());
			}
		}
	}

	/** 加载页面数据的方法 */
	public void loadData(int page) {
		this.page = page;
		cityNameView.setText(cityName);
		CityRoadsByName roads = new CityRoadsByName();
		// Each page holds 20 rows.
		roads.loadCityRoadsByName(cityName, this.page, 20);
		roads.setListener(new BeanRequest.ResponseListener() {
			@Override
			public void onDataLoaded(ArrayList beans) {
				// page here is this call's argument, not the field, so each reply acts on the page
				// it asked for. loadData(0) clears and refills the list; loadData(2) only appends.
				if (page == 0) {
					trafficData.clear();
				}
				trafficData.addAll(beans);
				refreshAdapter();
			}

			@Override
			public void onDataStatus(ArrayList beans,
					String status) {
				// A status reply adds no rows. For page 0 it still empties the list, so the rows
				// shown before are dropped; for later pages it only refreshes.
				if (page == 0) {
					trafficData.clear();
				}
				refreshAdapter();
			}
		});
	}

	/** 刷新适配器 */
	private void refreshAdapter() {
		// The adapter is created on the first reply and reused after that. Because it holds
		// trafficData itself, later replies only need notifyDataSetChanged.
		if (adapter == null) {
			adapter = new BaseListAdapter<CitywayData>(context, trafficData,
					R.layout.list_item_road_state, 0) {
				@Override
				public void convert(ViewHolder viewHolder, int position,
						CitywayData trafficInfo) {
					// Fields are read from trafficData by position rather than from the
					// trafficInfo argument.
					viewHolder.setText(R.id.tv_address_name,
							trafficData.get(position).placeName);
					viewHolder.setText(R.id.tv_detail,
							trafficData.get(position).roadState);
					viewHolder.setImageVisible(R.id.iv_icon, true);
					viewHolder.loadImage(R.id.iv_icon,
							trafficData.get(position).citySpeedRoadImage);
					// time must be a decimal long string; TimeUtils formats it as a relative time.
					viewHolder
							.setText(
									R.id.tv_time,
									TimeUtils.formatRelativeTime(Long
											.parseLong(trafficData.get(position).time)));
				}
			};
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/** 绑定点击事件 */
	private void bindListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context,
						CitywayTrafficDetailsActivity.class);
				// The details screen receives only the entry's id.
				intent.putExtra("citySpeedInfoId",
						trafficData.get(position).citySpeedInfoId);
				context.startActivity(intent);
			}
		});
		positionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						SelectProvinceOrCityActivity.class);
				intent.putExtra("Tag", "Citytag");
				// The picker opens with the currently shown city name as its default. The result
				// goes to the hosting Activity with request code 8, not to this view.
				intent.putExtra("defaultName", cityNameView.getText()
						.toString());
				if (activity != null) {
					activity.startActivityForResult(intent, 8);
				}
			}
		});
	}

	// 设置下拉Listener
	private void setRefreshListener() {
		refreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						// Pull-down reloads page 0. The spinner is closed after a fixed 1000 ms,
						// whether or not the reply has arrived.
						loadData(0);
						delayHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								refreshLayout
										.refreshFinish(0);
							}
						}, 1000);
					}

					@Override
					public void onLoadMore(
							PullToRefreshLayout pullToRefreshLayout) {
						// The field is advanced before the request, for example from 0 to 1, and
						// the reply is appended to the list.
						page++;
						loadData(page);
						delayHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								refreshLayout
										.loadMoreFinish(0);
							}
						}, 1000);
					}
				});

	}

	public void setCityName(String cityName) {
		// A new city restarts at page 0, and the list is replaced when the reply arrives.
		this.cityName = cityName;
		loadData(0);
	}
}
