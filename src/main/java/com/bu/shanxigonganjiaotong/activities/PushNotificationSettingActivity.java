/*
 * Shows and changes whether push notifications are on for the session user. loadPushStatus asks
 * the server through PushRequest. When a non-empty list comes back, it sets the switch from the
 * first entry's pushStatus, where "0" means on. Toggling the switch sends the new state through
 * UpdatePush, "0" for on and "1" for off, and a reply of "0" shows a toast that matches the
 * switch.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.bu.shanxigonganjiaotong.Application.MyApplication;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.UserSession;
import com.bu.shanxigonganjiaotong.beans.MessageInformData;
import com.bu.shanxigonganjiaotong.request.BeanRequest;
import com.bu.shanxigonganjiaotong.request.PushRequest;
import com.bu.shanxigonganjiaotong.request.StringRequest;
import com.bu.shanxigonganjiaotong.request.UpdatePush;
import com.bu.shanxigonganjiaotong.utils.AppUtils;
import com.bu.shanxigonganjiaotong.utils.TitleBar;
import com.bu.shanxigonganjiaotong.views.SwitchButton;

import java.util.ArrayList;

public class PushNotificationSettingActivity extends BaseActivity {
    private SwitchButton switchButton;
    /**
     * Loaded entries are appended and never cleared; only the first one sets the switch.
     */
    private ArrayList<MessageInformData> messageList = new ArrayList<MessageInformData>();
    /**
     * Kept in a field so loadPushStatus can detach it while applying the loaded state and then
     * attach it again.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        hideKeyboard();
        contentView=View.inflate(PushNotificationSettingActivity.this, R.layout.activity_push_notification_setting,null);
        setContentView(contentView);
        initViews();
    }


    private void initViews() {
        titleBar=new TitleBar(this, contentView);
        titleBar.setTitleBar(View.VISIBLE, "推送设置", View.GONE);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setBackButtonListener(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        switchButton=(SwitchButton)contentView.findViewById(R.id.s_switch);

        // checkedListener must be assigned before onDataLoaded runs, because that callback
        // reattaches whatever the field holds at that moment.
        loadPushStatus();
        checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UpdatePush updatePush=new UpdatePush();
                if (isChecked){
                    // The codes sent here mirror how pushStatus is read when loading: checked is
                    // sent as "0", unchecked as "1".
                    updatePush.updatePush(UserSession.getInstance().userInfo.uid,UserSession.getInstance().userInfo.token,"0");
                }else {
                    updatePush.updatePush(UserSession.getInstance().userInfo.uid,UserSession.getInstance().userInfo.token,"1");
                }
                updatePush.setListener(new StringRequest.StatusListener() {
                    @Override
                    public boolean onStatusOk(String data) {
                        // The toast text follows the switch's state when the reply arrives, not
                        // the code that was sent. A reply other than "0", or an error, shows
                        // nothing and leaves the switch where the user put it.
                        if (data.equals("0") &&switchButton.isChecked()){
                            AppUtils.showToast("开启成功");
                        }else if (data.equals("0") &&!switchButton.isChecked()){
                            AppUtils.showToast("关闭成功");
                        }
                        return false;
                    }

                    @Override
                    public void onStatusError(String msg) {

                    }
                });
            }
        };
        switchButton.setOnCheckedChangeListener(checkedListener);
    }

    private void loadPushStatus() {
        PushRequest pushRequest=new PushRequest();
        pushRequest.fetchPush(UserSession.getInstance().userInfo.uid,UserSession.getInstance().userInfo.token);
        pushRequest.setListener(new BeanRequest.ResponseListener<MessageInformData>() {
            @Override
            public void onDataStatus(ArrayList<MessageInformData> list, String msg) {

            }
            @Override
            public void onDataLoaded(ArrayList<MessageInformData> list) {
                // A null or empty list leaves the switch at its layout default.
                if (list != null && list.size() != 0) {
                    messageList.addAll(list);
                    // The stored state is only shown, not posted back: the listener is off meanwhile.
                    switchButton.setOnCheckedChangeListener(null);
                    if (messageList.size()!=0){
                        if (messageList.get(0).pushStatus.equals("0")){
                            switchButton.setChecked(true);
                        }else {
                            switchButton.setChecked(false);
                        }
                    }
                    switchButton.setOnCheckedChangeListener(checkedListener);
                }
            }
        });
    }
}
