/*
 * Two-tab practice screen: createView inflates the layout, binds fields with ButterKnife, hooks up
 * the tab clicks and shows a SubjectPracticeView built with "one" inside m_llContent. Tapping a
 * tab swaps the marker images and text colours and replaces the content: the left tab re-adds the
 * kept contentOne, while the right tab builds a fresh SubjectPracticeView with "two" on each
 * click.
 */
package com.bu.shanxigonganjiaotong.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.views.SubjectPracticeView;

public class CarDrivingTestNewFragment extends BaseFragment {
    @Bind(R.id.rl_button_left)
    RelativeLayout m_rlButtonLeft;
    @Bind(R.id.rl_button_right)
    RelativeLayout m_rlButtonRight;
    @Bind(R.id.ll_content)
    LinearLayout m_llContent;
    @Bind(R.id.iv_navigation_left)
    ImageView m_ivNavigationLeft;
    @Bind(R.id.iv_navigation_right)
    ImageView m_ivNavigationRight;
    @Bind(R.id.tv_button_left)
    TextView m_tv_button_left;
    @Bind(R.id.tv_button_right)
    TextView m_tv_button_right;
    public View contentView;
    public SubjectPracticeView contentOne;
    public SubjectPracticeView contentTwo;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View createView() {
        contentView = View.inflate(context, R.layout.fragment_car_driving, null);
        // Binding has to come before bindTabListeners and the colour call below, because both read
        // the @Bind fields.
        ButterKnife.bind(this, contentView);
        bindTabListeners();
        contentOne = new SubjectPracticeView(context, "one");
        m_tv_button_left.setTextColor(getResources().getColor(R.color.common_botton_bar_blue));
        // Full width and height for the first tab's content; the tab handlers later add views
        // without explicit params.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        m_llContent.addView(contentOne, params);

        return contentView;
    }

    @Override
    public void initData() {
    }

    private void bindTabListeners() {
        m_rlButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("lt", "leftbtn");
                m_ivNavigationLeft.setVisibility(View.VISIBLE);
                m_ivNavigationRight.setVisibility(View.GONE);
                m_tv_button_left.setTextColor(getResources().getColor(R.color.common_botton_bar_blue));
                // The unselected tab's text goes white while the selected one takes
                // common_botton_bar_blue.
                m_tv_button_right.setTextColor(Color.parseColor("#ffffff"));
                // Clearing first keeps the container at exactly one tab's view at a time.
                m_llContent.removeAllViews();
                m_llContent.addView(contentOne);

            }
        });
        m_rlButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("lt", "right");
                m_ivNavigationLeft.setVisibility(View.GONE);
                m_ivNavigationRight.setVisibility(View.VISIBLE);
                m_tv_button_left.setTextColor(Color.parseColor("#ffffff"));
                m_tv_button_right.setTextColor(getResources().getColor(R.color.common_botton_bar_blue));
                contentTwo = new SubjectPracticeView(context, "two");
                m_llContent.removeAllViews();
                m_llContent.addView(contentTwo);


            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound field references once the fragment's view is destroyed, so the tab
        // handlers must not run after this.
        ButterKnife.unbind(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super returns the view BaseFragment stored from createView, so this binds the fields to
        // that same view.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);
        return view;
    }
}
