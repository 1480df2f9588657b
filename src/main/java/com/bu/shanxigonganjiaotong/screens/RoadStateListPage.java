/*
 * Shows road state entries for the traffic team and highway chosen through setQuery, in a
 * pull-to-refresh list. loadPage sends both ids and a page index through RoadDynamics. The reply
 * replaces roadStates on page 0 and is appended on other pages, and any non-empty result rebuilds
 * the adapter. Each row shows the route from start place to end place, the state text and a
 * relative time; tapping a row opens RoadStateDetailsActivity with its highRoadInfoId. Pulls
 * resend whatever ids are stored, so a later setQuery takes effect on the next pull.
 */
package com.bu.shanxigonganjiaotong.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.activities.RoadStateDetailsActivity;
import com.bu.shanxigonganjiaotong.beans.RoadStateData;
import com.bu.shanxigonganjiaotong.request.BeanRequest;
import com.bu.shanxigonganjiaotong.request.RoadDynamics;
import com.bu.shanxigonganjiaotong.utils.TimeUtils;
import com.bu.shanxigonganjiaotong.views.BaseListAdapter;
import com.bu.shanxigonganjiaotong.views.PullAbleView.PullAbleListView;
import com.bu.shanxigonganjiaotong.views.PullAbleView.PullToRefreshLayout;
import com.bu.shanxigonganjiaotong.views.ViewHolder;

import java.util.ArrayList;

public class RoadStateListPage extends BasePage {
    private PullToRefreshLayout refreshLayout;
    private PullAbleListView listView;

    /**
     * Detachment and highway ids, set through setQuery. If it is not called before loadPage, both
     * are passed as null.
     */
    public String trafficTeamId;
    public String highSpeedId;
    /**
     * Current page; pull down resets it to 0 and pull up increments it. loadPage neither reads nor
     * writes this field, because its parameter shadows it.
     */
    public int pageIndex;
    private Handler handler = new Handler();
    /**
     * Holds every loaded row in page order; the adapter and the click handler both index into it
     * by position.
     */
    private ArrayList<RoadStateData> roadStates = new ArrayList<>();

    public RoadStateListPage(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        // Dismissed when loadPage gets a reply or an error status.
        loadingView.show();
        rootView = View.inflate(context, R.layout.layout_refresh_list_view, null);

        // -------------- 下拉刷新上拉加载  ----------------
        refreshLayout = (PullToRefreshLayout)
                rootView.findViewById(R.id.refresh_layout);
        listView = (PullAbleListView)
                rootView.findViewById(R.id.refresh_list_view);
        // The listener is attached during BasePage's constructor, before handler is assigned.
        // handler is read only inside the callbacks, when a pull occurs after construction has
        // finished.
        setRefreshListener();
        // -------------- 下拉刷新上拉加载  ----------------

        return rootView;
    }

    /**
     * 设置下拉刷新 上拉加载
     */
    private void setRefreshListener() {
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

                // 下拉刷新操作
                pageIndex = 0;
                // Passes 0 directly, matching the field just reset, so the reply replaces
                // roadStates.
                loadPage(0);
                // refreshFinish is called after a fixed 1000 ms, whether or not the reply has
                // arrived by then.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 千万别忘了告诉控件刷新完毕了哦！
                        refreshLayout.refreshFinish(0);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 加载操作
                pageIndex++;
                // Passes the incremented field: after pages 0 and 1 have loaded, the next pull-up
                // asks for page 2.
                loadPage(pageIndex);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 千万别忘了告诉控件加载完毕了哦！
                        refreshLayout.loadMoreFinish(0);
                    }
                }, 1000);
            }
        });
    }


    @Override
    public void loadPage(final int pageIndex) {

        RoadDynamics roadDynamics = new RoadDynamics();
        // The ids come from setQuery and the page from the parameter. The parameter is final, so
        // the listener below merges by the page this call requested.
        roadDynamics.loadRoadDynamics(trafficTeamId, highSpeedId, pageIndex);
        roadDynamics.setListener(new BeanRequest.ResponseListener() {
            @Override
            public void onDataLoaded(ArrayList data) {
                if (null != loadingView) {
                    loadingView.dismiss();
                }
                // Page 0 replaces the rows and other pages append: with 20 rows held, a page 1
                // reply of 20 leaves 40, while a page 0 reply of 20 leaves 20.
                if (pageIndex == 0) {
                    roadStates.clear();
                    roadStates.addAll(data);
                } else {
                    roadStates.addAll(data);
                }
                // This checks the combined list rather than the reply, so an empty page 0 reply
                // clears roadStates without calling showRoadStates.
                if (roadStates.size() != 0) {
                    showRoadStates();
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

    private void showRoadStates() {
        // Builds a new adapter over roadStates on every call and sets the click listener again.
        listView.setAdapter(new BaseListAdapter<RoadStateData>(
                context,
                roadStates,
                R.layout.list_item_road_state_three, 0) {
            @Override
            public void convert(ViewHolder holder, final int position, RoadStateData obj) {

                // The route title is the start place, then the character 到, then the end place, so
                // start A and end B show as A到B.
                holder.setText(R.id.tv_address_name,
                        roadStates.get(position).startPlace + "到" +
                                roadStates.get(position).endPlace);

                holder.setText(R.id.tv_detail, roadStates.get(position).roadState);

                // time is a numeric string, parsed to a long and passed to
                // TimeUtils.formatRelativeTime; a null time is passed to setText as null.
                if (roadStates.get(position).time != null) {
                    holder.setText(R.id.tv_time, TimeUtils.formatRelativeTime(Long.parseLong(roadStates.get(position).time)));
                } else {
                    holder.setText(R.id.tv_time, roadStates.get(position).time);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, RoadStateDetailsActivity.class);
                // Sends the highRoadInfoId of the row at the clicked position in roadStates.
                intent.putExtra("highRoadInfoId", roadStates.get(position).highRoadInfoId);
                context.startActivity(intent);
            }
        });
    }


    @Override
    public View getRootView() {
        return rootView;
    }

    /**
     * Stores the ids only. The next loadPage, or a refresh, sends them.
     */
    public void setQuery(String trafficTeamId, String highSpeedId) {
        this.trafficTeamId = trafficTeamId;
        this.highSpeedId = highSpeedId;
    }
}
