package com.bu.shanxigonganjiaotong;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import backend.BackendServer;

import com.bu.shanxigonganjiaotong.beans.UserData;
import com.bu.shanxigonganjiaotong.request.BeanRequest;
import com.bu.shanxigonganjiaotong.request.LoginRequest;
import com.bu.shanxigonganjiaotong.request.SmsCode;

/**
 * The backend stand-in for the tests, started once for the run, and the wait for background work.
 * Call server() in @BeforeClass, before the app reads AppConfig.
 */
public class Backend {

    private static BackendServer server;

    public static synchronized BackendServer server() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("app.server", server.url());
        }
        return server;
    }

    /** Logs in through the app's requests with the code the stand-in "sent", as LoginActivity does. */
    public static UserData logIn(final String phone) throws Exception {
        final String before = server().smsCode(phone);
        new SmsCode().sendSmsCode(phone);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.smsCode(phone) != null && !server.smsCode(phone).equals(before);
            }
        });
        UserSession.getInstance().clearLogin();
        LoginRequest login = new LoginRequest();
        login.login(phone, server.smsCode(phone), "");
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

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
