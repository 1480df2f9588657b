/*
 * Base activity that turns a "Notif_Login_Status_Changed" broadcast into a call to
 * onLoginStateChanged, and counts started screens to judge whether the app is in the foreground.
 * onCreate registers the receivers and creates the handler. The receiver posts msgLoginStatus to
 * the handler, which calls the overridable hook from the main thread's message queue. onDestroy
 * unregisters both receivers. The static startedCount rises in onStart and falls in onStop, so
 * isForeground turns false only when the last started screen stops.
 */
package com.bu.shanxigonganjiaotong.STCUtilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

/**
 * 所有FragmentAcitvity的基类，主要用于触发登录标识改变事件
 *
 */
public class BUBaseFragmentAcitvity extends FragmentActivity {
    // 登录状态改变事件实现相关代码
    // 注册登录状态改变事件广播接受
    LoginStatusReceiver loginStatusReceiver;
    // 消息处理器
    MessageHandler messageHandler;
    // 定义消息常量
    int msgLoginStatus = 10001;
    int msgRefresh = 10002;
    int msgReserved = 10003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注册登录状态改变事件广播接受者并设置优先级
        loginStatusReceiver = new LoginStatusReceiver();
        IntentFilter filter = new IntentFilter();
        // 设置优先级（实际权限由系统决定）
        filter.setPriority(1000);
        // The action string must match the one LoginStatusReceiver.onReceive compares against, or
        // no message is posted.
        filter.addAction("Notif_Login_Status_Changed"); // 过滤器附加行为
        registerReceiver(loginStatusReceiver, filter);

        loginReceiver = new LoginReceiver();
        IntentFilter loginFilter = new IntentFilter();
        // 设置优先级（实际权限由系统决定）
        loginFilter.setPriority(1000);
        registerReceiver(loginReceiver, loginFilter);

        // 初始化消息处理器
        messageHandler = new MessageHandler();

    }

    LoginReceiver loginReceiver;

    public class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }

    }

    /**
     * 登录状态改变事件回调函数
     */
    public void onLoginStateChanged() {
    }

    // 用户登录状态变更广播接受者
    public class LoginStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("Notif_Login_Status_Changed")) {
                // Posts a message instead of calling the hook directly, so onLoginStateChanged
                // runs from the handler's queue.
                messageHandler.sendEmptyMessage(msgLoginStatus);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in onCreate; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        unregisterReceiver(loginStatusReceiver);
        unregisterReceiver(loginReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // 通过统计已启动的界面数量判断程序是否处于前台

    private static int startedCount = 0;
    /**
     * The static count and flag are shared by every screen extending this class. For example, A
     * starts (1), then B starts (2), then A stops (1): the app is still in the foreground. When B
     * stops (0), isForeground becomes false.
     */
    public static boolean isForeground = true;

    @Override
    protected void onStart() {
        super.onStart();
        startedCount++;
        if (!isForeground) {
            isForeground = true;
        }
        Log.i("---", "Main onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        startedCount--;
        if (startedCount == 0) {
            isForeground = false;
        }
        Log.i("---", "Main onStop");
    }

    /**
     * 消息处理器（接受登录状态改变通知并处理）
     */
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // 判断是否是登录状态改变消息并作相应处理
            if (msg.what == msgLoginStatus) {
                // Only msgLoginStatus leads to any action; the base hook does nothing unless a
                // subclass overrides it.
                onLoginStateChanged();
            } else if (msg.what == msgRefresh) {

            } else if (msg.what == msgReserved) {
            }

        }
    }

}
