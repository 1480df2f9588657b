/*
 * Shows a single-choice list of province prefixes, letters or city names, picked by the "Tag"
 * intent extra, and hands the chosen text back to the calling activity. The tag sets the title,
 * which request fills dataList, which field each row shows and which field is returned. dataList
 * is shared by reference with the adapter, so the load callbacks only append to it and notify. The
 * selection lives in selectedPositions under key 0: row clicks write it, getView reads it to draw
 * the check mark, and the confirm button reads it to build the result.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bu.shanxigonganjiaotong.Application.MyApplication;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.beans.ProvinceAndCityData;
import com.bu.shanxigonganjiaotong.request.BeanRequest;
import com.bu.shanxigonganjiaotong.request.CityNames;
import com.bu.shanxigonganjiaotong.request.PlateFirst;
import com.bu.shanxigonganjiaotong.request.PlateSecond;
import com.bu.shanxigonganjiaotong.utils.TitleBar;
import com.bu.shanxigonganjiaotong.views.PullAbleView.PullAbleListView;
import com.bu.shanxigonganjiaotong.views.PullAbleView.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectProvinceOrCityActivity extends BaseActivity {
	private PullAbleListView listView;
	private PullToRefreshLayout refreshLayout;
	private ProvinceCityAdapter adapter;
	/**
	 * Only "Province", "City" and "Citytag" are acted on; null or any other value leaves the title
	 * unset and loads nothing.
	 */
	private String tag;// 用于区分是省份还是城市
	/**
	 * Compared only against each row's cityName in getView, to pre-check a row before any click.
	 */
	private String defaultName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);

		hideKeyboard();
		contentView = View.inflate(this, R.layout.activity_select_province_or_city, null);
		setContentView(contentView);
		// Order matters. initViews reads the tag and finds the list view. setupList needs
		// both to build the adapter. loadData's callbacks then call that adapter.
		initViews();
		setupList();
		loadData();
	}

	/**
	 * Only key 0 is used, holding the clicked row position; an empty map means nothing is clicked
	 * yet, which lets getView fall back to defaultName.
	 */
	public HashMap<Integer, Integer> selectedPositions = new HashMap<Integer, Integer>();
	/**
	 * The same instance is given to the adapter by setData, so addAll in the loaders is visible to
	 * the adapter without another setData call.
	 */
	private ArrayList<ProvinceAndCityData> dataList = new ArrayList<ProvinceAndCityData>();

	private void setupList() {
		if (adapter == null) {
			adapter = new ProvinceCityAdapter(this);
		}
		adapter.setData(dataList, tag);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each click overwrites key 0, so the choice is single: tapping row 2 and then row
				// 5 leaves {0=5}, and the redraw shows the check on row 5 only.
				selectedPositions.put(0, position);
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void initViews() {
		tag = getIntent().getStringExtra("Tag");
		defaultName = getIntent().getStringExtra("defaultName");
		titleBar = new TitleBar(this, contentView);

		if (!TextUtils.isEmpty(tag) && tag.equals("Province")) {
			titleBar.setTitleBar(View.VISIBLE, "选择省份", View.VISIBLE);
		} else if (!TextUtils.isEmpty(tag) && tag.equals("City")) {
			titleBar.setTitleBar(View.VISIBLE, "选择字母", View.VISIBLE);
		} else if (!TextUtils.isEmpty(tag) && tag.equals("Citytag")) {
			titleBar.setTitleBar(View.VISIBLE, "选择城市", View.VISIBLE);
		}
		titleBar.setVisibility(View.VISIBLE);
		titleBar.setRightText("确定");
		titleBar.setBackButtonListener(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		titleBar.setNextButtonListener(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The defaultName pre-check does not fill the map, so confirming without a click
				// still shows the toast.
				if (selectedPositions.get(0) == null) {
					Toast.makeText(SelectProvinceOrCityActivity.this, "你还没有选则哦！", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					if (!TextUtils.isEmpty(tag) && tag.equals("Province")) {
						// The field returned here matches the field getView displays for the same
						// tag; appending "" turns a null field into the text "null".
						intent.putExtra("ProvincdOrCity", dataList.get(selectedPositions.get(0)).platefirst + "");

					} else if (!TextUtils.isEmpty(tag) && tag.equals("City")) {
						intent.putExtra("ProvincdOrCity", dataList.get(selectedPositions.get(0)).platetwo + "");

					} else if (!TextUtils.isEmpty(tag) && tag.equals("Citytag")) {
						intent.putExtra("ProvincdOrCity", dataList.get(selectedPositions.get(0)).cityName + "");
					}
					// Result code 0 carries the chosen text under "ProvincdOrCity", and finish
					// returns control to the caller.
					SelectProvinceOrCityActivity.this.setResult(0, intent);
					SelectProvinceOrCityActivity.this.finish();
				}
			}
		});

		refreshLayout = (PullToRefreshLayout) contentView.findViewById(R.id.refresh_layout);
		listView = (PullAbleListView) contentView.findViewById(R.id.refresh_list_view);
		// Pulling is disabled both ways, so the refresh layout only hosts the list.
		listView.setCanPullDown(false);
		listView.setCanPullUp(false);
	}

	private void loadData() {
		if (!TextUtils.isEmpty(tag) && tag.equals("Province")) {
			loadProvinceData();
		} else if (!TextUtils.isEmpty(tag) && tag.equals("City")) {
			loadCityData();
		} else if (!TextUtils.isEmpty(tag) && tag.equals("Citytag")) {
			loadCityTagData();
		}
	}

	private void loadCityTagData() {
		CityNames cityNames = new CityNames();
		cityNames.loadCityNames();
		cityNames.setListener(new BeanRequest.ResponseListener() {

			@Override
			public void onDataStatus(ArrayList dataList, String status) {

			}

			@SuppressWarnings("unchecked")
			@Override
			public void onDataLoaded(ArrayList data) {
				// A null or empty response leaves dataList and the list unchanged.
				if (data == null || data.size() == 0) {
					return;
				}
				dataList.addAll(data);
				adapter.notifyDataSetChanged();
				// Runs only after a non-empty addAll, so dataList.get(0) exists here.
				Log.e("=======m_ArryayList=", dataList.get(0).toString());
			}
		});
	}

	private void loadProvinceData() {
		PlateFirst plateFirst = new PlateFirst();
		plateFirst.loadPlateFirst();
		plateFirst.setListener(new BeanRequest.ResponseListener() {

			@Override
			public void onDataStatus(ArrayList dataList, String status) {

			}

			@SuppressWarnings("unchecked")
			@Override
			public void onDataLoaded(ArrayList data) {
				if (data == null || data.size() == 0) {
					return;
				}
				dataList.addAll(data);
				adapter.notifyDataSetChanged();
				Log.e("=======m_ArryayList=", dataList.get(0).toString());
			}
		});

	}

	private void loadCityData() {
		PlateSecond plateSecond = new PlateSecond();
		plateSecond.loadPlateSecond();
		plateSecond.setListener(new BeanRequest.ResponseListener() {

			@Override
			public void onDataStatus(ArrayList dataList, String status) {

			}

			@SuppressWarnings("unchecked")
			@Override
			public void onDataLoaded(ArrayList data) {
				if (data == null || data.size() == 0) {
					return;
				}
				dataList.addAll(data);
				adapter.notifyDataSetChanged();
				Log.e("=======m_ArryayList=", dataList.get(0).toString());
			}
		});

	}

	/**
	 * Draws one row per ProvinceAndCityData with a name and a check mark. The shown field depends
	 * on the tag copied in by setData. The check follows the activity's selectedPositions, or
	 * defaultName before any click.
	 */
	public class ProvinceCityAdapter extends BaseAdapter {

		public class ViewHolder {
			public TextView nameView;
			public ImageView checkView;
		}

		public ArrayList<ProvinceAndCityData> items = new ArrayList<ProvinceAndCityData>();
		public Context context;
		private String tag;

		public ProvinceCityAdapter(Context context) {
			this.context = context;
		}

		public void setData(ArrayList<ProvinceAndCityData> dataList, String tag) {
			// Keeps the caller's list reference, so later additions to it show up after
			// notifyDataSetChanged.
			this.items = dataList;
			this.tag = tag;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row reuses the ViewHolder stored in its tag, which saves another inflate
			// and view lookup.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.province_city_item, null);
				holder.checkView = (ImageView) convertView.findViewById(R.id.iv_imageview);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_textView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (!TextUtils.isEmpty(tag) && tag.equals("Province")) {
				holder.nameView.setText(items.get(position).platefirst);
			} else if (!TextUtils.isEmpty(tag) && tag.equals("City")) {
				holder.nameView.setText(items.get(position).platetwo);
			} else if (!TextUtils.isEmpty(tag) && tag.equals("Citytag")) {
				holder.nameView.setText(items.get(position).cityName);
			}
			// A clicked row always wins. Before any click, a row whose cityName equals defaultName
			// is checked. The Integer from the map is unboxed for the == test, so row 3 matches
			// key value 3.
			if (selectedPositions.get(0) != null && selectedPositions.get(0) == position) {
				holder.checkView.setVisibility(View.VISIBLE);
			} else if (defaultName != null && items.get(position).cityName != null
					&& items.get(position).cityName.equals(defaultName)
					&& selectedPositions.size() == 0) {
				holder.checkView.setVisibility(View.VISIBLE);
			} else {
				// A recycled view may still show VISIBLE from an earlier row, so every other case
				// must reset it; INVISIBLE keeps the icon's space in the layout.
				holder.checkView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}

}
