/*
 * Starts one BackendServer for the whole JVM and hands its address to the app through the
 * "app.server" system property, then drives the app's own request classes the way its screens do.
 * logIn asks for an SMS code, waits until the server holds a fresh one, logs in with it and stores
 * the reply in the UserSession singleton. user builds on logIn and can also bind a plate, and
 * status waits for a StringRequest's reply. Every wait goes through idleUntil, which sleeps and
 * drains the Robolectric main looper in turn, so that replies posted to the main thread get
 * delivered.
 */
package com.bu.shanxigonganjiaotong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import backend.BackendServer;

import com.bu.shanxigonganjiaotong.beans.UserData;
import com.bu.shanxigonganjiaotong.request.BeanRequest;
import com.bu.shanxigonganjiaotong.request.BindLicense;
import com.bu.shanxigonganjiaotong.request.LoginRequest;
import com.bu.shanxigonganjiaotong.request.SmsCode;
import com.bu.shanxigonganjiaotong.request.StringRequest;

/**
 * The backend stand-in for the tests, started once for the run, the app's requests as the tests make
 * them, and the wait for background work. Call server() in @BeforeClass, before the app reads AppConfig.
 */
public class Backend {

    private static BackendServer server;

    /**
     * Synchronized so that concurrent first calls start only one server; every later call returns
     * the same instance and URL.
     */
    public static synchronized BackendServer server() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("app.server", server.url());
        }
        return server;
    }

    /** Logs in through the app's requests with the code the stand-in "sent", as LoginActivity does. */
    public static UserData logIn(final String phone) throws Exception {
        // The code held before sending lets the wait below tell a new code from one left by an
        // earlier login of this phone; it is null if this phone never asked for one.
        final String before = server().smsCode(phone);
        new SmsCode().sendSmsCode(phone);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.smsCode(phone) != null && !server.smsCode(phone).equals(before);
            }
        });
        // Clearing first keeps the isLogin wait below from passing on the previous user's session.
        UserSession.getInstance().clearLogin();
        LoginRequest login = new LoginRequest();
        login.login(phone, server.smsCode(phone), "");
        // The listener is attached after login() but before the looper is idled, which is where
        // the reply is handled.
        login.setListener(new BeanRequest.ResponseListener<UserData>() {
            public void onDataLoaded(ArrayList<UserData> data) {
                UserSession.getInstance().saveUser(data.get(0));
            }

            public void onDataStatus(ArrayList<UserData> data, String status) {
            }
        });
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return UserSession.getInstance().isLogin;
            }
        });
        return UserSession.getInstance().userInfo;
    }

    /**
     * Shared by all user() calls in the JVM and never reset, so each call gets a phone no other
     * call has used.
     */
    private static int users;

    /** A new user (own phone: prefix + a serial) logged in; with a letter, plate 陕+letter+5 digits bound. */
    public static UserData user(String prefix, String letter) throws Exception {
        String phone = String.format("%s%04d", prefix, ++users);
        UserData user = logIn(phone);
        if (letter != null) {
            // For an 11-digit phone, substring(6) is its last five digits: prefix "1580606" on the
            // first call gives "15806060001", and with letter "A" the plate is "陕A60001".
            String plate = "陕" + letter + phone.substring(6);
            BindLicense bind = new BindLicense();
            bind.bindLicense(user.uid, user.token, plate);
            assertEquals("0", status(bind));
            user.plateNumber = plate;
            UserSession.getInstance().saveUser(user);
        }
        return user;
    }

    /** Waits for the status the sent request's reply carries (onStatusOk or onStatusError). */
    public static String status(StringRequest request) throws Exception {
        final String[] status = new String[1];
        request.setListener(new StringRequest.StatusListener() {
            public boolean onStatusOk(String s) {
                status[0] = s;
                return false;
            }

            public void onStatusError(String s) {
                status[0] = s;
            }
        });
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return status[0] != null;
            }
        });
        return status[0];
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            // The condition is tested before any idling, so one that already holds returns at
            // once; the sleep gives background threads time to post their replies.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
