// Stand-in for easeui's notifier: logs new-message notices (there is no notification UI).
package com.easemob.easeui.model;

import android.util.Log;

import com.easemob.chat.EMMessage;

public class EaseNotifier {

    public void onNewMsg(EMMessage message) {
        Log.d("EaseNotifier", "new message from " + message.getFrom() + ": " + message.getText());
    }
}
