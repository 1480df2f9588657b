/*
 * Hosts an EaseChatFragment between two users described by intent extras, and polls the move-car
 * ticket state every five seconds, finishing once the first returned entry's lableSolve is "2".
 * PollTask runs on the Timer's own thread and calls loadMoveCarState with ticketId, uid and token
 * read in onCreate. onDestroy broadcasts ACTION_CHAT_FINISHED, stops the timer and clears the
 * static instance.
 */
package com.bu.shanxigonganjiaotong.activities;

import android.content.Intent;
import android.os.Bundle;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.Application.MyApplication;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.beans.MoveCarStateData;
import com.bu.shanxigonganjiaotong.request.BeanRequest;
import com.bu.shanxigonganjiaotong.request.MoveCarStateRequest;
import com.easemob.easeui.ui.EaseBaseActivity;
import com.easemob.easeui.ui.EaseChatFragment;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述：车车聊天activity
 */
public class ChatActivity extends EaseBaseActivity {
    private EaseChatFragment chatFragment;
    String userId;
    private String firstUserId;
    private String firstUserName;
    private String firstUserAvatar;
    private String secondUserId;
    private String secondUserName;
    private String secondUserAvatar;
    private String ticketId;
    private String uid;
    private String token;
    /**
     * A TimerTask can be scheduled only once, so each activity creates its own timer and task.
     */
    Timer pollTimer = new Timer();
    PollTask pollTask = new PollTask();
    /**
     * Set in onCreate and cleared in onDestroy by the screen it holds, so it is non-null while a
     * chat screen exists.
     */
    public static ChatActivity instance;
    private ArrayList<MoveCarStateData> moveCarStates = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        MyApplication.getInstance().addActivity(this);
        instance = this;


        userId = getIntent().getExtras().getString("userId");
        firstUserName = getIntent().getExtras().getString("userName1");
        secondUserName = getIntent().getExtras().getString("userName2");
        firstUserId = getIntent().getExtras().getString("userId1");
        secondUserId = getIntent().getExtras().getString("userId2");
        firstUserAvatar = getIntent().getExtras().getString("userAvatar1");
        secondUserAvatar = getIntent().getExtras().getString("userAvatar2");
        ticketId = getIntent().getExtras().getString("ticketId");
        uid = getIntent().getExtras().getString("uid");
        token = getIntent().getExtras().getString("token");


        chatFragment = new EaseChatFragment();

        // The whole extras bundle, including uid and token, is passed on as the fragment's
        // arguments.
        chatFragment.setArguments(getIntent().getExtras());

        chatFragment.SetUser(firstUserId, firstUserName, firstUserAvatar, secondUserId, secondUserName, secondUserAvatar);

        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
        // The timer first fires at delay 0 and then every 5000 ms. The direct run() below issues
        // one more request right away on the main thread.
        pollTimer.schedule(pollTask, 0, 5000);
        pollTask.run();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sent on every destroy, including finishes triggered by the poll or by onNewIntent
        // switching users.
        sendBroadcast(new Intent(AppConfig.ACTION_CHAT_FINISHED));
        pollTimer.cancel();
        pollTask.cancel();
        // When a newer ChatActivity has already replaced instance, the older screen's destroy
        // leaves it untouched.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // make sure only one chat activity is opened
        String username = intent.getStringExtra("userId");
        // The same userId keeps this screen. A different one finishes it and starts a fresh
        // activity with the new intent.
        if (userId.equals(username))
            super.onNewIntent(intent);
        else {
            finish();
            startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {
        // The fragment decides what back does, so the activity is not closed directly here.
        chatFragment.onBackPressed();
    }


    public class PollTask extends TimerTask {
        @Override
        public void run() {
            loadMoveCarState(ticketId, uid, token);
        }
    }

    /**
     * 方法描述：判断挪车单状态是否更改接口实现方法
     */
    private void loadMoveCarState(String ticketId, String uid, String token) {
        MoveCarStateRequest moveCarStateRequest = new MoveCarStateRequest();
        moveCarStateRequest.fetchMoveCarState(ticketId, uid, token);
        moveCarStateRequest.setListener(new BeanRequest.ResponseListener() {
            @Override
            public void onDataLoaded(ArrayList arrayList) {
                // Null or empty responses are ignored. Otherwise the stored list is replaced, and
                // only the first entry's lableSolve is checked.
                if (arrayList != null && arrayList.size() > 0) {
                    if (moveCarStates.size() != 0)
                        moveCarStates.clear();
                    moveCarStates.addAll(arrayList);
                    if (moveCarStates.get(0).lableSolve.equals("2")) {
                        finish();
                    }
                }
            }

            @Override
            public void onDataStatus(ArrayList arrayList, String status) {

            }
        });
    }

}
