/*
 * Robolectric tests drive MainActivity's move-car tab: asking a plate's owner to move, then the
 * row states, countdown, rating, chat, report and plate binding that follow. Users come from
 * Backend.user, and each test acts as the last user it creates. ask() fills the title bar's popup,
 * answering each picker start through pick(). row(), count() and ticket() read the fragment's
 * ListView. seconds() and polls() advance the main looper clock. lableSolve() reads a ticket's
 * state through the app's own request.
 */
package com.bu.shanxigonganjiaotong.fragments;

import static com.bu.shanxigonganjiaotong.Backend.idleUntil;
import static com.bu.shanxigonganjiaotong.Backend.status;
import static com.bu.shanxigonganjiaotong.Backend.user;
import static com.bu.shanxigonganjiaotong.activities.Pages.moveCarList;
import static com.bu.shanxigonganjiaotong.activities.Pages.popup;
import static com.bu.shanxigonganjiaotong.activities.Pages.pull;
import static com.bu.shanxigonganjiaotong.activities.Pages.text;
import static com.bu.shanxigonganjiaotong.activities.Pages.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ListView;

import com.bu.shanxigonganjiaotong.Backend;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.UserSession;
import com.bu.shanxigonganjiaotong.activities.ChatActivity;
import com.bu.shanxigonganjiaotong.activities.LoginActivity;
import com.bu.shanxigonganjiaotong.activities.MainActivity;
import com.bu.shanxigonganjiaotong.beans.MoveCarInfoData;
import com.bu.shanxigonganjiaotong.beans.MoveCarStateData;
import com.bu.shanxigonganjiaotong.beans.UserData;
import com.bu.shanxigonganjiaotong.request.BeanRequest;
import com.bu.shanxigonganjiaotong.request.MoveCarStateRequest;
import com.bu.shanxigonganjiaotong.request.PostLabelSolve;
import com.bu.shanxigonganjiaotong.request.UpdateRespon;
import com.bu.shanxigonganjiaotong.utils.AppUtils;
import com.bu.shanxigonganjiaotong.views.SharePopup;
import com.google.gson.JsonObject;

import com.easemob.chat.EMChatManager;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MoveCarFragmentTest {

    @BeforeClass
    public static void server() {
        Backend.server();
    }

    /**
     * Set by openTab or by the test itself; list(), row(), pick() and ask() all read it, so one of
     * those two must run first.
     */
    private MainActivity main;

    /** Opens the tab and waits for its list. */
    private void openTab() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_move_car_btn).performClick();
        moveCarList(main);
    }

    /** A picker result as SelectProvinceOrCityActivity gives it, for the last request the screen started. */
    private void pick(String value) {
        // Consumes one pending for-result start and answers it with result code 0 and the
        // ProvincdOrCity extra. Each picker tap is therefore followed at once by its own pick
        // call.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(started.intent, 0, new Intent().putExtra("ProvincdOrCity", value));
    }

    private ListView list() {
        return (ListView) main.moveCarFragment.rootView.findViewById(R.id.refresh_list_view);
    }

    private View row(int i) {
        // Drains the main looper so the ListView has laid out the adapter's current rows.
        // getChildAt indexes visible children, which match item indexes only while the list sits
        // at its top.
        shadowOf(Looper.getMainLooper()).idle();
        return list().getChildAt(i);
    }

    /** Asks the owner of the plate 陕+letter+digits to move, through the title bar's popup. */
    private void ask(String letter, String digits) throws Exception {
        // Opens the popup from the title bar, picks the province and then the letter, types the
        // digits, and sends the request.
        main.moveCarFragment.rootView.findViewById(R.id.rl_next_button).performClick();
        View form = popup().getContentView();
        form.findViewById(R.id.tv_phone_head_move).performClick();
        pick("陕");
        form.findViewById(R.id.tv_phone_mid_move).performClick();
        pick(letter);
        ((EditText) form.findViewById(R.id.et_car_number_move)).setText(digits);
        form.findViewById(R.id.tv_relation_btn).performClick();
    }

    @Test
    public void ticketList() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_move_car_btn).performClick();
        // With no session, the tab button starts LoginActivity for a result instead of loading the
        // list.
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(13, login.requestCode);

        // owner's plate is the one asked for; the second call creates the account the test acts
        // as, and the login result below carries no data.
        UserData owner = user("1370001", "Y");
        user("1370001", "Y");
        shadowOf(main).receiveResult(login.intent, 13, new Intent());
        moveCarList(main);
        ask("Y", owner.plateNumber.substring(2));
        idleUntil(() -> count() == 1);
        View row = row(0);
        assertEquals("为您找到" + owner.plateNumber + "的车主", text(row, R.id.tv_move_car_person));
        assertEquals("正在等待车主应答", text(row, R.id.tv_move_car_state));
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_time).getVisibility());
        // The countdown starts at three minutes, so one second later it reads 00:02:59.
        seconds(1);
        assertEquals("00:02:59", text(row(0), R.id.tv_time));

        // Marks the ticket as read. The row only learns of this through its polling, so each check
        // advances the clock one second.
        new UpdateRespon().updateResponse(ticket(0).ticketId);
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return text(row(0), R.id.tv_move_car_state).equals("对方已读你的消息");
        });
        row = row(0);
        assertEquals("已解决", text(row, R.id.tv_phone_btn));
        assertEquals(View.GONE, row.findViewById(R.id.ll_time).getVisibility());
        // Once the ticket is read, the countdown stops: the time text is unchanged six seconds
        // later.
        String left = text(row, R.id.tv_time);
        seconds(6);
        assertEquals(left, text(row(0), R.id.tv_time));

        // A chat message arriving from the owner's phone raises the row's unread badge to 1.
        EMChatManager.getInstance().receiveMessage(owner.phone, "马上到");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.rl_chat_count).getVisibility());
        assertEquals("1", text(row(0), R.id.tv_chat_count));
    }

    /** Fills the bind popup opened from the empty state's button and confirms it. */
    private void bindFromEmptyState(String digits) {
        // Uses the empty state's own ids, not the _move ids of the ask popup.
        main.moveCarFragment.rootView.findViewById(R.id.tv_sure).performClick();
        View form = popup().getContentView();
        form.findViewById(R.id.tv_phone_head).performClick();
        pick("陕");
        form.findViewById(R.id.tv_phone_mid).performClick();
        pick("Y");
        ((EditText) form.findViewById(R.id.et_car_number)).setText(digits);
        form.findViewById(R.id.tv_sure).performClick();
    }

    @Test
    public void bindOwnPlateFromTheEmptyState() throws Exception {
        final UserData other = user("1370001", "Y");
        // me has no plate, so the tab opens on the bind empty state with the list layout hidden.
        final UserData me = user("1370001", null);
        openTab();
        View empty = main.moveCarFragment.rootView.findViewById(R.id.ll_bind_carNum);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, main.moveCarFragment.rootView.findViewById(R.id.refresh_layout).getVisibility());
        ask("Y", other.plateNumber.substring(2));
        // Asking without a bound plate is refused with a toast, and no dialog is left showing.
        toast("请先绑定您的车牌");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        bindFromEmptyState("1234");
        // A four-digit plate is rejected with a toast, and the popup closes.
        assertEquals("输入车牌号有误", toast());
        assertFalse(popup().isShowing());

        bindFromEmptyState(other.plateNumber.substring(2));
        toast("绑定失败,此车已经被绑定");

        // The plate is 陕Y followed by me.phone from index 6 on; bindFromEmptyState is given the
        // part after those two characters.
        final String plate = "陕Y" + me.phone.substring(6);
        bindFromEmptyState(plate.substring(2));
        toast("绑定成功");
        // A successful bind is stored both on the session's user and under plateNumber in
        // AppUtils.
        assertEquals(plate, UserSession.getInstance().userInfo.plateNumber);
        assertEquals(plate, AppUtils.getString("plateNumber", ""));
        idleUntil(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void askAnotherDriverToMove() throws Exception {
        UserData owner = user("1370001", "Y");
        UserData me = user("1370001", "Y");
        openTab();
        // Three digits leave the popup open with no request sent; it is dismissed before the next
        // ask.
        ask("Y", "123");
        assertTrue(popup().isShowing());
        popup().dismiss();
        ask("Y", me.plateNumber.substring(2));
        assertEquals("Sorry 不能让自己移车", toast());

        ask("Y", owner.plateNumber.substring(2));
        idleUntil(() -> count() == 1);
        // The push recorded for owner.phone carries the same ticketId as the listed row.
        assertEquals(ticket(0).ticketId, new JSONObject(Backend.server().lastPush(owner.phone)).getString("ticketId"));
        assertEquals("为您找到" + owner.plateNumber + "的车主", text(row(0), R.id.tv_move_car_person));

        ask("Y", "99999");
        idleUntil(() -> count() == 2);
        // New requests go first: index 0 is the request for the unregistered 99999 plate.
        View row = row(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_list_no_person).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.rl_list_person).getVisibility());
        assertEquals("没有找到陕Y99999的车主", text(row, R.id.tv_move_car_on_person));
    }

    @Test
    public void solveThenRateAndShare() throws Exception {
        UserData owner = user("1370001", "Y");
        user("1370001", "Y");
        openTab();
        ask("Y", owner.plateNumber.substring(2));
        idleUntil(() -> count() == 1);
        final String cancelled = ticket(0).ticketId;
        // While the ticket is still waiting, this button cancels it and removes the row; the
        // server then records state 3.
        row(0).findViewById(R.id.tv_phone_btn).performClick();
        assertEquals(0, count());
        popup().dismiss();
        idleUntil(() -> "3".equals(lableSolve(cancelled)));

        ask("Y", owner.plateNumber.substring(2));
        idleUntil(() -> count() == 1);
        new UpdateRespon().updateResponse(ticket(0).ticketId);
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return text(row(0), R.id.tv_phone_btn).equals("已解决");
        });
        final String solved = ticket(0).ticketId;
        // Once the ticket is read, the same button solves it (state 2) and opens the rating popup
        // with the owner's nickname.
        row(0).findViewById(R.id.tv_phone_btn).performClick();
        assertEquals(0, count());
        idleUntil(() -> "2".equals(lableSolve(solved)));
        View rating = popup().getContentView();
        assertEquals(owner.nickName, text(rating, R.id.tv_nickname));
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4);
        rating.findViewById(R.id.tv_sure).performClick();
        toast("评分成功");
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        // Closing the hint dialog leads to the share popup.
        hint.findViewById(R.id.dialog_hint_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup() instanceof SharePopup);

        ask("Y", owner.plateNumber.substring(2));
        idleUntil(() -> count() == 1);
        // A new request to the same owner shows the stored rating of 4: the fourth star is filled
        // and the fifth is empty.
        assertEquals(4f, ticket(0).starCount, 0);
        View row = row(0);
        assertEquals(R.mipmap.pic_star, shadowOf(((ImageView) row.findViewById(R.id.iv_star_four)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.pic_star_bg, shadowOf(((ImageView) row.findViewById(R.id.iv_star_five)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void chatWithTheOtherDriver() throws Exception {
        UserData owner = user("1370001", "Y");
        UserData me = user("1370001", "Y");
        openTab();
        ask("Y", owner.plateNumber.substring(2));
        idleUntil(() -> count() == 1);
        final String id = ticket(0).ticketId;
        new UpdateRespon().updateResponse(id);
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return row(0).findViewById(R.id.rl_chat).getVisibility() == View.VISIBLE;
        });
        // The chat extras name the other driver, this user and the ticket.
        row(0).findViewById(R.id.tv_private_chat_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(owner.phone, intent.getStringExtra("userId"));
        assertEquals(me.phone, intent.getStringExtra("userId2"));
        assertEquals(id, intent.getStringExtra("ticketId"));
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        final ChatActivity chat = controller.get();
        // Posting state 2 from outside the chat finishes the open chat screen.
        new PostLabelSolve().postLabelSolve(me.uid, me.token, id, 2);
        idleUntil(() -> chat.isFinishing());
        controller.destroy();
    }

    /** Two waiting requests, one read by its driver, then a pull: the new states, no crash, one poller per waiting ticket, none once cancelled. */
    @Test
    public void refreshWhileWaiting() throws Exception {
        UserData first = user("1370001", "Y");
        UserData second = user("1370001", "Y");
        // The third user is the one acting; ticket(1) is the older request, to first, and
        // ticket(0) the newer, to second.
        user("1370001", "Y");
        openTab();
        ask("Y", first.plateNumber.substring(2));
        idleUntil(() -> count() == 1);
        ask("Y", second.plateNumber.substring(2));
        idleUntil(() -> count() == 2);
        String waiting = ticket(0).ticketId;
        UpdateRespon read = new UpdateRespon();
        read.updateResponse(ticket(1).ticketId);
        // status reads the reply code of the read call, which must be 0 before the pull.
        assertEquals("0", status(read));
        pull(main.moveCarFragment.rootView.findViewById(R.id.refresh_layout), 400);
        idleUntil(() -> text(row(1), R.id.tv_move_car_state).equals("对方已读你的消息"));
        // If polling had been started again for the same ticket after the refresh, the waiting
        // ticket would get more than 4 polls over 20 clock seconds.
        assertTrue(polls(waiting, 20) <= 4);
        assertEquals("正在等待车主应答", text(row(0), R.id.tv_move_car_state));
        row(0).findViewById(R.id.tv_phone_btn).performClick();
        // Cancelling stops its polling: no polls at all over the next 20 seconds.
        assertEquals(0, polls(waiting, 20));
    }

    @Test
    public void reportAnUnregisteredPlate() throws Exception {
        UserData me = user("1370001", "Y");
        openTab();
        ask("Y", "88888");
        idleUntil(() -> count() == 1);
        String id = ticket(0).ticketId;
        // Reporting a no-owner row removes it and adds a plate report with this user's uid and the
        // full plate; the ticket then reads state 3.
        row(0).findViewById(R.id.tv_complain).performClick();
        assertEquals(0, count());
        toast("系统报备成功");
        JsonObject report = Backend.server().plateReports().get(Backend.server().plateReports().size() - 1);
        assertEquals(me.uid, report.get("uid").getAsString());
        assertEquals("陕Y88888", report.get("plateNumber").getAsString());
        idleUntil(() -> "3".equals(lableSolve(id)));
    }

    /** The row kind: waiting with a 3-minute countdown, then no reply once it has run out. */
    @Test
    public void countdownEndsInNoReply() throws Exception {
        UserData owner = user("1370001", "Y");
        user("1370001", "Y");
        openTab();
        ask("Y", owner.plateNumber.substring(2));
        idleUntil(() -> count() == 1);
        // After 179 seconds, one second is left on the three-minute countdown.
        seconds(179);
        View row = row(0);
        assertEquals("00:00:01", text(row, R.id.tv_time));
        assertEquals("正在等待车主应答", text(row, R.id.tv_move_car_state));
        // The last tick switches the row to no reply: the timer is hidden and the button reads
        // cancel; tapping it ends polling.
        seconds(1);
        row = row(0);
        assertEquals("对方无回应", text(row, R.id.tv_move_car_state));
        assertEquals(View.GONE, row.findViewById(R.id.ll_time).getVisibility());
        assertEquals("取消", text(row, R.id.tv_phone_btn));
        String id = ticket(0).ticketId;
        row.findViewById(R.id.tv_phone_btn).performClick();
        assertEquals(0, polls(id, 20));
    }

    /** The polls the stand-in gets for the ticket while the clock runs on n seconds (requests given time to land). */
    private int polls(String ticketId, int n) throws Exception {
        // Real sleeps let requests on background threads reach the backend before and after the
        // window. Each of the n steps advances the main looper clock one second. The result is the
        // difference, so earlier polls do not count: 5 before and 9 after gives 4.
        Thread.sleep(300);
        int before = Backend.server().polls(ticketId);
        for (int i = 0; i < n; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        Thread.sleep(300);
        return Backend.server().polls(ticketId) - before;
    }

    /** The ticket's state as the app's MoveCarStateRequest reads it. */
    public static String lableSolve(String ticketId) throws Exception {
        // Fetches with the session user's uid and token, so a user must be logged in. Replies
        // collect in reply, idleUntil waits for the first one, and its lableSolve is returned.
        final ArrayList<MoveCarStateData> reply = new ArrayList<>();
        MoveCarStateRequest request = new MoveCarStateRequest();
        request.fetchMoveCarState(ticketId, UserSession.getInstance().userInfo.uid, UserSession.getInstance().userInfo.token);
        request.setListener(new BeanRequest.ResponseListener() {
            public void onDataLoaded(ArrayList data) {
                reply.addAll(data);
            }

            public void onDataStatus(ArrayList data, String status) {
            }
        });
        idleUntil(() -> reply.size() > 0);
        return reply.get(0).lableSolve;
    }

    /** The app's clock runs on, a second at a time as the countdown ticks. */
    static void seconds(int n) {
        // Steps one second at a time, so each per-second tick runs in order rather than in a
        // single jump.
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private int count() {
        // A list whose adapter is still null counts as 0 rows.
        return list().getAdapter() == null ? 0 : list().getAdapter().getCount();
    }

    private MoveCarInfoData ticket(int i) {
        // Items are MoveCarInfoData; the tests treat index 0 as the newest request.
        return (MoveCarInfoData) list().getAdapter().getItem(i);
    }
}
