/*
 * Drives the app's push receiver end to end against the shared local server from Backend. One user
 * reports another's plate, the server records a push for the owner, and the test rebroadcasts that
 * push's extra as JPush notification-received and notification-opened intents. A received push
 * must add two overlay windows topped by a MoveCarPopup, start a sound and a 1000 ms vibration,
 * and refresh the move-car list. An opened push must start MainActivity on the move-car tab even
 * from a cold start. Extras without usable fields must show and start nothing.
 */
package com.bu.shanxigonganjiaotong.receiver;

import static com.bu.shanxigonganjiaotong.Backend.idleUntil;
import static com.bu.shanxigonganjiaotong.Backend.status;
import static com.bu.shanxigonganjiaotong.Backend.user;
import static com.bu.shanxigonganjiaotong.activities.Pages.moveCarList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.Backend;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.UserSession;
import com.bu.shanxigonganjiaotong.activities.ChatActivity;
import com.bu.shanxigonganjiaotong.activities.MainActivity;
import com.bu.shanxigonganjiaotong.beans.UserData;
import com.bu.shanxigonganjiaotong.request.BeanRequest;
import com.bu.shanxigonganjiaotong.request.PollingMoveCar;
import com.bu.shanxigonganjiaotong.request.PostMovePlate;
import com.bu.shanxigonganjiaotong.request.PostStartCountRequest;
import com.bu.shanxigonganjiaotong.views.MoveCarPopup;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    /**
     * Backend.server() is also read later as an accessor (lastPush), so calling it here makes the
     * shared server exist before the first request of any test in the class.
     */
    @BeforeClass
    public static void server() {
        Backend.server();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** A push as the push service delivers it to the app. */
    private void push(String action, String extra) {
        // The package name goes in as the category so a receiver registered for the app's category
        // matches. A null extra sends the intent without EXTRA_EXTRA, which
        // receiverBranchesOnTheExtra relies on. Idling the main looper afterwards runs onReceive
        // and whatever it posts, so callers can assert straight after push().
        Intent intent = new Intent(action).addCategory(app.getPackageName()).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
        app.sendBroadcast(extra == null ? intent : intent.putExtra(JPushInterface.EXTRA_EXTRA, extra));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<View> overlay() {
        // These are views added straight to the WindowManager, as recorded by Robolectric's
        // shadow. The popup lives here rather than in an activity, and the tests compare this
        // count before and after a push.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void moveCarPush() throws Exception {
        final UserData asker = user("1370002", "X");
        final UserData owner = user("1370002", "X");
        // A 5.0 rating for the asker's plate is what makes the popup's fifth star show pic_star in
        // the check further down; status "0" means the server accepted it.
        PostStartCountRequest rating = new PostStartCountRequest();
        rating.postStartCount(owner.uid, owner.token, "5.0", asker.plateNumber, "");
        assertEquals("0", status(rating));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_move_car_btn).performClick();
        // The list starts empty after the move-car tab is opened, so a row that appears later can
        // only come from the push.
        final ListView list = moveCarList(main);
        assertEquals(0, list.getAdapter().getCount());
        // The asker reports the owner's plate and the server stores a push for owner.phone. It
        // lands asynchronously, hence idleUntil, and its extra is the JSON payload that carries
        // ticketId.
        new PostMovePlate().postMovePlate(asker.uid, asker.token, owner.plateNumber);
        idleUntil(() -> Backend.server().lastPush(owner.phone) != null);
        String extra = Backend.server().lastPush(owner.phone);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());   // the ticket shows once the push comes
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every media source gets a 1000 ms duration with no preparation delay, so the player the
        // receiver creates can be prepared and started. The create listener keeps each player's
        // shadow so its state can be checked afterwards.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        // Baseline count, because other windows may already be registered before the push.
        int windows = overlay().size();
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, extra);
        // A received push adds exactly two windows, and the last one added is the MoveCarPopup.
        assertEquals(windows + 2, overlay().size());
        MoveCarPopup popup = (MoveCarPopup) overlay().get(overlay().size() - 1);
        assertEquals(asker.nickName, ((TextView) popup.findViewById(R.id.tv_person_name)).getText().toString());
        assertEquals(asker.plateNumber, ((TextView) popup.findViewById(R.id.tv_car_number)).getText().toString());
        assertEquals(R.mipmap.pic_star, shadowOf(((ImageView) popup.findViewById(R.id.iv_star_five)).getDrawable()).getCreatedFromResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The list refresh follows a request, so wait until the adapter holds one row and the
        // ListView has laid it out as a child before reading it.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        assertEquals(asker.plateNumber + "的车主正在联系您移车", ((TextView) list.getChildAt(0).findViewById(R.id.tv_move_car_person)).getText().toString());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.ll_time).getVisibility());

        // Chat removes both overlay windows, back to the baseline. It also starts ChatActivity
        // with the asker's phone as userId and the ticketId taken from the push extra.
        popup.findViewById(R.id.tv_private_chat_btn).performClick();
        assertEquals(windows, overlay().size());
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(asker.phone, chat.getStringExtra("userId"));
        final String ticketId = new JSONObject(extra).getString("ticketId");
        assertEquals(ticketId, chat.getStringExtra("ticketId"));
        // Raw ArrayList because the listener is used without a type argument. Each round asks
        // PollingMoveCar for the ticket's state and sleeps 100 ms for the reply. The loop ends
        // once onDataLoaded has delivered a non-empty list.
        final ArrayList read = new ArrayList();
        final PollingMoveCar poll = new PollingMoveCar();
        poll.setListener(new BeanRequest.ResponseListener() {
            public void onDataLoaded(ArrayList data) {
                read.addAll(data);
            }

            public void onDataStatus(ArrayList data, String status) {
            }
        });
        idleUntil(() -> {   // the popup's read mark is sent in the background: poll until it has landed
            poll.loadMoveCarState(ticketId);
            Thread.sleep(100);
            return !read.isEmpty();
        });

        // Opening the notification starts an activity whose "JPush" extra is "JPush"; that intent
        // is then replayed into a fresh MainActivity.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, extra);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("JPush", opened.getStringExtra("JPush"));
        ReflectionHelpers.setStaticField(UserSession.class, "instance", null);   // a cold start: the session is on disk only
        MainActivity fromPush = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        // After the in-memory session is dropped, the activity started from the push still shows
        // the move-car fragment and marks its tab icon selected.
        assertTrue(fromPush.moveCarFragment.isVisible());
        assertTrue(fromPush.findViewById(R.id.iv_move_car).isSelected());
    }

    @Test
    public void receiverBranchesOnTheExtra() throws Exception {
        // None of these may show or start anything: an opened push without an extra, a received
        // extra lacking plateNumber, and one whose plateNumber and ticketId are empty. The zero
        // overlay count holds because Robolectric gives each test a fresh application.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, null);
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"ticketId\":\"1\"}");
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"plateNumber\":\"\",\"ticketId\":\"\"}");
        assertEquals(0, overlay().size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
