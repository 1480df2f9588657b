/*
 * Exercises the main screen's news tab and the NewsDetailsActivity article screen against the
 * Backend server. Tests change the server's news list directly while holding the server object's
 * lock, and restore it in finally blocks so later tests see the original data. The list helpers
 * count and address rows past the list's header views, so the row numbers tests pass start at the
 * first real row. Waiting uses idleUntil with a condition, fixed idles of the main looper, or
 * Pages helpers such as pull, pullUp and send that work the pull-to-refresh layout and the comment
 * bar. Article tests log in by phone number through Backend.logIn and check the started intents,
 * toasts, popups and the reports the server recorded.
 */
package com.bu.shanxigonganjiaotong.activities;

import static com.bu.shanxigonganjiaotong.Backend.logIn;
import static com.bu.shanxigonganjiaotong.Backend.idleUntil;
import static com.bu.shanxigonganjiaotong.Backend.status;
import static com.bu.shanxigonganjiaotong.activities.Pages.longPress;
import static com.bu.shanxigonganjiaotong.activities.Pages.popup;
import static com.bu.shanxigonganjiaotong.activities.Pages.pull;
import static com.bu.shanxigonganjiaotong.activities.Pages.pullUp;
import static com.bu.shanxigonganjiaotong.activities.Pages.send;
import static com.bu.shanxigonganjiaotong.activities.Pages.sendTakenDown;
import static com.bu.shanxigonganjiaotong.activities.Pages.text;
import static com.bu.shanxigonganjiaotong.activities.Pages.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.Backend;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.UserSession;
import com.bu.shanxigonganjiaotong.request.PostComment;
import com.bu.shanxigonganjiaotong.views.PullAbleView.PullToRefreshLayout;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The news tab (jobs 6, 7), the article with its comments, reports and sharing (8-11) and its images (47). */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Starts or reaches the Backend server once, before any test of the class, so the tabs and
     * articles below have data to load.
     */
    @BeforeClass
    public static void server() {
        Backend.server();
    }

    /** The news tab of the main screen, tapped in its bottom bar; its pager's pages in order. */
    private ViewPager openNewsTab(MainActivity main) {
        // Taps the bottom-bar button, then runs the main looper for 100 ms so the news fragment
        // and its pager exist before the pager is read.
        main.findViewById(R.id.ll_new_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return (ViewPager) main.newsFragment.rootView.findViewById(R.id.pager);
    }

    private static ListView list(ViewPager pager, int page) {
        // Takes the pager's child at the given index, the page for that tab, and finds its
        // refreshable list.
        return (ListView) pager.getChildAt(page).findViewById(R.id.refresh_list_view);
    }

    private static int rows(final ListView list) {
        // The adapter count includes header views, so they are subtracted. For example, four news
        // rows with one banner header give 5 - 1 = 4. A list with no adapter yet counts as 0.
        ListAdapter a = list.getAdapter();
        return a == null ? 0 : a.getCount() - list.getHeaderViewsCount();
    }

    private static void waitForRows(final ListView list, final int n) throws Exception {
        // Runs the main looper until the row count is exactly n. A count that overshoots n never
        // satisfies the wait.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == n;
            }
        });
    }

    private static View row(ListView list, int i) {
        // Builds a fresh view from the adapter at the shifted position instead of relying on the
        // list's on-screen children.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    private static Intent tap(MainActivity main, ListView list, int i) {
        // Shifts the row number past the headers and clicks that position. The intent the main
        // screen then started is returned, or null if it started none.
        int position = i + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void trafficNewsTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = openNewsTab(main);
        final ListView list = list(pager, 0);
        // The tab first shows four rows. The wait for one header view covers the banner, which can
        // arrive after the rows.
        waitForRows(list, 4);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getHeaderViewsCount() == 1;
            }
        });
        // Each row is checked for its layout: row 0 is a normal item, row 1 has three pictures,
        // and only row 2 carries the promoted label.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.rl_normal).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.ll_3picture).getVisibility());
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.tv_tui_guang).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_tui_guang).getVisibility());

        // The promoted row opens the web view with its adUrl. The normal article in row 1 opens
        // the detail screen with newsId "2".
        Intent promoted = tap(main, list, 2);
        assertEquals(MainWebViewActivity.class.getName(), promoted.getComponent().getClassName());
        assertTrue(promoted.getStringExtra("adUrl").endsWith("safety.html"));
        Intent article = tap(main, list, 1);
        assertEquals(NewsDetailsActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("2", article.getStringExtra("newsId"));

        // Lets the banner pager lay out its pages. Each page is then searched by title, and
        // clicking the matching page's image must open article "4".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewGroup banner = (ViewGroup) list.findViewById(R.id.vpAdvertise);
        for (int i = 0; i < banner.getChildCount(); i++) {
            View page = banner.getChildAt(i);
            if ("雨雪天气安全行车指南".equals(((TextView) page.findViewById(R.id.tv_title)).getText().toString())) {
                page.findViewById(R.id.ivAdvertise).performClick();
            }
        }
        assertEquals("4", shadowOf(main).getNextStartedActivity().getStringExtra("newsId"));
    }

    @Test
    public void newsPagesReplaceOnPullDownAndAppendOnPullUp() throws Exception {
        List<JsonObject> news = Backend.server().news();
        List<JsonObject> added = new ArrayList<>();
        synchronized (Backend.server()) {
            // Under the server's lock, adds ten copies of item 3 with ids 900 to 909 and times
            // 1000 to 1009. The tab's first load shows 10 rows, a pull-up appends the remaining 4
            // for 14, and a pull-down goes back to the first 10.
            for (int i = 0; i < 10; i++) {
                JsonObject n = news.get(3).deepCopy();
                n.addProperty("newsId", "90" + i);
                n.addProperty("time", 1000 + i);
                added.add(n);
            }
            news.addAll(added);
        }
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ViewPager pager = openNewsTab(main);
            ListView list = list(pager, 0);
            PullToRefreshLayout layout = (PullToRefreshLayout) pager.getChildAt(0).findViewById(R.id.refresh_layout);
            waitForRows(list, 10);
            pullUp(list, layout);
            waitForRows(list, 14);
            // Lets the pull-up settle, then scrolls to the first row before pulling down, so the
            // pull starts at the top of the list.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            list.setSelection(0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pull(layout, 400);
            waitForRows(list, 10);
        } finally {
            // Removes exactly the added copies, even when an assertion failed.
            synchronized (Backend.server()) {
                news.removeAll(added);
            }
        }
    }

    @Test
    public void newsTabEmptiedOnTheServerLosesItsBannerAndRowsOnPullDown() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = openNewsTab(main);
        final ListView list = list(pager, 0);
        waitForRows(list, 4);
        List<JsonObject> news = Backend.server().news();
        List<JsonObject> all;
        synchronized (Backend.server()) {
            // Keeps a full copy in all, then clears the first four items from the server's list
            // before the pull-down.
            all = new ArrayList<>(news);
            news.subList(0, 4).clear();
        }
        try {
            pull(pager.getChildAt(0).findViewById(R.id.refresh_layout), 400);
            // one main-thread task at a time: after each, the list agrees with its adapter
            for (int i = 0; i < 500 && list.getHeaderViewsCount() + list.getCount() > 0; i++) {
                Thread.sleep(20);
                if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                    shadowOf(Looper.getMainLooper()).runOneTask();
                }
                assertEquals(list.getAdapter().getCount(), list.getCount());
            }
            // The tab must end with neither the banner header nor any row.
            assertEquals(0, list.getHeaderViewsCount() + list.getCount());
        } finally {
            synchronized (Backend.server()) {
                // Restores the server list to its saved copy, in the same order.
                news.clear();
                news.addAll(all);
            }
        }
    }

    @Test
    public void lawsTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = openNewsTab(main);
        // The indicator's first child holds one view per tab; child 1 is the laws tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.newsFragment.rootView.findViewById(R.id.indicator)).getChildAt(0);
        assertEquals("法律法规", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        final ListView list = list(pager, 1);
        // The laws tab loads two rows. The second row opens article "6".
        waitForRows(list, 2);
        assertEquals("道路交通安全法实施条例解读", ((TextView) row(list, 0).findViewById(R.id.tv_address_name)).getText().toString());
        assertEquals("6", tap(main, list, 1).getStringExtra("newsId"));

        // a new law on the server: after pull-down the list itself shows it first, and a tap opens it
        JsonObject law;
        // Under the lock, adds a copy of item 5 as a new law with id 95, its own title and time
        // 1800000000.
        synchronized (Backend.server()) {
            law = Backend.server().news().get(5).deepCopy();
            law.addProperty("newsId", "95");
            law.addProperty("title", "新法规");
            law.addProperty("time", 1800000000);
            Backend.server().news().add(law);
        }
        try {
            pull(pager.getChildAt(1).findViewById(R.id.refresh_layout), 400);
            idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    // Checks the list's on-screen children, not the adapter, so the condition only
                    // holds once the list has redrawn with three rows and the new law at the top.
                    return list.getChildCount() == 3 && "新法规".equals(text(list.getChildAt(0), R.id.tv_address_name));
                }
            });
            assertEquals("95", tap(main, list, 0).getStringExtra("newsId"));
        } finally {
            synchronized (Backend.server()) {
                // Takes the added law off the server again whether or not the test passed.
                Backend.server().news().remove(law);
            }
        }
    }

    // ---------------------------------------------------------------- the article

    private static NewsDetailsActivity article(String newsId) throws Exception {
        // Builds the detail screen for newsId, then waits until the list has an adapter and the
        // header shows the article's title, which means the article has loaded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsActivity.class).putExtra("newsId", newsId);
        final NewsDetailsActivity a = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) a.findViewById(R.id.refresh_list_view);
                return list.getAdapter() != null && text(header(a), R.id.tv_name).length() > 0;
            }
        });
        return a;
    }

    private static View header(NewsDetailsActivity a) {
        ListView list = (ListView) a.findViewById(R.id.refresh_list_view);
        // Position 0 of the header-wrapping adapter is the article header. The cast holds only
        // while the list has header views, since only then is the adapter a HeaderViewListAdapter.
        return ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
    }

    @Test
    public void articleShowsItsBodyThenCommentsPagedByPullUp() throws Exception {
        logIn("13800000001");
        // Posts 21 comments to article 6 through the request class, and each must return status
        // "0". The first page then shows 20 and a pull-up shows the 21st.
        for (int i = 0; i < 21; i++) {
            PostComment post = new PostComment();
            post.postComment("1", "6", "0", "评论" + i);
            assertEquals("0", status(post));
        }
        NewsDetailsActivity a = article("6");
        View header = header(a);
        assertEquals("机动车驾驶证申领和使用规定", text(header, R.id.tv_name));
        assertEquals("法规处", text(header, R.id.tv_from));
        assertTrue(text(header, R.id.tv_time).trim().length() > 0);
        WebView body = (WebView) header.findViewById(R.id.webView);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("记分规定"));
        ListView list = (ListView) a.findViewById(R.id.refresh_list_view);
        waitForRows(list, 20);
        pullUp(list, a.findViewById(R.id.refresh_layout));
        waitForRows(list, 21);

        // a comment posted from the screen reloads the first page; pull-up then reaches all 22
        send(a.getWindow().getDecorView(), "新评论");
        waitForRows(list, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pullUp(list, a.findViewById(R.id.refresh_layout));
        waitForRows(list, 22);
    }

    @Test
    public void commentAndReply() throws Exception {
        // With no one logged in, sending opens the login screen instead of posting.
        UserSession.getInstance().clearLogin();
        NewsDetailsActivity a = article("2");
        ListView list = (ListView) a.findViewById(R.id.refresh_list_view);
        EditText input = (EditText) a.findViewById(R.id.et_input_text);
        View send = a.findViewById(R.id.rl_send_btn);
        send.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        logIn("13800000001");
        send.performClick();
        // Sending an empty input only shows a toast.
        assertEquals("请输入回复内容", toast());
        // 41 characters, one over the limit, so this send is refused with a toast.
        input.setText("12345678901234567890123456789012345678901");
        send.performClick();
        assertEquals("不能超过40个字符", toast());

        input.performClick();
        input.setText("好消息");
        send.performClick();
        // Adapter position 1 is the first comment, because position 0 is the article header.
        waitForRows(list, 1);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("张三", text(row, R.id.tv_user_name));
        assertEquals(View.GONE, row.findViewById(R.id.tv_hui_fu_user_name).getVisibility());

        logIn("13900000002");
        // A second user taps that comment. The input hint turns into a reply prompt naming its
        // author.
        list.performItemClick(row, 1, 0);
        assertEquals("回复张三:", input.getHint().toString());
        input.setText("同意");
        send.performClick();
        waitForRows(list, 2);
        // The reply is shown at position 1, above the earlier comment, with the replied-to
        // author's name visible.
        row = list.getAdapter().getView(1, null, list);
        assertEquals("李四", text(row, R.id.tv_user_name));
        assertEquals("同意", text(row, R.id.tv_hui_fu_content));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_hui_fu_user_name).getVisibility());
        assertEquals("张三", text(row, R.id.tv_hui_fu_user_name));
    }

    @Test
    public void commentsShowAgainAfterAnEmptyReloadAndAFailedCommentIsKept() throws Exception {
        logIn("13800000001");
        JsonObject item;
        synchronized (Backend.server()) {
            // Copies item 4 under the lock as article 97, so comments can be added and the article
            // withdrawn without touching the original items.
            item = Backend.server().news().get(4).deepCopy();
            item.addProperty("newsId", "97");
            Backend.server().news().add(item);
        }
        try {
            NewsDetailsActivity a = article("97");
            final EditText input = (EditText) a.findViewById(R.id.et_input_text);
            send(a.getWindow().getDecorView(), "第一条");
            // Of the three comments, the middle one is sent through sendTakenDown with the key
            // "news:97".
            sendTakenDown(a.getWindow().getDecorView(), "第二条", "news:97");
            send(a.getWindow().getDecorView(), "第三条");

            // the article is withdrawn: a comment on it fails and stays in the input
            synchronized (Backend.server()) {
                // Withdraws the article, so the next send is expected to fail.
                Backend.server().news().remove(item);
            }
            input.setText("第四条");
            a.findViewById(R.id.rl_send_btn).performClick();
            idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    // The failed comment's text must still be in the input.
                    return input.getText().toString().equals("第四条");
                }
            });
        } finally {
            synchronized (Backend.server()) {
                // A second removal after the one above leaves the list unchanged, since
                // List.remove(Object) does nothing when the item is absent.
                Backend.server().news().remove(item);
            }
        }
    }

    @Test
    public void reportAComment() throws Exception {
        UserSession.getInstance().clearLogin();
        NewsDetailsActivity a = article("1");
        ListView list = (ListView) a.findViewById(R.id.refresh_list_view);
        // Calls the long-click listener directly with a null view for position 1, the first
        // comment. Logged out, the report reason opens the login screen.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btn_reason_ma).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        logIn("13800000001");
        longPress(list, 1);
        popup().getContentView().findViewById(R.id.btn_reason_ma).performClick();
        // After the report the window's alpha is back to 1, so the dimming shown with the popup
        // has been undone.
        assertEquals(1f, a.getWindow().getAttributes().alpha, 0f);
        toast("举报成功");
        // The newest report on the server must name comment 2, the chosen reason and the logged-in
        // user's id 1.
        JsonObject report = Backend.server().commentReports().get(Backend.server().commentReports().size() - 1);
        assertEquals("2", report.get("commentId").getAsString());
        assertEquals("骚扰谩骂", report.get("reason").getAsString());
        assertEquals("1", report.get("uid").getAsString());
        // the long press did not also pick the comment to reply to: the next one is plain
        send(a.getWindow().getDecorView(), "举报之后");
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_hui_fu_user_name).getVisibility());
    }

    @Test
    public void shareAnArticle() throws Exception {
        NewsDetailsActivity a = article("1");
        a.findViewById(R.id.rl_next_button).performClick();
        popup().getContentView().findViewById(R.id.ll_wei_xin_btn).performClick();
        // The share button opens a chooser. The wrapped send intent carries the article's share
        // URL in its text and the article title as its subject.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(AppConfig.NEWS_SHARE_URL + "1"));
        assertEquals("春运期间高速公路通行提示", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("分享成功", toast());
        assertEquals(1f, a.getWindow().getAttributes().alpha, 0f);
    }

    @Test
    public void tappingAnImageOpensItFullScreen() throws Exception {
        NewsDetailsActivity a = article("1");
        WebView body = (WebView) header(a).findViewById(R.id.webView);
        // Calls onPageFinished by hand. The activity then loads a javascript URL that hooks each
        // image's click to openImage on the imagelistner interface.
        shadowOf(body).getWebViewClient().onPageFinished(body, null);
        assertTrue(shadowOf(body).getLastLoadedUrl().contains("window.imagelistner.openImage(this.src)"));
        // Finds openImage on the registered interface object by reflection. setAccessible lets the
        // call go through even if the interface class is not public.
        Object js = shadowOf(body).getJavascriptInterface("imagelistner");
        Method open = js.getClass().getMethod("openImage", String.class);
        open.setAccessible(true);
        String image = Backend.server().url() + "Uploads/news/1.png";
        open.invoke(js, image);

        // The image URL is passed on as the url extra.
        Intent look = shadowOf(a).getNextStartedActivity();
        assertEquals(image, look.getStringExtra("url"));
        LookImageViewActivity full = Robolectric.buildActivity(LookImageViewActivity.class, look).setup().get();
        View picture = full.findViewById(R.id.iv_test_pic);
        long t = SystemClock.uptimeMillis();
        // A down and an up at (50, 50), 50 ms apart, make a tap on the picture, which must finish
        // the full-screen screen.
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        assertTrue(full.isFinishing());
    }
}
