/*
 * Walks the login screen, the person centre and its settings rows against the shared
 * BackendServer, opening each screen by clicking and following the intent it starts through the
 * Pages helpers. Most tests log in through Backend.logIn with a phone number of their own, so
 * codes, settings and feedback stored on the server for one test do not affect another.
 * UserSession is a singleton that outlives each test, so a test that needs the logged-out state
 * clears it first. Several tests check persistence by reloading the session from storage with
 * load().
 */
package com.bu.shanxigonganjiaotong.activities;

import static com.bu.shanxigonganjiaotong.Backend.logIn;
import static com.bu.shanxigonganjiaotong.Backend.idleUntil;
import static com.bu.shanxigonganjiaotong.activities.Pages.centre;
import static com.bu.shanxigonganjiaotong.activities.Pages.next;
import static com.bu.shanxigonganjiaotong.activities.Pages.popup;
import static com.bu.shanxigonganjiaotong.activities.Pages.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bu.shanxigonganjiaotong.Backend;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.UserSession;
import com.bu.shanxigonganjiaotong.beans.UserData;
import com.bu.shanxigonganjiaotong.views.SwitchButton;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.utils.StorageUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** Jobs 32-34 and 38-43: login, the person centre and its settings rows. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Runs before any activity is built, so every screen reads this server's address.
     */
    @BeforeClass
    public static void server() {
        Backend.server();
    }

    @Test
    public void logInBySmsCode() throws Exception {
        // Logged out first so that the centre shows its login row.
        UserSession.getInstance().clearLogin();
        PersonCenterActivity centre = centre();
        centre.findViewById(R.id.tv_login_now).performClick();
        LoginActivity login = next(centre, LoginActivity.class);
        EditText phone = (EditText) login.findViewById(R.id.et_input_phone_num);
        EditText code = (EditText) login.findViewById(R.id.et_input_sms_num);
        TextView getCode = (TextView) login.findViewById(R.id.verification_code_time);
        View send = login.findViewById(R.id.tv_login);

        // A number starting with 12 is refused on the device, so its toast is there at once
        // without idling.
        phone.setText("12000000032");
        getCode.performClick();
        assertEquals("请输入正确的电话号码", ShadowToast.getTextOfLatestToast());
        phone.setText("15806060032");
        getCode.performClick();
        // Idling lets the countdown show its first text before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60s后重发", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        // The server must have issued a code before the clock is pushed past the 60-second
        // countdown, because that code is read back further down.
        idleUntil(() -> Backend.server().smsCode("15806060032") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        send.performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        code.setText("12345");
        send.performClick();
        assertEquals("验证码输入有误", ShadowToast.getTextOfLatestToast());
        String right = Backend.server().smsCode("15806060032");
        // Shifts the right code left by one digit and appends a digit that differs from its first,
        // so the guess keeps its length yet can never equal the right code: "123456" gives
        // "234569".
        code.setText(right.substring(1) + (right.charAt(0) == '9' ? '0' : '9'));
        send.performClick();
        toast("登录失败");
        // The server's refusal leaves the session logged out.
        assertFalse(UserSession.getInstance().isLogin);

        code.setText(right);
        send.performClick();
        idleUntil(login::isFinishing);
        // This number has no plate bound, so a successful login continues to the no-plate profile
        // screen.
        next(login, PersonCenterNoBandCarNumActivity.class);
        login.findViewById(R.id.tv_clause).performClick();
        UserTermActivity terms = next(login, UserTermActivity.class);   // Chinese text: the charset is named
        assertEquals("text/html; charset=UTF-8", shadowOf((WebView) terms.findViewById(R.id.web_view)).getLastLoadData().mimeType);
        String uid = UserSession.getInstance().userInfo.uid;
        // Emptying the in-memory user and calling load() shows the login was written to storage,
        // not only held in memory.
        UserSession.getInstance().userInfo = new UserData();
        UserSession.getInstance().load();
        assertTrue(UserSession.getInstance().isLogin);
        assertEquals(uid, UserSession.getInstance().userInfo.uid);
        assertEquals("15806060032", UserSession.getInstance().userInfo.phone);
    }

    @Test
    public void completeTheProfileAfterLogin() throws Exception {
        logIn("15806060033");
        PersonCenterNoBandCarNumActivity profile = Robolectric.buildActivity(PersonCenterNoBandCarNumActivity.class).setup().get();
        // The expected default nickname ends with the phone's last four digits.
        assertEquals("用户0033", ((TextView) profile.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("未绑定", ((TextView) profile.findViewById(R.id.tv_car_num)).getText().toString());
        profile.findViewById(R.id.rl_car_num).performClick();
        Intent plate = shadowOf(profile).getNextStartedActivity();
        // The plate row reuses ChangNickNameActivity, told apart by the "carNumTag" extra.
        assertEquals(ChangNickNameActivity.class.getName(), plate.getComponent().getClassName());
        assertEquals("carNumTag", plate.getStringExtra("carNumTag"));
        profile.findViewById(R.id.rl_engin_num).performClick();
        next(profile, BindEngineActivity.class);
        profile.findViewById(R.id.rl_sure).performClick();
        assertTrue(profile.isFinishing());
    }

    @Test
    public void personCentreShowsTheSessionAndTheEngineFromGetStatus() throws Exception {
        UserSession.getInstance().clearLogin();
        PersonCenterActivity out = centre();
        assertEquals(View.VISIBLE, out.findViewById(R.id.rl_login_now).getVisibility());
        assertEquals(View.GONE, out.findViewById(R.id.rl_exit).getVisibility());

        logIn("13800000001");
        // Blanking the engine in the session means the "AB1234" awaited below must come from the
        // server after the screen opens.
        UserSession.getInstance().userInfo.engine = "";
        ActivityController<PersonCenterActivity> controller = Robolectric.buildActivity(PersonCenterActivity.class).setup();
        PersonCenterActivity in = controller.get();
        assertEquals(View.GONE, in.findViewById(R.id.rl_login_now).getVisibility());
        assertEquals(View.VISIBLE, in.findViewById(R.id.rl_exit).getVisibility());
        assertEquals("张三", ((TextView) in.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("陕A12345", ((TextView) in.findViewById(R.id.tv_car_num)).getText().toString());
        TextView engine = (TextView) in.findViewById(R.id.tv_engin_num);
        // The engine text is filled in asynchronously, so it is polled rather than read once.
        idleUntil(() -> "AB1234".equals(engine.getText().toString()));

        in.findViewById(R.id.rl_exit).performClick();   // job 34: the next user (no engine) logs in
        idleUntil(() -> !UserSession.getInstance().isLogin);
        logIn("15806060034");
        // Restarting the same activity instance makes it read the new session; the engine view
        // kept from before must now be emptied, not left showing "AB1234".
        controller.pause().stop().restart().resume();
        assertEquals("", engine.getText().toString());
    }

    @Test
    public void pushSwitchShowsTheStoredStateAndSavesAToggle() throws Exception {
        logIn("15806060038");
        PersonCenterActivity centre = centre();
        centre.findViewById(R.id.rl_push).performClick();
        PushNotificationSettingActivity push = next(centre, PushNotificationSettingActivity.class);
        SwitchButton button = (SwitchButton) push.findViewById(R.id.s_switch);
        // The switch turns on only once the stored state has arrived, and loading it shows no
        // toast.
        idleUntil(button::isChecked);
        assertEquals(0, ShadowToast.shownToastCount());
        button.performClick();
        toast("关闭成功");

        PushNotificationSettingActivity again = Robolectric.buildActivity(PushNotificationSettingActivity.class).setup().get();
        // A fresh screen reads the state from the server; a non-empty private messageList marks
        // that the reply has arrived, so the switch can then be checked.
        idleUntil(() -> !((List<?>) ReflectionHelpers.getField(again, "messageList")).isEmpty());
        assertFalse(((SwitchButton) again.findViewById(R.id.s_switch)).isChecked());
    }

    @Test
    public void feedbackRefusesEmptyAndClosesWhenSent() throws Exception {
        logIn("15806060039");
        PersonCenterActivity centre = centre();
        centre.findViewById(R.id.rl_opinion).performClick();
        FeedbackActivity feedback = next(centre, FeedbackActivity.class);
        // Sending with an empty box is refused before any request goes out.
        feedback.findViewById(R.id.rl_next_button).performClick();
        toast("请填写意见后再发送");
        ((EditText) feedback.findViewById(R.id.feedback_input_view)).setText("路口信号灯时间太短");
        feedback.findViewById(R.id.rl_next_button).performClick();
        idleUntil(feedback::isFinishing);
        toast("发送成功");
        // The server keeps every feedback sent during the run, so only the last entry belongs to
        // this test.
        List<JsonObject> sent = Backend.server().feedback();
        assertEquals("路口信号灯时间太短", sent.get(sent.size() - 1).get("content").getAsString());
    }

    @Test
    public void inviteHandsTheAppInviteToTheShareStandIn() throws Exception {
        // Sharing needs no login.
        PersonCenterActivity centre = centre();
        centre.findViewById(R.id.rl_invite).performClick();
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.ll_wei_xin_btn).performClick();
        // The started activity is a chooser; the ACTION_SEND intent travels wrapped in its
        // EXTRA_INTENT.
        Intent send = shadowOf(centre).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(centre.getString(R.string.setting_share_content)));
        assertTrue(text.contains(centre.getString(R.string.setting_share_url)));
        toast("分享成功");
    }

    @Test
    public void clearImageCacheShowsZero() throws Exception {
        // Writes a 2 MiB file into the image loader's cache directory; the centre shows the cache
        // size in whole megabytes, so 2 * 1024 * 1024 bytes reads "2MB".
        File cache = StorageUtils.getCacheDirectory(RuntimeEnvironment.getApplication());
        try (FileOutputStream out = new FileOutputStream(new File(cache, "picture"))) {
            out.write(new byte[2 * 1024 * 1024]);
        }
        PersonCenterActivity centre = centre();
        TextView size = (TextView) centre.findViewById(R.id.tv_size);
        assertEquals("2MB", size.getText().toString());
        centre.findViewById(R.id.rl_clear).performClick();
        assertEquals("0MB", size.getText().toString());
        // Clearing deletes the files themselves, not just the size shown.
        assertEquals(0, cache.listFiles().length);
    }

    @Test
    public void aboutUsOpensItsTermsPage() throws Exception {
        PersonCenterActivity centre = centre();
        centre.findViewById(R.id.rl_about_us).performClick();
        AboutUsActivity about = next(centre, AboutUsActivity.class);
        // Only the prefix is checked, so the assertion holds whatever version text follows.
        assertTrue(((TextView) about.findViewById(R.id.tv_versions)).getText().toString().startsWith("版本"));
        about.findViewById(R.id.rl_about).performClick();
        UserTermActivity terms = next(about, UserTermActivity.class);
        assertEquals("山西公安交通APP介绍", ((TextView) terms.findViewById(R.id.tv_title_bar_text_id)).getText().toString());
        assertTrue(shadowOf((WebView) terms.findViewById(R.id.web_view)).getLastLoadData().data.length() > 0);
    }

    @Test
    public void logOutClearsTheSession() throws Exception {
        logIn("15806060043");
        PersonCenterActivity centre = centre();
        // This number has no plate, which the centre shows before logging out.
        assertEquals("未绑定", ((TextView) centre.findViewById(R.id.tv_car_num)).getText().toString());
        centre.findViewById(R.id.rl_exit).performClick();
        idleUntil(() -> !UserSession.getInstance().isLogin);
        assertEquals(View.VISIBLE, centre.findViewById(R.id.rl_login_now).getVisibility());
        assertEquals(View.GONE, centre.findViewById(R.id.rl_exit).getVisibility());
        // Reloading from storage shows that logging out cleared the saved login too.
        UserSession.getInstance().load();
        assertFalse(UserSession.getInstance().isLogin);
    }
}
