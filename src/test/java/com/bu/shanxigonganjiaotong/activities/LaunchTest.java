/*
 * Checks where a launch leads: DefaultActivity sends a first run to the guide and later runs to
 * the splash with the server's launch ad, or straight to MainActivity when there is no ad.
 * Robolectric only records the intents an activity starts, so each test builds the next screen
 * itself from the recorded intent. The stored "FirstIn" flag picks the branch, which is why the
 * later-run tests set it first. Tests that empty the server's ad list refill it afterwards, since
 * the server is shared by the whole run.
 */
package com.bu.shanxigonganjiaotong.activities;

import static com.bu.shanxigonganjiaotong.Backend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.bu.shanxigonganjiaotong.Backend;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.utils.AppUtils;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @BeforeClass
    public static void server() {
        Backend.server();
    }

    /**
     * Uses the package manager's launch intent, as a start from the home screen would.
     */
    private DefaultActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return (DefaultActivity) Robolectric.buildActivity(DefaultActivity.class, intent).setup().get();
    }

    /**
     * Each poll advances the main looper by 500 ms so that delayed starts can fire;
     * getNextStartedActivity removes the intent it returns, so the one found is kept in started.
     */
    private Intent waitForStart(final ShadowActivity activity) throws Exception {
        final Intent[] started = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                started[0] = activity.getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    @Test
    public void firstRunShowsTheGuideOnceThenMain() throws Exception {
        DefaultActivity activity = launch();
        // A first run goes straight to the guide, with no delay to wait for.
        assertEquals(WelcomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The flag is already set once the guide has been started, so a second launch goes to the
        // splash instead.
        assertTrue(AppUtils.getBoolean("FirstIn", false));

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) welcome.findViewById(R.id.viewpage);
        View start = welcome.findViewById(R.id.main_textview);
        // The start button shows on the page at index 3.
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterRunShowsTheLaunchAdThenMain() throws Exception {
        AppUtils.saveBoolean("FirstIn", true);
        DefaultActivity activity = launch();
        Intent splash = waitForStart(shadowOf(activity));
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        SplashActivity splashActivity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        // Three seconds of looper time let the splash's delay run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(splashActivity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splashActivity.isFinishing());
    }

    @Test
    public void noLaunchAdGoesOnToMain() throws Exception {
        AppUtils.saveBoolean("FirstIn", true);
        List<JsonObject> ads = Backend.server().ads();
        List<JsonObject> saved;
        // The list is the server's own; it is copied and emptied under the server's monitor and
        // refilled in finally, so later tests still see the launch ad.
        synchronized (Backend.server()) {
            saved = new ArrayList<>(ads);
            ads.clear();
        }
        try {
            Intent next = waitForStart(shadowOf(launch()));
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            synchronized (Backend.server()) {
                ads.addAll(saved);
            }
        }
    }

    @Test
    public void tappingTheAdOpensItsPage() throws Exception {
        AppUtils.saveBoolean("FirstIn", true);
        Intent splash = waitForStart(shadowOf(launch()));
        SplashActivity splashActivity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        splashActivity.findViewById(R.id.iv_imageview).performClick();
        Intent page = shadowOf(splashActivity).getNextStartedActivity();
        assertEquals(MainWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("splash", page.getStringExtra("tag"));
        String adUrl = Backend.server().url() + "Uploads/page/safety.html";   // the seeded launch ad's link
        assertEquals(adUrl, page.getStringExtra("adUrl"));
        assertEquals("交警提醒您", page.getStringExtra("adTitle"));

        ActivityController<MainWebViewActivity> screen = Robolectric.buildActivity(MainWebViewActivity.class, page).setup();
        MainWebViewActivity web = screen.get();
        android.webkit.WebView webView = (android.webkit.WebView) web.findViewById(R.id.webView);
        assertEquals(adUrl, shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, adUrl);   // the page has loaded: its images get the tap hook
        // Once the page has finished, the screen loads a script that hooks its images, so the last
        // thing loaded is that script rather than the page.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("window.imagelistner.openImage"));

        // one Back leaves the page (no history); a quick second one still leads to MainActivity once
        back(web);
        assertTrue(web.isFinishing());
        // The second Back arrives after the screen is finishing; destroying it must then leave
        // exactly one MainActivity start, which the assertNull confirms.
        back(web);
        screen.destroy();
        assertEquals(MainActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    private static void back(android.app.Activity activity) {
        // A down event followed by an up event, as a real key press sends.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
