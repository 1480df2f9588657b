/*
 * Handles push broadcasts from the JPush SDK. Each broadcast that carries an extras JSON string is
 * parsed first. A non-empty plateNumber starts a move-car alert: it saves the sender's details,
 * sends the app's move-car broadcast, shows a dimming overlay with a popup, plays a sound on the
 * ring stream and vibrates. The same call then branches on the intent action; most branches only
 * log, but an opened notification is dismissed and opens either the quiz screen or the main
 * screen. The popup's Chat and Cancel actions report the ticket and close both windows.
 */
package com.bu.shanxigonganjiaotong.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.UserSession;
import com.bu.shanxigonganjiaotong.activities.ChatActivity;
import com.bu.shanxigonganjiaotong.activities.MainActivity;
import com.bu.shanxigonganjiaotong.activities.QuizActivity;
import com.bu.shanxigonganjiaotong.beans.MoveCarInfoData;
import com.bu.shanxigonganjiaotong.request.UpdateRespon;
import com.bu.shanxigonganjiaotong.views.MoveCarPopup;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {

    /**
     * Filled by parseCarInfo and read later by the popup and its listener.
     */
    private MoveCarInfoData carInfo;
    /**
     * Kept in a field so the popup listener can remove both windows it added.
     */
    private WindowManager windowManager;
    // 从消息中获取的车牌号和订单id
    private String plateNumber;
    private String ticketId;

    /**
     * Saved from onReceive for the helper methods; each onReceive call overwrites it.
     */
    private Context context;


    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        this.context = context;
        Log.d("JPush", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));
        Log.d("JPush", "json" + bundle.getString(JPushInterface.EXTRA_EXTRA));
        // When the extras JSON is absent, nothing below runs, including the action branches.
        String json = bundle.getString(JPushInterface.EXTRA_EXTRA);
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // getString throws JSONException when a key is missing, which skips the alert.
                // plateNumber is read before ticketId, so a message without ticketId still sets
                // plateNumber here.
                plateNumber = jsonObject.getString("plateNumber");
                ticketId = jsonObject.getString("ticketId");

                // 如果获取到车牌号那么进行弹框
                if (plateNumber != null && !plateNumber.equals("")) {

                    // 解析获取到的消息信息，保存在数据实体中
                    parseCarInfo(json);

                    // send the Broadcast
                    // The move-car broadcast goes out before the overlay, sound and vibration
                    // start.
                    this.context.sendBroadcast(new Intent(AppConfig.MOVE_CAR_ACTION));
                    showFloatingWindow();
                    // 移车音乐提醒
                    playMoveCarMusic();
                    // 移车震动提醒
                    Vibrator vibrator = (Vibrator) this.context.getSystemService(
                            Context.VIBRATOR_SERVICE);
                    // Runs the vibrator for 1000 ms.
                    vibrator.vibrate(1000);
                } else {
                    // An empty plateNumber gives no alert here; the notification-opened branch
                    // below opens QuizActivity for this case.
                    Log.e("lt", "回答问题");

                }
            } catch (JSONException e) {
                // A parse failure is only printed, and control falls through to the action
                // branches.
                e.printStackTrace();
            }

            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                Log.d("JPush", "[MyReceiver] 接收Registration Id : " + regId);

            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                Log.d("JPush", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                Log.d("JPush", "[MyReceiver] 接收到推送下来的通知");
                int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                Log.d("JPush", "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                Log.d("JPush", "[MyReceiver] 用户点击打开了通知");
                int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                NotificationManager nm = (NotificationManager) this.context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // Cancels the tapped notification using the id carried in the extras.
                nm.cancel(notifactionId);


                if (ticketId != null) {
                }

                //打开自定义的Activity
                if(plateNumber != null && plateNumber.equals("")){
                    Intent i = new Intent(context, QuizActivity.class);
                    // The flags are added, not OR-ed; for two distinct single-bit flags the sum
                    // equals the OR. NEW_TASK is required because a receiver's context is not an
                    // activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            + Intent.FLAG_ACTIVITY_CLEAR_TOP);
                     context.startActivity(i);
                }else{
                    startMainActivity(context, bundle);
                }

            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                Log.d("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                Log.w("JPush", "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                Log.d("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        }
    }

    // 移车提示音乐
    private void playMoveCarMusic() {
        // Plays the bundled mp3 from assets on the ring stream. The player releases itself when
        // playback ends, or at once if setup throws. The asset descriptor is closed after start,
        // which MediaPlayer allows once setDataSource has returned.
        AssetFileDescriptor afd = null;
        try {
            afd = context.getAssets().openFd("move_car_music.mp3");
        } catch (IOException e) {
            e.printStackTrace();
        }
        final MediaPlayer mediaPlayer = new MediaPlayer();
        // The stream type is set before prepare, since it must be chosen before the player is
        // prepared.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        try {
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // 播放完毕释放播放器
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
        }
        try {
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 将所有的 intent extra 数据拼成字符串
    private static String bundleToString(Bundle bundle) {
        // Builds one line per extra, each starting with a newline. The notification id is read as
        // an int and the connection flag as a boolean so their values print; every other key is
        // read as a string. An empty bundle gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private void startMainActivity(Context context, Bundle bundle) {
        // The custom message is read only for logging. The MainActivity intent carries only a
        // fixed "JPush" marker extra.
        String strExtraJson = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        Log.e("-----dlt", "strExtraJson = " + strExtraJson);
        Intent mainAivityIntent = new Intent(context, MainActivity.class);
        mainAivityIntent.putExtra("JPush", "JPush");
        mainAivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                + Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(mainAivityIntent);
    }

    public void parseCarInfo(String json) {
        // carInfo is replaced before parsing, so a failure leaves a fresh object holding only the
        // fields read before the first missing key. For example, JSON without headImage leaves
        // headImage, starCount and ticketId at their defaults. starCount is read as a double and
        // narrowed to float.
        carInfo = new MoveCarInfoData();
        try {
            JSONObject jsonObject = new JSONObject(json);
            carInfo.phone = jsonObject.getString("phone");
            carInfo.plateNumber = jsonObject.getString("plateNumber");
            carInfo.nickName = jsonObject.getString("nickName");
            carInfo.headImage = jsonObject.getString("headImage");
            carInfo.starCount = (float) jsonObject.getDouble("starCount");
            carInfo.ticketId = jsonObject.getString("ticketId");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showFloatingWindow() {
        // Fetched through the application context and stored so the popup listener can remove both
        // windows.
        windowManager = (WindowManager) this.context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams overlayParams = new WindowManager.LayoutParams();
        // Both windows use TYPE_TOAST. This first one is an empty full-screen TextView at 0.7
        // alpha, added before the popup.
        overlayParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        overlayParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        overlayParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        overlayParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        overlayParams.alpha = 0.7f;

        final TextView overlayView = new TextView(this.context);
        windowManager.addView(overlayView, overlayParams);

        //------------------------------------------

        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        wmParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        final MoveCarPopup popup = new MoveCarPopup(this.context);
        if (carInfo != null) {
            popup.setData(carInfo);
        }

        windowManager.addView(popup, wmParams);
        popup.setActionListener(new MoveCarPopup.ActionListener() {
            @Override
            public void onAction(String type) {
                // Only Chat and Cancel close the windows, and any other type leaves both on
                // screen. Each reports the ticket through handleTicket before removing the overlay
                // and then the popup.
                if (type.equals("Chat")) {
                    handleTicket(carInfo.ticketId);
                    windowManager.removeView(overlayView);
                    windowManager.removeView(popup);

                    // The chat intent pairs the sender, taken from carInfo under index 1, with the
                    // signed-in user from UserSession under index 2, for ids, names and avatars.
                    // Each avatar URL is AppConfig.IMAGE_URL followed by the stored image path.
                    Intent chatIntent = new Intent(context, ChatActivity.class).putExtra("userId", carInfo.phone);
                    chatIntent.putExtra("userName", carInfo.nickName);
                    chatIntent.putExtra("userName1", carInfo.nickName);
                    chatIntent.putExtra("userName2", UserSession.getInstance().userInfo.nickName);

                    chatIntent.putExtra("userId1", carInfo.phone);
                    chatIntent.putExtra("userId2", UserSession.getInstance().userInfo.phone);

                    chatIntent.putExtra("userAvatar1", AppConfig.IMAGE_URL + carInfo.headImage);
                    chatIntent.putExtra("userAvatar2", AppConfig.IMAGE_URL + UserSession.getInstance().userInfo.headImage);

                    chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    chatIntent.putExtra("ticketId", carInfo.ticketId);
                    // The current user's uid and token go along with the ticket id.
                    chatIntent.putExtra("uid", UserSession.getInstance().userInfo.uid);
                    chatIntent.putExtra("token", UserSession.getInstance().userInfo.token);
                    context.startActivity(chatIntent);
                }
                if (type.equals("Cancel")) {
                    handleTicket(carInfo.ticketId);
                    windowManager.removeView(overlayView);
                    windowManager.removeView(popup);
                }
            }
        });
    }

    public void handleTicket(String ticketId) {
        // Passes the ticket id to UpdateRespon.updateResponse; both popup actions call this before
        // the windows close.
        UpdateRespon request = new UpdateRespon();
        request.updateResponse(ticketId);
    }
}
