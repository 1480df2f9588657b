/*
 * Loads one highway's segments through HighSpeedInfo, using the ids held in the public fields, and
 * binds them as rows of a list with no divider and no pull gestures. createView has to run before
 * loadPage, because the reply's showList sets an adapter on the listView found there. Each reply
 * appends to roadList and sets a new adapter. Row binding picks arrow images from each direction's
 * state string and uses the row's index to show the top and bottom caps.
 */
package com.bu.shanxigonganjiaotong.screens;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.beans.RoadTrafficData;
import com.bu.shanxigonganjiaotong.request.BeanRequest;
import com.bu.shanxigonganjiaotong.request.HighSpeedInfo;
import com.bu.shanxigonganjiaotong.views.BaseListAdapter;
import com.bu.shanxigonganjiaotong.views.PullAbleView.PullAbleListView;
import com.bu.shanxigonganjiaotong.views.PullAbleView.PullToRefreshLayout;
import com.bu.shanxigonganjiaotong.views.ViewHolder;

import java.util.ArrayList;

/**
 * Shows the road segments of the highway given by trafficTeamId and highSpeedId as one vertical
 * strip. Each row is a segment with its distance and state in both directions; the first row adds
 * the top cap and the last row adds the end place.
 */
public class RoadTrafficPage extends BasePage {
    private PullAbleListView listView;
    private PullToRefreshLayout refreshLayout; // 下拉刷新
    /**
     * Row order is the reply's order. Index 0 gets the top cap and the last index gets endPlace.
     */
    private ArrayList<RoadTrafficData> roadList = new ArrayList<RoadTrafficData>();
    /**
     * Public, and also set through setQuery. They are read only when loadPage starts the request.
     */
    public String trafficTeamId, highSpeedId;

    public RoadTrafficPage(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        // Either reply callback in loadPage dismisses this.
        loadingView.show();
        rootView = View.inflate(context, R.layout.layout_refresh_list_view_two, null);
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        listView = (PullAbleListView) rootView.findViewById(R.id.refresh_list_view);
        // With no divider, the rows join into one continuous strip.
        listView.setDivider(null);
        // Both pull directions are off and no refresh listener is set, so data comes only through
        // loadPage.
        listView.setCanPullDown(false);
        listView.setCanPullUp(false);
        return rootView;
    }

    @Override
    public void loadPage(int pageIndex) {
        HighSpeedInfo highSpeedInfo = new HighSpeedInfo();
        // trafficTeamId and highSpeedId must be set through setQuery before this runs. They are
        // passed on as they stand.
        highSpeedInfo.loadHighSpeedInfo(trafficTeamId, highSpeedId);
        highSpeedInfo.setListener(new BeanRequest.ResponseListener() {
            @Override
            public void onDataLoaded(ArrayList list) {
                if (loadingView != null) {
                    loadingView.dismiss();
                }
                // A null or empty reply leaves the strip unchanged.
                if (list != null && list.size() > 0) {
                    roadList.addAll(list);
                    showList();
                }
            }

            @Override
            public void onDataStatus(ArrayList list, String status) {
                if (loadingView != null) {
                    loadingView.dismiss();
                }
            }
        });
    }

    private void showList() {
        listView.setAdapter(new BaseListAdapter<RoadTrafficData>(context, roadList,
                R.layout.list_item_road_traffic, 0) {
            @Override
            public void convert(ViewHolder viewHolder, final int position, RoadTrafficData item) {
                // 设置地址
                viewHolder.setText(R.id.tv_address, roadList.get(position).startPlace);
                // 设置距离
                if (!TextUtils.isEmpty(roadList.get(position).toLong)) {
                    // The "km" suffix is added only to a non-empty value, for example toLong "12"
                    // shows "12km". The else branch clears text left in a reused row.
                    viewHolder.setText(R.id.tv_distance_one, roadList.get(position).toLong + "km");
                } else {
                    viewHolder.setText(R.id.tv_distance_one, "");
                }
                if (!TextUtils.isEmpty(roadList.get(position).fromLong)) {
                    viewHolder.setText(R.id.tv_distance_two, roadList.get(position).fromLong + "km");
                } else {
                    viewHolder.setText(R.id.tv_distance_two, "");
                }
                // 设置路况
                //设置状态为1的图片
                if (roadList.get(position).toState.equals("1")) {
                    // toState selects one of three down-arrow images: "1" the first, "2" the
                    // second, anything else the third. Each branch leaves exactly one of them
                    // visible.
                    viewHolder.setImageVisible(R.id.iv_arrows_down, true);
                    viewHolder.setImageVisible(R.id.iv_arrows_down_two, false);
                    viewHolder.setImageVisible(R.id.iv_arrows_down_three, false);
                } else if (roadList.get(position).toState.equals("2")) {
                    //设置状态为2的图片
                    viewHolder.setImageVisible(R.id.iv_arrows_down, false);
                    viewHolder.setImageVisible(R.id.iv_arrows_down_three, false);
                    viewHolder.setImageVisible(R.id.iv_arrows_down_two, true);
                } else {
                    viewHolder.setImageVisible(R.id.iv_arrows_down, false);
                    viewHolder.setImageVisible(R.id.iv_arrows_down_two, false);
                    viewHolder.setImageVisible(R.id.iv_arrows_down_three, true);
                }              //设置状态为1的图片
                // fromState selects among the three up-arrow images by the same three-way rule.
                if (roadList.get(position).fromState.equals("1")) {
                    viewHolder.setImageVisible(R.id.iv_arrows_up, true);
                    viewHolder.setImageVisible(R.id.iv_arrows_up_two, false);
                    viewHolder.setImageVisible(R.id.iv_arrows_up_three, false);
                } else if (roadList.get(position).fromState.equals("2")) {
                    //设置状态为2的图片
                    viewHolder.setImageVisible(R.id.iv_arrows_up, false);
                    viewHolder.setImageVisible(R.id.iv_arrows_up_three, false);
                    viewHolder.setImageVisible(R.id.iv_arrows_up_two, true);
                } else {
                    viewHolder.setImageVisible(R.id.iv_arrows_up, false);
                    viewHolder.setImageVisible(R.id.iv_arrows_up_three, true);
                    viewHolder.setImageVisible(R.id.iv_arrows_up_two, false);
                }
                // 设置箭头
                if (position == 0) {
                    // Only the first row shows the rl_up cap.
                    viewHolder.setRelativeVisible(R.id.rl_up, true);
                } else {
                    viewHolder.setRelativeVisible(R.id.rl_up, false);
                }
                // Only the last row shows endPlace and the rl_down cap. With a single segment, row
                // 0 is both first and last, so it shows both caps.
                if (position == roadList.size() - 1) {
                    viewHolder.setTextVisible(R.id.tv_address_two, true);
                    viewHolder.setText(R.id.tv_address_two, roadList.get(position).endPlace);
                    viewHolder.setRelativeVisible(R.id.rl_down, true);

                } else {
                    viewHolder.setTextVisible(R.id.tv_address_two, false);
                    viewHolder.setRelativeVisible(R.id.rl_down, false);
                }
            }
        });
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    /**
     * Stores the ids for the next loadPage. It does not start a request itself.
     */
    public void setQuery(String trafficTeamId, String highSpeedId) {
        this.trafficTeamId = trafficTeamId;
        this.highSpeedId = highSpeedId;
    }
}
