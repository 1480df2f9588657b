/*
 * Header for the highway map. It inflates a layout holding a picture, a title bar, a title text
 * and four button areas, and exposes most of them as public fields for the host view to wire up.
 * hideButtons and addOverlays switch it to a second mode, in which four empty RelativeLayouts
 * placed with dp margins act as tap regions. The overlay fields stay null until addOverlays runs.
 */
package com.bu.shanxigonganjiaotong.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.utils.AppUtils;

public class MapHeaderView extends RelativeLayout {

    private View headerView;
    private Context context;

    public ImageView picView;
    private RelativeLayout titleBar;
    public TextView titleTextView;
    public RelativeLayout btnOne;
    public RelativeLayout btnTwo;
    public RelativeLayout btnThree;
    public RelativeLayout btnFour;

    /**
     * Created only by addOverlays; any listener must be set after that call.
     */
    public RelativeLayout overlayOne;
    public RelativeLayout overlayTwo;
    public RelativeLayout overlayThree;
    public RelativeLayout overlayFour;

    public MapHeaderView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        headerView = View.inflate(context, R.layout.layout_map_header_view, null);
        picView = (ImageView) headerView.findViewById(R.id.iv_pic);
        titleBar = (RelativeLayout) headerView.findViewById(R.id.rl_top_title);
        titleTextView = (TextView) headerView.findViewById(R.id.tv_title_name);
        btnOne = (RelativeLayout) headerView.findViewById(R.id.rl_btn1);
        btnTwo = (RelativeLayout) headerView.findViewById(R.id.rl_btn2);
        btnThree = (RelativeLayout) headerView.findViewById(R.id.rl_btn3);
        btnFour = (RelativeLayout) headerView.findViewById(R.id.rl_btn4);

        addView(headerView);
    }

    /**
     * Removes all four buttons from layout and shows the title bar, which carries the chosen
     * team's name.
     */
    public void hideButtons() {
        btnOne.setVisibility(View.GONE);
        btnTwo.setVisibility(View.GONE);
        btnThree.setVisibility(View.GONE);
        btnFour.setVisibility(View.GONE);
        titleBar.setVisibility(View.VISIBLE);
    }

    /**
     * Each call creates four new regions and replaces the fields, so calling it again stacks more
     * views over the old ones. The positions are fixed dp offsets from the top-left corner and do
     * not scale with the picture. For example, the first region is 130×112 dp, placed 130 dp from
     * the left and 10 dp from the top.
     */
    public void addOverlays() {
        overlayOne = new RelativeLayout(context);
        LayoutParams params = new LayoutParams(AppUtils.dpToPx(context, 130), AppUtils.dpToPx(context, 112));
        params.setMargins(AppUtils.dpToPx(context, 130), AppUtils.dpToPx(context, 10), 0, 0);
        addView(overlayOne, params);

        overlayTwo = new RelativeLayout(context);
        LayoutParams params2 = new LayoutParams(AppUtils.dpToPx(context, 130), AppUtils.dpToPx(context, 68));
        params2.setMargins(AppUtils.dpToPx(context, 115), AppUtils.dpToPx(context, 118), 0, 0);
        addView(overlayTwo, params2);

        overlayThree = new RelativeLayout(context);
        LayoutParams params3 = new LayoutParams(AppUtils.dpToPx(context, 72), AppUtils.dpToPx(context, 112));
        params3.setMargins(AppUtils.dpToPx(context, 105), AppUtils.dpToPx(context, 180), 0, 0);
        addView(overlayThree, params3);

        overlayFour = new RelativeLayout(context);
        LayoutParams params4 = new LayoutParams(AppUtils.dpToPx(context, 75), AppUtils.dpToPx(context, 85));
        params4.setMargins(AppUtils.dpToPx(context, 172), AppUtils.dpToPx(context, 180), 0, 0);
        addView(overlayFour, params4);
    }
}
