/*
 * Checks the home screen: tab switching, the header ads and their timer, today's news and
 * pull-to-refresh, friend links, the media popup, icon shortcuts and the double-Back exit, all
 * against the shared BackendServer's data. start builds MainActivity into the main field, which
 * next, assertTab and tab then act on, so every test calls start or home first. home waits for the
 * two asynchronous loads, news and ads, before returning. Private fields are reached with
 * ReflectionHelpers to drive the banner timer by hand or to empty a server list, which is refilled
 * in finally because the server is shared.
 */
package com.bu.shanxigonganjiaotong.activities;

import static com.bu.shanxigonganjiaotong.Backend.idleUntil;
import static com.bu.shanxigonganjiaotong.activities.Pages.popup;
import static com.bu.shanxigonganjiaotong.activities.Pages.pull;
import static com.bu.shanxigonganjiaotong.activities.Pages.tapIcon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.Backend;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.request.BeanRequest;
import com.bu.shanxigonganjiaotong.request.SmsCode;
import com.bu.shanxigonganjiaotong.utils.TimeUtils;
import com.bu.shanxigonganjiaotong.views.FriendLinkView;
import com.bu.shanxigonganjiaotong.views.LoadingDialog;
import com.bu.shanxigonganjiaotong.views.MyHorizontalListView;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The phone used for the move-car login; the code sent to it is read back from the server.
     */
    private static final String PHONE = "13800000001";

    @BeforeClass
    public static void server() {
        Backend.server();
    }

    private MainActivity main;

    private MainActivity start(Intent intent) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return main;
    }

    /** Home with its ads and today's news loaded. */
    private ListView home() throws Exception {
        start(null);
        final ListView list = (ListView) main.findViewById(R.id.refresh_list_view);
        // The news list holds two extra rows besides the articles (5 articles give 7), so a count
        // above 2 means at least one article has loaded; a child in the ad container means the ads
        // have loaded too.
        idleUntil(() -> list.getAdapter() != null && list.getCount() > 2
                && ((ViewGroup) main.findViewById(R.id.ll_ad_content)).getChildCount() > 0);
        return list;
    }

    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertStarts(Class<? extends Activity> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /**
     * Raw listener for any request: a data reply sets done[0], and a status reply fails the test
     * with its message.
     */
    private static BeanRequest.ResponseListener listener(final boolean[] done) {
        return new BeanRequest.ResponseListener() {
            public void onDataLoaded(ArrayList data) {
                done[0] = true;
            }

            public void onDataStatus(ArrayList data, String message) {
                throw new AssertionError(message);
            }
        };
    }

    /**
     * Exactly one tab may be marked: for each of the five, the icon is selected and the label blue
     * only when it is the one passed in.
     */
    private void assertTab(int icon, int label) {
        int[] icons = {R.id.iv_main, R.id.iv_new, R.id.iv_traffic, R.id.iv_move_car, R.id.iv_test};
        int[] labels = {R.id.tv_main, R.id.tv_new, R.id.tv_traffic, R.id.tv_move_car, R.id.tv_test};
        int blue = main.getResources().getColor(R.color.color_blue_32);
        for (int i = 0; i < icons.length; i++) {
            assertEquals(icons[i] == icon, main.findViewById(icons[i]).isSelected());
            assertEquals(labels[i] == label, ((TextView) main.findViewById(labels[i])).getCurrentTextColor() == blue);
        }
    }

    private void tab(int button) {
        main.findViewById(button).performClick();
        // Idling lets the tab's fragment change go through before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsSwitchFragmentsAndTheHeaderIconsLeadToTabs() throws Exception {
        home();
        assertTab(R.id.iv_main, R.id.tv_main);
        tab(R.id.ll_new_btn);
        assertTab(R.id.iv_new, R.id.tv_new);
        assertTrue(main.newsFragment.isVisible());
        tab(R.id.ll_traffic_btn);
        assertTab(R.id.iv_traffic, R.id.tv_traffic);
        assertTrue(main.trafficFragment.isVisible() && main.newsFragment.isHidden());
        tab(R.id.ll_test_btn);
        assertTab(R.id.iv_test, R.id.tv_test);
        tab(R.id.ll_main_btn);
        assertTab(R.id.iv_main, R.id.tv_main);
        assertTrue(main.trafficFragment.isHidden());

        // Header icon 0 leads to the traffic tab, icon 2 to the test tab and the more button to
        // the news tab.
        tapIcon(main, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTab(R.id.iv_traffic, R.id.tv_traffic);
        tab(R.id.ll_main_btn);
        tapIcon(main, 2);
        assertTab(R.id.iv_test, R.id.tv_test);
        tab(R.id.ll_main_btn);
        main.findViewById(R.id.tv_more_btn).performClick();
        assertTab(R.id.iv_new, R.id.tv_new);
    }

    @Test
    public void moveCarTabAsksForLoginThenOpens() throws Exception {
        home();
        tab(R.id.ll_move_car_btn);
        // Without a login the move-car tab starts LoginActivity and leaves the home tab selected.
        Intent gate = next();
        assertStarts(LoginActivity.class, gate);
        assertTab(R.id.iv_main, R.id.tv_main);
        tapIcon(main, 1);
        assertStarts(LoginActivity.class, next());

        // LoginActivity is built from the gate intent so that its result can be fed back against
        // that same request.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, gate).setup().get();
        final boolean[] sent = new boolean[1];
        SmsCode sms = new SmsCode();
        sms.sendSmsCode(PHONE);
        // The listener is set after sending and still hears the reply, which is handled when
        // idleUntil drains the looper.
        sms.setListener(listener(sent));
        idleUntil(() -> sent[0]);
        ((EditText) login.findViewById(R.id.et_input_phone_num)).setText(PHONE);
        ((EditText) login.findViewById(R.id.et_input_sms_num)).setText(Backend.server().smsCode(PHONE));
        login.findViewById(R.id.tv_login).performClick();
        idleUntil(() -> login.isFinishing());
        // Hands the login's result to MainActivity as the answer to the gate intent, which is what
        // switches it to the move-car tab.
        shadowOf(main).receiveResult(gate, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTab(R.id.iv_move_car, R.id.tv_move_car);
        assertTrue(main.moveCarFragment.isVisible());
    }

    @Test
    public void headerAdsOpenTheirPages() throws Exception {
        home();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vpAdvertise);
        List<String> opened = new ArrayList<String>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).findViewById(R.id.ivAdvertise).performClick();
            Intent page = next();
            assertStarts(MainWebViewActivity.class, page);
            assertTrue(page.hasExtra("adTitle"));
            // An ad carries either a url or content, so whichever one is present is recorded.
            opened.add(page.hasExtra("adUrl") ? page.getStringExtra("adUrl") : page.getStringExtra("content"));
        }
        // The server serves two header ads, one of them the safety page.
        assertEquals(2, opened.size());
        assertTrue(opened.contains(Backend.server().url() + "Uploads/page/safety.html"));

        // each timer tick (run here by hand) moves the banner on by one ad
        Object banner = ReflectionHelpers.getField(pager, "mOnPageChangeListener");
        ((Timer) ReflectionHelpers.getField(banner, "timer")).cancel();
        TimerTask tick = ReflectionHelpers.getField(banner, "timerTask");
        // The timer was cancelled above so that ticks happen only when run by hand; the short
        // sleep and idle let a tick already posted before the cancel land, so shown is the settled
        // position.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        int shown = pager.getCurrentItem();
        for (int i = 1; i <= 2; i++) {
            tick.run();
            shadowOf(Looper.getMainLooper()).idle();
            // Each tick moves on one page and wraps at the adapter's count: with shown 1 and a
            // count of 3, the pages are 2 and then 0.
            assertEquals((shown + i) % pager.getAdapter().getCount(), pager.getCurrentItem());
        }
    }

    @Test
    public void todaysNewsOpensTheArticleAndPullDownReloads() throws Exception {
        final ListView list = home();
        // Five articles plus the two extra rows.
        assertEquals(5 + 2, list.getCount());
        View row = list.getChildAt(1);
        assertEquals("春运期间高速公路通行提示", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // The row shows the article's seconds timestamp formatted relative to now, as TimeUtils
        // does it.
        assertEquals(TimeUtils.formatRelativeTime(1735020000L), ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        // Child 1 is the first article, whose id is "1".
        list.performItemClick(row, 1, 0);
        Intent article = next();
        assertStarts(NewsDetailsActivity.class, article);
        assertEquals("1", article.getStringExtra("newsId"));

        final ListAdapter before = list.getAdapter();
        pull(main.findViewById(R.id.refresh_layout), 400);
        // A reload installs a new adapter, so a change of adapter instance marks that it has
        // finished.
        idleUntil(() -> list.getAdapter() != before);
        assertEquals(5 + 2, list.getCount());
    }

    @Test
    public void friendLinksOpenInAppOrInTheBrowser() throws Exception {
        ListView list = home();
        // The friend-link footer is added after its own load; scrolling to the end makes it a
        // laid-out child that the loop below can find.
        idleUntil(() -> list.getFooterViewsCount() > 0);
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        FriendLinkView links = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof FriendLinkView) links = (FriendLinkView) list.getChildAt(i);
        }
        MyHorizontalListView strip = (MyHorizontalListView) links.findViewById(R.id.lv_horizontal_icon);
        // The first link opens in the app's web screen and the third in an external browser
        // through ACTION_VIEW.
        assertEquals(3, strip.getChildCount());
        strip.getChildAt(0).findViewById(R.id.iv_pic).performClick();
        Intent page = next();
        assertStarts(MainWebViewActivity.class, page);
        assertEquals("交警总队", page.getStringExtra("adTitle"));
        assertEquals(Backend.server().url() + "Uploads/page/police.html", page.getStringExtra("adUrl"));
        strip.getChildAt(2).findViewById(R.id.iv_pic).performClick();
        Intent browser = next();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Backend.server().url() + "Uploads/page/exam.html", browser.getDataString());
    }

    @Test
    public void spinnerClosesWhenThereAreNoFriendLinks() throws Exception {
        // The server's private links list, emptied so that the home screen gets no friend links;
        // the loading spinner must still close.
        List<JsonObject> links = ReflectionHelpers.getField(Backend.server(), "links");
        List<JsonObject> saved;
        synchronized (Backend.server()) {
            saved = new ArrayList<>(links);
            links.clear();
        }
        try {
            start(null);
            // The spinner is the latest dialog once MainActivity is set up.
            final Dialog spinner = (LoadingDialog) ShadowDialog.getLatestDialog();
            idleUntil(() -> !spinner.isShowing());
        } finally {
            synchronized (Backend.server()) {
                links.addAll(saved);
            }
        }
    }

    @Test
    public void mediaPopupLinksOpenTheirPages() throws Exception {
        home();
        tapIcon(main, 3);
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        View menu = popup.getContentView();
        int[] web = {R.id.btn_reason_ad, R.id.btn_reason_se, R.id.btn_reason_it, R.id.btn_reason_fw};
        List<String> urls = new ArrayList<String>();
        for (int id : web) {
            menu.findViewById(id).performClick();
            Intent page = next();
            assertStarts(MainWebViewActivity.class, page);
            urls.add(page.getStringExtra("adUrl"));
        }
        // The four web buttons must lead to four different urls, and tapping them closes the
        // popup.
        assertEquals(4, new java.util.HashSet<String>(urls).size());
        assertFalse(popup.isShowing());

        menu.findViewById(R.id.btn_reason_ma).performClick();
        // Both WeiXin buttons start WeiXinServiceActivity; each is built from its own intent so
        // that title, text and image can be compared.
        WeiXinServiceActivity service = Robolectric.buildActivity(WeiXinServiceActivity.class, next()).setup().get();
        menu.findViewById(R.id.btn_reason_zz).performClick();
        WeiXinServiceActivity issue = Robolectric.buildActivity(WeiXinServiceActivity.class, next()).setup().get();
        assertEquals("山西交警服务号", ((TextView) service.findViewById(R.id.tv_title_bar_text_id)).getText().toString());
        assertEquals("山西交警权威发布", ((TextView) issue.findViewById(R.id.tv_title_bar_text_id)).getText().toString());
        TextView serviceText = (TextView) service.findViewById(R.id.tv_content);
        TextView issueText = (TextView) issue.findViewById(R.id.tv_content);
        assertEquals("山西交警", serviceText.getText().toString());
        assertTrue(issueText.getText().length() > 0 && !issueText.getText().equals(serviceText.getText()));
        assertEquals(R.mipmap.wei_xin_jiao_jing, shadowOf(((ImageView) service.findViewById(R.id.iv_pic)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.wei_xin_fa_bu, shadowOf(((ImageView) issue.findViewById(R.id.iv_pic)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void personAnswerAndViolationIconsOpenTheirScreens() throws Exception {
        home();
        main.findViewById(R.id.rl_next_button).performClick();
        assertStarts(PersonCenterActivity.class, next());
        main.findViewById(R.id.iv_online_answer).performClick();
        assertStarts(QuestionActivity.class, next());
        // Icon 4 asks for a login first.
        tapIcon(main, 4);
        assertStarts(LoginActivity.class, next());
    }

    @Test
    public void backTwiceExits() throws Exception {
        start(null);
        // The first Back only shows a toast; the second one finishes the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
