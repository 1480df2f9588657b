// Stand-in for easeui's notifier: logs and counts new-message notices (there is no notification UI).
package com.easemob.easeui.model;

import android.util.Log;

import com.easemob.chat.EMMessage;

public class EaseNotifier {

    private int newMsgCount;

    public synchronized void onNewMsg(EMMessage message) {
        newMsgCount++;
        Log.d("EaseNotifier", "new message from " + message.getFrom() + ": " + message.getText());
    }

    public synchronized int getNewMsgCount() {
        return newMsgCount;
    }
}
