/*
 * Shows a grid of highways for one traffic police team, below a map header whose four buttons, and
 * later four overlay regions, choose the team. A tap stores the team id in trafficTeamId, sets the
 * header title and calls loadHighways. Its response listener refills highwayList and installs a
 * fresh adapter through showHighwayList. The first button tap also calls refreshHeader, which
 * enlarges the picture, hides the buttons, adds the overlays and binds their clicks, so later
 * choices come from the overlays. The stored id also goes to the road-condition screen when a
 * highway row is tapped.
 */
package com.bu.shanxigonganjiaotong.views;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.activities.RoadConditionActivity;
import com.bu.shanxigonganjiaotong.beans.HighwayData;
import com.bu.shanxigonganjiaotong.request.BeanRequest;
import com.bu.shanxigonganjiaotong.request.HighwayRequest;
import com.bu.shanxigonganjiaotong.utils.AppUtils;

import java.util.ArrayList;

public class HighwayListView extends RelativeLayout {

    private Context context;
    private View rootView;
    private MapHeaderView headerWidget;
    private HeaderGridView gridView;

    /**
     * Shared by the response listener and the row adapter. Every response clears and refills it,
     * so the grid shows whatever the last response to arrive returned.
     */
    private ArrayList<HighwayData> highwayList = new ArrayList<>();
    /**
     * Id of the last chosen team, read when a row is tapped rather than when the row is built.
     * Before any choice it is 1.
     */
    private int trafficTeamId = 1;

    public HighwayListView(Context context) {
        super(context);
        this.context = context;
        initView();
        bindHeaderClicks();
    }

    private void initView() {
        rootView = View.inflate(this.context, R.layout.layout_view_highway, null);

        gridView = (HeaderGridView) rootView.findViewById(R.id.lv_listView);
        headerWidget = new MapHeaderView(this.context);

        gridView.addHeaderView(headerWidget);
        // An adapter with no rows lets the grid show the header before any team has been loaded.
        gridView.setAdapter(new EmptyAdapter());

        addView(rootView);
    }

    private void bindHeaderClicks() {
        // The button-to-team mapping is not in order: btnOne loads team 2, btnTwo team 1, btnThree
        // team 4 and btnFour team 3. The overlays in bindFilterClicks repeat this mapping.
        headerWidget.btnOne.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs before the load, so the first choice also switches the header to overlay
                // mode.
                refreshHeader();

                trafficTeamId = 2;
                headerWidget.titleTextView.setText("山西高速交警二支队");
                loadHighways(trafficTeamId);

            }
        });
        headerWidget.btnTwo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshHeader();

                trafficTeamId = 1;
                headerWidget.titleTextView.setText("山西高速交警一支队");
                loadHighways(trafficTeamId);
            }
        });
        headerWidget.btnThree.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshHeader();

                trafficTeamId = 4;
                headerWidget.titleTextView.setText("山西高速交警四支队");
                loadHighways(trafficTeamId);
            }
        });
        headerWidget.btnFour.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshHeader();

                trafficTeamId = 3;
                headerWidget.titleTextView.setText("山西高速交警三支队");
                loadHighways(trafficTeamId);

            }
        });
    }

    /**
     * Switches the header from buttons to tap regions. The picture is set to full width, 300 dp
     * high and centred horizontally, the buttons are hidden, the overlays are created and their
     * listeners are bound.
     */
    private void refreshHeader() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 300));
        params.addRule(CENTER_HORIZONTAL, TRUE);
        headerWidget.picView.setLayoutParams(params);
        headerWidget.hideButtons();
        headerWidget.addOverlays();
        // Must come after addOverlays, because the overlay fields are null until that call creates
        // them.
        bindFilterClicks();
    }

    private void bindFilterClicks() {
        headerWidget.overlayOne.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                trafficTeamId = 2;
                headerWidget.titleTextView.setText("山西高速交警二支队");
                loadHighways(trafficTeamId);
            }
        });
        headerWidget.overlayTwo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                trafficTeamId = 1;
                headerWidget.titleTextView.setText("山西高速交警一支队");
                loadHighways(trafficTeamId);
            }
        });
        headerWidget.overlayThree.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                trafficTeamId = 4;
                headerWidget.titleTextView.setText("山西高速交警四支队");
                loadHighways(trafficTeamId);
            }
        });
        headerWidget.overlayFour.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                trafficTeamId = 3;
                headerWidget.titleTextView.setText("山西高速交警三支队");
                loadHighways(trafficTeamId);
            }
        });
    }

    /**
     * 根据支队Id加载高速列表
     */
    private void loadHighways(int id) {
        HighwayRequest request = new HighwayRequest();
        // Each choice builds its own request object, and each response clears and refills the same
        // shared highwayList.
        request.fetchHighway(id);
        request.setListener(new BeanRequest.ResponseListener() {
            @Override
            public void onDataLoaded(ArrayList data) {
                // The list is cleared first, so a null or empty response leaves an empty grid
                // instead of the previous team's rows.
                highwayList.clear();
                if (data != null && data.size() > 0) {
                    highwayList.addAll(data);
                }
                showHighwayList();
            }

            @Override
            public void onDataStatus(ArrayList data, String status) {
                // The status callback ignores its arguments: it always empties the list and shows
                // an empty grid.
                highwayList.clear();
                showHighwayList();
            }
        });
    }

    private void showHighwayList() {
        // A new adapter over highwayList is installed on every load instead of notifying the old
        // one.
        gridView.setAdapter(new BaseListAdapter<HighwayData>(context, highwayList, R.layout.list_item_hightway_traffic, 0) {
            @Override
            public void convert(ViewHolder holder, int position, final HighwayData data) {
                // Reads the row from highwayList by position; the final local is captured by the
                // click listener below.
                final HighwayData highway = highwayList.get(position);
                holder.loadImage(R.id.iv_pic_left, highway.highSpeedImage);
                holder.setText(R.id.tv_name_left, highway.highSpeedName);

                holder.setClickListener(R.id.ll_main_btn, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, RoadConditionActivity.class);
                        intent.putExtra("name", highway.highSpeedName);
                        // The team id is sent as a String built by concatenation, so 4 becomes
                        // "4", and it is read from the field at tap time.
                        intent.putExtra("trafficTeamId", "" + trafficTeamId);
                        intent.putExtra("highSpeedId", highway.highSpeedId);
                        context.startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Placeholder with zero rows, so the list never asks getView for a row.
     */
    public class EmptyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            return null;
        }
    }
}
