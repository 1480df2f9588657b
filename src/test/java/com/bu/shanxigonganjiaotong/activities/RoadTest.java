/*
 * Checks a highway's screens against the shared Backend server. It covers the condition screen's
 * two pages, sections and events, then the event detail with its comments, replies and reports,
 * and finally paging of comments by pull-up. Rows are read through views the adapter builds fresh
 * with getView, so each check sees what the adapter would draw without any scrolling. Sending,
 * refused sends and taken-down comments go through helpers in Pages, and logIn sets who is
 * sending.
 */
package com.bu.shanxigonganjiaotong.activities;

import static com.bu.shanxigonganjiaotong.Backend.logIn;
import static com.bu.shanxigonganjiaotong.Backend.idleUntil;
import static com.bu.shanxigonganjiaotong.activities.Pages.count;
import static com.bu.shanxigonganjiaotong.activities.Pages.longPress;
import static com.bu.shanxigonganjiaotong.activities.Pages.popup;
import static com.bu.shanxigonganjiaotong.activities.Pages.pullUp;
import static com.bu.shanxigonganjiaotong.activities.Pages.rows;
import static com.bu.shanxigonganjiaotong.activities.Pages.send;
import static com.bu.shanxigonganjiaotong.activities.Pages.sendRefused;
import static com.bu.shanxigonganjiaotong.activities.Pages.sendTakenDown;
import static com.bu.shanxigonganjiaotong.activities.Pages.text;
import static com.bu.shanxigonganjiaotong.activities.Pages.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.Backend;
import com.bu.shanxigonganjiaotong.R;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/** A highway's sections and events, an event's detail and comments, and the paging they rest on. */
@RunWith(RobolectricTestRunner.class)
public class RoadTest {

    @BeforeClass
    public static void server() {
        Backend.server();
    }

    /** Which of the three state arrows shows (with its direction line), per direction: "down/up", 1-3 each. */
    private static String arrows(View row) {
        // Row 0 holds the down arrows and row 1 the up arrows, each in order from one to three.
        int[][] ids = {{R.id.iv_arrows_down, R.id.iv_arrows_down_two, R.id.iv_arrows_down_three},
                {R.id.iv_arrows_up, R.id.iv_arrows_up_two, R.id.iv_arrows_up_three}};
        String shown = "";
        for (int[] direction : ids) {
            String one = "";
            for (int i = 0; i < 3; i++) {
                View arrow = row.findViewById(direction[i]);
                // An arrow counts only when both it and its parent line are visible.
                if (arrow.getVisibility() == View.VISIBLE && ((View) arrow.getParent()).getVisibility() == View.VISIBLE) one += (i + 1);
            }
            // Example: the first down arrow and the second up arrow give "1/2". A direction with
            // no arrow leaves its side empty, as in "/2".
            shown += (shown.isEmpty() ? "" : "/") + one;
        }
        return shown;
    }

    /**
     * Opens the event detail with highRoadInfoId as its only extra.
     */
    private RoadStateDetailsActivity event(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoadStateDetailsActivity.class).putExtra("highRoadInfoId", id);
        return Robolectric.buildActivity(RoadStateDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void sectionsShowTheirStateArrowsAndEventsOpenTheirDetail() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoadConditionActivity.class)
                .putExtra("name", "G30连霍高速").putExtra("trafficTeamId", "1").putExtra("highSpeedId", "1");
        RoadConditionActivity road = Robolectric.buildActivity(RoadConditionActivity.class, intent).setup().get();
        // One idle lets both pages' first loads arrive before their rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        AdapterView<?> sections = (AdapterView<?>) road.pages.get(0).getRootView().findViewById(R.id.refresh_list_view);
        AdapterView<?> events = (AdapterView<?>) road.pages.get(1).getRootView().findViewById(R.id.refresh_list_view);
        rows(sections, 3);
        rows(events, 2);

        String[] expected = {"1/2", "3/1", "1/1"};   // toState/fromState 1/2, 3/1, 1/1 in the data
        for (int i = 0; i < 3; i++) {
            View row = sections.getAdapter().getView(i, null, sections);
            assertEquals(expected[i], arrows(row));
            // rl_up shows only on the first of the three sections, and rl_down only on the last.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.rl_up).getVisibility());
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, row.findViewById(R.id.rl_down).getVisibility());
        }
        assertEquals("西安", text(sections, 0, R.id.tv_address));
        // each line holds one direction's length beside that direction's arrow (to 25 km, from 31 km)
        View first = sections.getAdapter().getView(0, null, sections);
        // Child 1 of the arrow's parent line is the length text beside that arrow.
        assertEquals("25km", ((TextView) ((ViewGroup) first.findViewById(R.id.iv_arrows_down).getParent()).getChildAt(1)).getText().toString());
        assertEquals("31km", ((TextView) ((ViewGroup) first.findViewById(R.id.iv_arrows_up).getParent()).getChildAt(1)).getText().toString());
        assertEquals("宝鸡", text(sections, 2, R.id.tv_address_two));

        assertEquals("咸阳到杨凌", text(events, 0, R.id.tv_address_name));
        assertEquals("交通事故，东向西方向缓行", text(events, 0, R.id.tv_detail));
        // A null view at position 0 opens the first event, whose id must go out as highRoadInfoId
        // "1".
        events.performItemClick(null, 0, 0);
        Intent detail = shadowOf(road).getNextStartedActivity();
        assertEquals(RoadStateDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("highRoadInfoId"));
    }

    @Test
    public void eventDetailTakesCommentsRepliesAndReports() throws Exception {
        RoadStateDetailsActivity screen = event("1");
        View root = screen.getWindow().getDecorView();
        final ListView list = (ListView) screen.findViewById(R.id.refresh_list_view);
        // Row 0 is the event itself, and row 1 is the one seeded comment.
        rows(list, 2);
        // The event's own text may arrive after the rows, so the test waits for its name in row 0.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "G30咸阳至杨凌段交通事故".equals(text(list, 0, R.id.tv_name));
            }
        });
        assertEquals("现在已经通了", text(list, 1, R.id.tv_hui_fu_content));
        assertEquals("李四", text(list, 1, R.id.tv_user_name));

        EditText input = (EditText) screen.findViewById(R.id.et_input_text);
        input.setText("注意安全");
        screen.findViewById(R.id.rl_send_btn).performClick();
        // Sending before logging in leads to LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        logIn("13800000001");
        input.setText("");
        screen.findViewById(R.id.rl_send_btn).performClick();
        assertEquals("请输入回复内容", toast());
        input.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
        screen.findViewById(R.id.rl_send_btn).performClick();
        assertEquals("不能超过40个字符", toast());

        // Newest first: the user's own comment goes to row 1, with the reply name hidden because
        // it answers no one.
        send(root, "注意安全");
        assertEquals("张三", text(list, 1, R.id.tv_user_name));
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.tv_hui_fu_user_name).getVisibility());

        list.performItemClick(null, 2, 0);   // the seeded comment by 李四
        // The seeded comment has moved down to position 2. Clicking it makes the next send a
        // reply, as the hint shows.
        assertEquals("回复李四:", input.getHint().toString());
        send(root, "谢谢提醒");
        assertEquals("李四", text(list, 1, R.id.tv_hui_fu_user_name));

        input.performClick();   // back to a plain comment, which the report below must not change
        // Row 3 after two sends: the event, the reply, the first own comment, then the seeded
        // comment.
        longPress(list, 3);
        PopupWindow report = popup();
        assertTrue(report.isShowing());
        report.getContentView().findViewById(R.id.btn_reason_ma).performClick();
        toast("举报成功");
        // The last stored report is this one, so it must carry the chosen reason, comment id 3 and
        // user 1.
        JsonObject last = Backend.server().commentReports().get(Backend.server().commentReports().size() - 1);
        assertEquals("骚扰谩骂", last.get("reason").getAsString());
        assertEquals("3", last.get("commentId").getAsString());
        assertEquals("1", last.get("uid").getAsString());
        send(root, "已举报");
        // A plain comment sent after the report still shows no reply name.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.tv_hui_fu_user_name).getVisibility());
        sendRefused(root, "还堵吗");

        // a comment is taken down with the rest once stored: the reload shows none, and the next comment shows again
        sendTakenDown(root, "还堵着", "high:1");
        send(root, "又通了");
    }

    @Test
    public void pullingUpLoadsTheNextPageOfComments() throws Exception {
        logIn("13900000002");
        RoadStateDetailsActivity screen = event("2");
        View root = screen.getWindow().getDecorView();
        ListView list = (ListView) screen.findViewById(R.id.refresh_list_view);
        for (int i = 1; i <= 21; i++) {
            send(root, "第" + i + "条");
        }
        // 21 posts but only a page of 20: the event row plus the newest 20, from 第21条 down to 第2条
        // at row 20.
        assertEquals(1 + 20, count(list));
        assertEquals("第2条", text(list, 20, R.id.tv_hui_fu_content));

        pullUp(list, screen.findViewById(R.id.refresh_layout));
        rows(list, 1 + 21);
        // The pull appends the oldest post, 第1条, at row 21, so event 2 holds just these 21
        // comments.
        assertEquals("第1条", text(list, 21, R.id.tv_hui_fu_content));

        // a post reloads the first page; pull-up then reaches every comment again
        send(root, "第22条");
        // A post returns the list to a first page of 20, even though 22 comments now exist.
        rows(list, 1 + 20);
        // Lets a second of main-thread work run before pulling, as the question tests do.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pullUp(list, screen.findViewById(R.id.refresh_layout));
        // The event row plus all 22 comments: 20 from the first page and the last 2 from the next.
        rows(list, 1 + 22);
    }
}
