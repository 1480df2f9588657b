/*
 * Pins the reply rules that BeanRequest and StringRequest apply. Bodies are handed straight to
 * onSuccess as an HTTP 200, so no network is involved; the test then checks a real transport
 * failure and UserSession persistence. Status 0 goes to the data or ok callback. Status 2 reaches
 * the status callback as "2", other statuses arrive as their errormsg, and an unparseable body
 * arrives as the exception text. StringRequest also toasts errormsg for status 2, but the toast
 * appears only after the main looper runs. A session written by saveUser comes back through load()
 * until clearLogin.
 */
package com.bu.shanxigonganjiaotong.request;

import static com.bu.shanxigonganjiaotong.Backend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bu.shanxigonganjiaotong.Backend;
import com.bu.shanxigonganjiaotong.UserSession;
import com.bu.shanxigonganjiaotong.beans.AdBean;
import com.bu.shanxigonganjiaotong.beans.AdData;
import com.bu.shanxigonganjiaotong.beans.UserData;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** The reply rules every screen rests on, and the session kept across a restart. */
@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {

    @BeforeClass
    public static void server() {
        Backend.server();
    }

    /**
     * heard[0] records the success callback and heard[1] the status callback. Cases that must
     * prove a callback did not fire reset both to null first.
     */
    private final String[] heard = new String[2];

    private BeanRequest beanReply(String body) {
        BeanRequest request = new BeanRequest();
        // AdBean is the class the body is parsed into; its data list holds AdData, and that list
        // is what the listener receives.
        request.beanClass = AdBean.class;
        request.setListener(new BeanRequest.ResponseListener<AdData>() {
            public void onDataLoaded(ArrayList<AdData> data) {
                heard[0] = "loaded " + data.size();
            }

            public void onDataStatus(ArrayList<AdData> data, String status) {
                heard[1] = status;
            }
        });
        request.onSuccess(new ResponseInfo<Object>(body, 200));
        return request;
    }

    @Test
    public void beanRequestBranchesOnStatus() {
        // Traced: status 0 with one item gives "loaded 1", and status 2 passes "2" itself, not its
        // errormsg. Status 5 passes its errormsg. A body that cannot be parsed never reaches
        // onDataLoaded and reports a status naming JsonSyntaxException.
        beanReply("{\"status\":0,\"errormsg\":\"\",\"data\":[{\"adTitle\":\"a\"}]}");
        assertEquals("loaded 1", heard[0]);
        beanReply("{\"status\":2,\"errormsg\":\"登录已失效\",\"data\":[]}");
        assertEquals("2", heard[1]);
        beanReply("{\"status\":5,\"errormsg\":\"服务器忙\",\"data\":[]}");
        assertEquals("服务器忙", heard[1]);
        heard[0] = heard[1] = null;
        beanReply("not json");
        assertNull(heard[0]);
        assertTrue(heard[1].contains("JsonSyntaxException"));
    }

    private void statusReply(String body) {
        StringRequest request = new StringRequest();
        request.setListener(new StringRequest.StatusListener() {
            public void onStatusError(String status) {
                heard[1] = status;
            }

            public boolean onStatusOk(String status) {
                heard[0] = status;
                return true;
            }
        });
        request.onSuccess(new ResponseInfo<Object>(body, 200));
    }

    @Test
    public void stringRequestBranchesOnStatusAndToastsStatusTwo() {
        // Status may be a number or a string. Numeric 0 reaches onStatusOk as "0", while "2"
        // reaches onStatusError and queues a toast of its errormsg.
        statusReply("{\"status\":0,\"errormsg\":\"\"}");
        assertEquals("0", heard[0]);
        statusReply("{\"status\":\"2\",\"errormsg\":\"验证码错误\"}");
        assertEquals("2", heard[1]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        heard[0] = heard[1] = null;
        // A reply that lacks errormsg is not accepted as ok, even with status "0".
        statusReply("{\"status\":\"0\"}");
        assertNull(heard[0]);
    }

    @Test
    public void transportFailureReachesTheListener() throws Exception {
        int port;
        // Binding port 0 takes a free ephemeral port, and closing it leaves nothing listening
        // there. The request below therefore fails with a refused connection rather than an HTTP
        // error.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        final HttpException[] failure = new HttpException[1];
        BeanRequest request = new BeanRequest() {
            // Records the HttpException and still calls super, so the listener's failure path runs
            // as it does in the app.
            @Override
            public void onFailure(HttpException error, String msg) {
                failure[0] = error;
                super.onFailure(error, msg);
            }
        };
        // Only the closed host and port matter; the path is never served.
        request.url = "http://127.0.0.1:" + port + "/traffic/index.php?s=/home/AdvertCarousel/advertCarousel/type/0";
        request.beanClass = AdBean.class;
        request.setListener(new BeanRequest.ResponseListener<AdData>() {
            public void onDataLoaded(ArrayList<AdData> data) {
                heard[0] = "loaded";
            }

            public void onDataStatus(ArrayList<AdData> data, String status) {
                heard[1] = status;
            }
        });
        request.sendGet();
        // sendGet returns at once, so wait until onFailure has run. Then idle the main looper so
        // anything posted there reaches the listener.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return failure[0] != null;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(heard[0]);
        // The failure reaches onDataStatus with the exception's message as its status, and
        // onDataLoaded is not called.
        assertEquals(failure[0].getMessage(), heard[1]);
        StringRequest post = new StringRequest();
        post.url = request.url;
        // The same failure through StringRequest's POST path yields the same message, read back by
        // Backend.status.
        post.sendPost();
        assertEquals(failure[0].getMessage(), Backend.status(post));
    }

    @Test
    public void sessionSurvivesARestart() {
        UserData user = new UserData();
        user.uid = "7";
        user.token = "t7";
        user.phone = "13800000007";
        user.plateNumber = "陕A00007";
        // saveUser stores the user, and isLogin and userInfo are then cleared in memory. The
        // asserts below can therefore pass only if load() reads the user back from storage.
        UserSession.getInstance().saveUser(user);
        UserSession.getInstance().isLogin = false;
        UserSession.getInstance().userInfo = new UserData();

        UserSession.getInstance().load();
        assertTrue(UserSession.getInstance().isLogin);
        assertEquals("t7", UserSession.getInstance().userInfo.token);
        assertEquals("陕A00007", UserSession.getInstance().userInfo.plateNumber);

        // clearLogin wipes the stored session too, since a later load() leaves isLogin false.
        UserSession.getInstance().clearLogin();
        UserSession.getInstance().load();
        assertTrue(!UserSession.getInstance().isLogin);
    }
}
