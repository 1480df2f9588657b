/*
 * Driving-test menu screen: createView inflates the layout, configures the title bar and wires six
 * image buttons to this fragment as their click listener. onClick maps four of them to an activity
 * plus a "testTag" extra: the first two open SimulatePracticeTestActivity with tags "1" and "2",
 * and the next two open RandomPracticeActivity with the same two tags.
 */
package com.bu.shanxigonganjiaotong.fragments;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.activities.RandomPracticeActivity;
import com.bu.shanxigonganjiaotong.activities.SimulatePracticeTestActivity;
import com.bu.shanxigonganjiaotong.utils.TitleBar;

public class CarDrivingTestFragment extends BaseFragment implements View.OnClickListener {

    private View contentView;
    private TitleBar titleBar;
    ImageView ivTestOne;
    ImageView ivTestTwo;
    ImageView ivTestThree;
    ImageView ivTestFour;
    ImageView ivTestCollect;
    ImageView ivTestWrong;
    TextView tvTestCollect;
    TextView tvTestWrong;

    @Override
    public View createView() {

        contentView = View.inflate(context, R.layout.fragment_car_driving_text, null);
        titleBar = new TitleBar(context,contentView);
        titleBar.setTitleBar(View.GONE,"驾考模拟",View.VISIBLE);
        titleBar.setRightImage(R.mipmap.pic_person);
        titleBar.setVisibility(View.VISIBLE);
        // The handler registered here writes a log line and starts nothing.
        titleBar.setNextButtonListener(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("----","dsaf");
            }
        });
        // Each image id must exist in fragment_car_driving_text, otherwise findViewById returns
        // null and the setOnClickListener calls below throw a NullPointerException.
        ivTestOne= (ImageView) contentView.findViewById(R.id.iv_test_one);
        ivTestTwo= (ImageView) contentView.findViewById(R.id.iv_test_two);
        ivTestThree= (ImageView) contentView.findViewById(R.id.iv_test_three);
        ivTestFour = (ImageView) contentView.findViewById(R.id.iv_test_four);
        ivTestCollect= (ImageView) contentView.findViewById(R.id.iv_test_collect);
        ivTestWrong= (ImageView) contentView.findViewById(R.id.iv_test_wrong);
        tvTestCollect= (TextView) contentView.findViewById(R.id.tv_test_collect);
        tvTestWrong= (TextView) contentView.findViewById(R.id.tv_test_wrong);

        // All six images share this fragment as listener, so onClick has to tell them apart by
        // view id.
        ivTestOne.setOnClickListener(this);
        ivTestTwo.setOnClickListener(this);
        ivTestThree.setOnClickListener(this);
        ivTestFour.setOnClickListener(this);
        ivTestCollect.setOnClickListener(this);
        ivTestWrong.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // intent is assigned anew in each case, so each branch builds its own Intent before
        // starting it from the host context.
        Intent intent;
        switch (v.getId())
        {
            case R.id.iv_test_one:
                intent = new Intent(context, SimulatePracticeTestActivity.class);
                // The tag is passed as a String, not an int, so the receiving side has to read it
                // with getStringExtra to get "1" or "2".
                intent.putExtra("testTag","1");
                context.startActivity(intent);
                break;
            case R.id.iv_test_two:
                intent = new Intent(context, SimulatePracticeTestActivity.class);
                intent.putExtra("testTag","2");
                context.startActivity(intent);
                break;
            case R.id.iv_test_three:
                intent = new Intent(context, RandomPracticeActivity.class);
                intent.putExtra("testTag","1");
                context.startActivity(intent);
                break;
            case R.id.iv_test_four:
                intent = new Intent(context, RandomPracticeActivity.class);
                intent.putExtra("testTag","2");
                context.startActivity(intent);
                break;
        }
    }
}
