/*
 * Drives the chat screen's register, login and add-friend buttons and checks each outcome only
 * through log lines under the tags "main" and "add", since the screen reports its results by
 * logging. A successful login also starts ChatActivity, whose intent is read back from the shadow
 * activity.
 */
package com.bu.shanxigonganjiaotong.activities;

import static com.bu.shanxigonganjiaotong.Backend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.bu.shanxigonganjiaotong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The chat test screen on the chat stand-in: register, log in, add a contact; failures only logged. */
@RunWith(RobolectricTestRunner.class)
public class HuanxinActivityTest {

    private HuanxinActivity screen;

    /**
     * A pwdField of 0 skips the password, for the add-friend button, which has only a name field.
     */
    private void tap(int button, int nameField, String name, int pwdField, String pwd) {
        ((EditText) screen.findViewById(nameField)).setText(name);
        if (pwdField != 0) {
            ((EditText) screen.findViewById(pwdField)).setText(pwd);
        }
        screen.findViewById(button).performClick();
    }

    /**
     * Counts every line of the tag with exactly this text, earlier ones included, and waits until
     * there are exactly times of them; a line logged twice when once was expected never matches
     * and the wait times out.
     */
    private static void logged(final String tag, final String text, final int times) throws Exception {
        idleUntil(() -> {
            int n = 0;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.equals(text)) n++;
            }
            return n == times;
        });
    }

    @Test
    public void registerLogInAndAddAContact() throws Exception {
        screen = Robolectric.buildActivity(HuanxinActivity.class).setup().get();
        // Adding a friend before any login is refused.
        tap(R.id.btn_add_friend, R.id.et_add_friend, "13900000051", 0, null);
        logged("main", "添加的好友,无权限！", 1);
        tap(R.id.btn_regist, R.id.et_name_rg, "13900000050", R.id.et_pwd_rg, "pw");
        tap(R.id.btn_regist, R.id.et_name_rg, "13900000050", R.id.et_pwd_rg, "pw");   // the second is refused
        logged("main", "注册失败,用户已存在！", 1);
        // Registers the user who is added as a friend further down.
        tap(R.id.btn_regist, R.id.et_name_rg, "13900000051", R.id.et_pwd_rg, "pw");

        tap(R.id.btn_login, R.id.et_name, "13900000050", R.id.et_pwd, "wrong");
        logged("main", "登陆聊天服务器失败！", 1);
        // A failed login starts no activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
        tap(R.id.btn_login, R.id.et_name, "13900000050", R.id.et_pwd, "pw");
        logged("main", "登陆聊天服务器成功！", 1);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("P", chat.getStringExtra("userId"));

        // A number that was never registered cannot be added.
        tap(R.id.btn_add_friend, R.id.et_add_friend, "13900000059", 0, null);
        logged("main", "添加的好友失败！", 1);
        tap(R.id.btn_add_friend, R.id.et_add_friend, "13900000051", 0, null);
        logged("add", "添加的好友13900000051", 1);
        tap(R.id.btn_add_friend, R.id.et_add_friend, "13900000051", 0, null);
        logged("main", "添加的好友,用户已存在！", 1);
    }
}
