/*
 * Hosts the app's five bottom tabs (home, news, traffic, move car, test) in one container and
 * swaps them by hiding and showing fragments, so each tab keeps its state once created. onCreate
 * builds the views and the home fragment, binds tab and home-page button listeners, and loads the
 * user session. It then opens the move-car tab when the launch intent carries a "JPush" extra.
 * Every show…Page method recolors the labels and icons before calling switchFragment, which tracks
 * the visible fragment in currentFragment. Two broadcast receivers refresh test statistics or the
 * move-car list, and onActivityResult routes chosen province or city strings to the traffic and
 * move-car fragments.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bu.shanxigonganjiaotong.Application.MyApplication;
import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.UserSession;
import com.bu.shanxigonganjiaotong.fragments.CarDrivingTestNewFragment;
import com.bu.shanxigonganjiaotong.fragments.MainFragment;
import com.bu.shanxigonganjiaotong.fragments.MoveCarFragment;
import com.bu.shanxigonganjiaotong.fragments.NewsFragment;
import com.bu.shanxigonganjiaotong.fragments.TrafficFragment;
import com.bu.shanxigonganjiaotong.utils.AppUtils;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

public class MainActivity extends BaseActivity implements View.OnClickListener, MoveCarFragment.MoveClickListener {


    /**
     * Only its id is used afterwards: R.id.llAdvertiseBoard is the container every tab fragment is
     * placed into.
     */
    private LinearLayout advertiseBoard;//中间轮播图布局
    private LinearLayout mainButton;//首页按钮
    private LinearLayout newButton;//新闻按钮
    private LinearLayout trafficButton;//路况按钮
    private LinearLayout moveCarButton;//移车按钮
    private LinearLayout testButton;//车管按钮
    private TextView mainLabel;
    private TextView newLabel;
    private TextView trafficLabel;
    private TextView moveCarLabel;
    private TextView testLabel;
    private ImageView mainIcon;
    private ImageView newIcon;
    private ImageView trafficIcon;
    private ImageView moveCarIcon;
    private ImageView testIcon;
    private MainFragment mainFragment;
    NewsFragment newsFragment;
    TrafficFragment trafficFragment;
    public MoveCarFragment moveCarFragment;
    /**
     * The fragment now on screen; switchFragment hides this one before showing the next, so it
     * must always match what is visible.
     */
    private Fragment currentFragment;
    private CarDrivingTestNewFragment carDrivingTestFragment;
    private MyBroadCastReceiver refreshDataReceiver;
    /**
     * Only checked against null; its content is never read.
     */
    private String pushExtra; //极光推送的参数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MyApplication.getInstance().addActivity(this);
        initViews();
        bindListeners();
        // The session is loaded before the push check because showMoveCarPage reads isLogin to
        // choose between the tab and the login screen.
        UserSession.getInstance().load();
        pushExtra = getIntent().getStringExtra("JPush");
        // Opening from a push goes straight to the move-car tab, or to login if no one is signed
        // in.
        if (pushExtra != null) {
            showMoveCarPage();
        }
        // 设置contactlist
        EMChatManager.getInstance().getChatOptions().setUseRoster(true);
        // 调试时建议设置debugMode
        EMChat.getInstance().setDebugMode(false);
        // Screen size is stored under the keys "width" and "height" through AppUtils so other code
        // can read it without a Display.
        Display display = getWindowManager().getDefaultDisplay();
        AppUtils.saveInt("width", display.getWidth());
        AppUtils.saveInt("height", display.getHeight());
        Log.e("lt", "width" + display.getWidth());
        Log.e("lt", "height" + display.getHeight());

        // The null guard keeps this receiver registered once; onDestroy unregisters it together
        // with refreshDataReceiver.
        if (refreshMoveCarReceiver == null) {
            refreshMoveCarReceiver = new RefreshMoveCarReceiver();
            IntentFilter filter = new IntentFilter(AppConfig.MOVE_CAR_ACTION);
            registerReceiver(refreshMoveCarReceiver, filter);
        }
    }


    private void bindListeners() {
        mainButton.setOnClickListener(this);
        newButton.setOnClickListener(this);
        trafficButton.setOnClickListener(this);
        moveCarButton.setOnClickListener(this);
        testButton.setOnClickListener(this);
        // Buttons inside the home fragment reuse the bottom-bar navigation methods. mainFragment
        // is created in initViews, so bindListeners must run after it or this line dereferences
        // null.
        mainFragment.setButtonClickListener(new MainFragment.MainFragmentListener() {
            @Override
            public void onButtonClick(MainFragment.ButtonClick click) {
                switch (click) {
                    case eTraffic:
                        showTrafficPage();
                        break;
                    case eMoveCar:
                        showMoveCarPage();
                        break;
                    case eTest:
                        showTestPage();
                        break;
                    case eNews:
                        showNewsPage();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Registers the "REFRESHDATA" receiver, looks up the tab views and commits the home fragment
     * as the first visible page. moveCarFragment is created here but only joins the container on
     * its first switchFragment call.
     */
    protected void initViews() {
        if (refreshDataReceiver == null) {
            refreshDataReceiver = new MyBroadCastReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("REFRESHDATA");
        registerReceiver(refreshDataReceiver, filter);



        advertiseBoard = (LinearLayout) findViewById(R.id.llAdvertiseBoard);
        mainButton = (LinearLayout) findViewById(R.id.ll_main_btn);
        newButton = (LinearLayout) findViewById(R.id.ll_new_btn);
        trafficButton = (LinearLayout) findViewById(R.id.ll_traffic_btn);
        moveCarButton = (LinearLayout) findViewById(R.id.ll_move_car_btn);
        testButton = (LinearLayout) findViewById(R.id.ll_test_btn);
        mainLabel = (TextView) findViewById(R.id.tv_main);
        newLabel = (TextView) findViewById(R.id.tv_new);
        trafficLabel = (TextView) findViewById(R.id.tv_traffic);
        moveCarLabel = (TextView) findViewById(R.id.tv_move_car);
        testLabel = (TextView) findViewById(R.id.tv_test);
        mainIcon = (ImageView) findViewById(R.id.iv_main);
        newIcon = (ImageView) findViewById(R.id.iv_new);
        trafficIcon = (ImageView) findViewById(R.id.iv_traffic);
        moveCarIcon = (ImageView) findViewById(R.id.iv_move_car);
        testIcon = (ImageView) findViewById(R.id.iv_test);

        //创建FragmentManager对象
        FragmentManager fm = getSupportFragmentManager();
        //创建FragmentTransaction对象
        FragmentTransaction ft = fm.beginTransaction();
        if (mainFragment == null) {
            mainFragment = new MainFragment();

        }
        if (moveCarFragment == null) {
            moveCarFragment = new MoveCarFragment();
        }
        // The listener is set before the fragment is ever shown, so a moveToMain click from it
        // always reaches onMoveClick.
        moveCarFragment.setMoveClickListener(this);
        // replace is used only for this first fragment; every later tab is added or shown on top
        // of it and the current one hidden.
        ft.replace(R.id.llAdvertiseBoard, mainFragment).commit();
        currentFragment = mainFragment;
        mainLabel.setTextColor(getResources().getColor(R.color.color_blue_32));
        mainIcon.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_main_btn:
                showMainPage();
                break;
            case R.id.ll_new_btn:
                showNewsPage();
                break;
            case R.id.ll_traffic_btn:
                showTrafficPage();
                break;
            case R.id.ll_move_car_btn:
                showMoveCarPage();
                break;
            case R.id.ll_test_btn:
                showTestPage();
                break;
            default:
                break;
        }
    }

    /**
     * The test fragment is created lazily on first visit and then reused, so its state survives
     * tab changes.
     */
    private void showTestPage() {
        mainLabel.setTextColor(getResources().getColor(R.color.color_54));
        newLabel.setTextColor(getResources().getColor(R.color.color_54));
        trafficLabel.setTextColor(getResources().getColor(R.color.color_54));
        testLabel.setTextColor(getResources().getColor(R.color.color_blue_32));
        moveCarLabel.setTextColor(getResources().getColor(R.color.color_54));
        mainIcon.setSelected(false);
        newIcon.setSelected(false);
        trafficIcon.setSelected(false);
        moveCarIcon.setSelected(false);
        testIcon.setSelected(true);
        if (carDrivingTestFragment == null) {
            carDrivingTestFragment = new CarDrivingTestNewFragment();

        }
        switchFragment(carDrivingTestFragment);
    }

    /**
     * Without a login, the tabs stay as they are and LoginActivity starts with request code 13;
     * the page is shown once the result comes back.
     */
    public void showMoveCarPage() {
        if (UserSession.getInstance().isLogin) {
            mainLabel.setTextColor(getResources().getColor(R.color.color_54));
            newLabel.setTextColor(getResources().getColor(R.color.color_54));
            trafficLabel.setTextColor(getResources().getColor(R.color.color_54));
            testLabel.setTextColor(getResources().getColor(R.color.color_54));
            moveCarLabel.setTextColor(getResources().getColor(R.color.color_blue_32));
            mainIcon.setSelected(false);
            newIcon.setSelected(false);
            trafficIcon.setSelected(false);
            moveCarIcon.setSelected(true);
            testIcon.setSelected(false);

            switchFragment(moveCarFragment);
        } else {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivityForResult(loginIntent, 13);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The check is on resultCode, so the move-car page opens again only when the returning
        // activity sets result code 13, whatever the request code was.
        if (resultCode == 13) {
            showMoveCarPage();
        }
        // Picker results carry "ProvincdOrCity", and the request code (8 to 12) picks the field to
        // fill. Appending "" turns a missing extra into the text "null".
        if (data != null) {
            String provincdOrCity = data.getStringExtra("ProvincdOrCity");
            switch (requestCode) {
                case 8:
                    // trafficFragment exists only after the traffic tab has been opened once, so
                    // request code 8 relies on that having happened.
                    trafficFragment.trafficView.setCityName(provincdOrCity + "");
                    break;
                case 9:
                    moveCarFragment.setBindProvince(provincdOrCity + "");
                    break;
                case 10:
                    moveCarFragment.setBindCity(provincdOrCity + "");
                    break;
                case 11:
                    moveCarFragment.setMovePlateProvince(provincdOrCity + "");
                    break;
                case 12:
                    moveCarFragment.setMovePlateCity(provincdOrCity + "");
                    break;
                default:
                    break;
            }
        }
    }

    private void showTrafficPage() {
        mainLabel.setTextColor(getResources().getColor(R.color.color_54));
        newLabel.setTextColor(getResources().getColor(R.color.color_54));
        trafficLabel.setTextColor(getResources().getColor(R.color.color_blue_32));
        testLabel.setTextColor(getResources().getColor(R.color.color_54));
        moveCarLabel.setTextColor(getResources().getColor(R.color.color_54));
        mainIcon.setSelected(false);
        newIcon.setSelected(false);
        trafficIcon.setSelected(true);
        moveCarIcon.setSelected(false);
        testIcon.setSelected(false);
        if (trafficFragment == null) {
            trafficFragment = new TrafficFragment();

        }
        switchFragment(trafficFragment);
    }

    private void showNewsPage() {
        mainLabel.setTextColor(getResources().getColor(R.color.color_54));
        newLabel.setTextColor(getResources().getColor(R.color.color_blue_32));
        trafficLabel.setTextColor(getResources().getColor(R.color.color_54));
        testLabel.setTextColor(getResources().getColor(R.color.color_54));
        moveCarLabel.setTextColor(getResources().getColor(R.color.color_54));
        mainIcon.setSelected(false);
        newIcon.setSelected(true);
        trafficIcon.setSelected(false);
        moveCarIcon.setSelected(false);
        testIcon.setSelected(false);
        if (newsFragment == null) {
            newsFragment = new NewsFragment();

        }
        switchFragment(newsFragment);
    }

    private void showMainPage() {
        mainLabel.setTextColor(getResources().getColor(R.color.color_blue_32));
        newLabel.setTextColor(getResources().getColor(R.color.color_54));
        trafficLabel.setTextColor(getResources().getColor(R.color.color_54));
        testLabel.setTextColor(getResources().getColor(R.color.color_54));
        moveCarLabel.setTextColor(getResources().getColor(R.color.color_54));
        mainIcon.setSelected(true);
        newIcon.setSelected(false);
        trafficIcon.setSelected(false);
        moveCarIcon.setSelected(false);
        testIcon.setSelected(false);

        switchFragment(mainFragment);
    }

    /**
     * Hides the current fragment, then adds the target to the container on its first use or shows
     * it if it is already added. Example: home to news the first time hides home and adds news.
     * News back to home hides news and shows home. Passing the current fragment does nothing.
     */
    public void switchFragment(Fragment targetFragment) {

        if (currentFragment == null) {
            // A blank placeholder gives hide() a non-null argument when nothing has been recorded
            // as current yet.
            currentFragment = new Fragment();
        }

        if (currentFragment != targetFragment) {

            if (!targetFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().hide(currentFragment)
                        .add(R.id.llAdvertiseBoard, targetFragment).commit();
            } else {
                getSupportFragmentManager().beginTransaction().hide(currentFragment)
                        .show(targetFragment).commit();
            }
            currentFragment = targetFragment;
        }
    }

    @Override
    public void onMoveClick(MoveCarFragment.MoveClick click) {
        switch (click) {
            case moveToMain:
                // Returns to home only while the move-car tab is the visible one, so a click from
                // a hidden move-car fragment is ignored.
                if (!moveCarFragment.isHidden()) {
                    showMainPage();
                }
                break;
            default:
                break;

        }
    }

    public class MyBroadCastReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            // The default 10 matches no case, so a broadcast without "num" changes nothing. A 1
            // refreshes contentOne and a 2 refreshes contentTwo. Both need carDrivingTestFragment
            // to have been created by opening the test tab.
            int num = intent.getIntExtra("num", 10);
            if (intent.getAction().equals("REFRESHDATA")) {
                switch (num) {
                    case 1:
                        carDrivingTestFragment.contentOne.refreshStatistics();
                        break;
                    case 2:
                        carDrivingTestFragment.contentTwo.refreshStatistics();
                        break;
                    default:
                        break;
                }
            }

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    public class RefreshMoveCarReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("lt", "收到移车的广播");
            if (moveCarFragment != null) {
                // Reloads the move-car list, passing 0, whenever AppConfig.MOVE_CAR_ACTION is
                // broadcast. The null check skips this if the fragment has not been built.
                moveCarFragment.loadMoveCarList(0);
                Log.e("lt", "initListData()");
            }
        }
    }

    private RefreshMoveCarReceiver refreshMoveCarReceiver;

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers are unregistered here because both were registered during onCreate.
        unregisterReceiver(refreshMoveCarReceiver);
        unregisterReceiver(refreshDataReceiver);
    }

    /**
     * Starting at 0 makes the first back press always show the hint instead of exiting.
     */
    private long lastBackPressTime = 0l;

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. Example: a press at t shows the toast; one at t+1500
        // finishes the activity, while one at t+2500 shows the toast again and restarts the
        // window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(this, "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }
}
