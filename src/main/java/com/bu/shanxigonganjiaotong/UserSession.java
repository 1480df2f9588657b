/*
 * Holds the logged-in user in memory as a lazily created singleton and mirrors each field to
 * preferences through AppUtils, one key per field. MyApplication calls load at start, while
 * saveUser and clearLogin change memory and storage together so the two stay in step.
 */
package com.bu.shanxigonganjiaotong;

import android.text.TextUtils;

import com.bu.shanxigonganjiaotong.beans.UserData;
import com.bu.shanxigonganjiaotong.utils.AppUtils;

/**
 * 登录用户的会话, kept in the default SharedPreferences so that it survives a restart.
 */
public class UserSession {

    private static UserSession instance;
    /**
     * saveUser stores the caller's object itself, so later changes to that object show up here.
     */
    public UserData userInfo = new UserData();
    public boolean isLogin;

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public void saveUser(UserData user) {
        userInfo = user;
        isLogin = true;
        AppUtils.saveString("uid", user.uid);
        AppUtils.saveString("token", user.token);
        AppUtils.saveString("phone", user.phone);
        AppUtils.saveString("engine", user.engine);
        AppUtils.saveString("status", user.status);
        AppUtils.saveString("headImage", user.headImage);
        AppUtils.saveString("nickName", user.nickName);
        AppUtils.saveString("plateNumber", user.plateNumber);
    }

    /**
     * Changes only the phone; the login flag and all other fields stay as they are.
     */
    public void savePhone(String phone) {
        userInfo.phone = phone;
        AppUtils.saveString("phone", phone);
    }

    /**
     * Restores the session saved by saveUser.
     */
    public void load() {
        userInfo = new UserData();
        userInfo.uid = AppUtils.getString("uid", "");
        userInfo.token = AppUtils.getString("token", "");
        userInfo.phone = AppUtils.getString("phone", "");
        userInfo.engine = AppUtils.getString("engine", "");
        userInfo.status = AppUtils.getString("status", "");
        userInfo.headImage = AppUtils.getString("headImage", "");
        userInfo.nickName = AppUtils.getString("nickName", "");
        userInfo.plateNumber = AppUtils.getString("plateNumber", "");
        // A session counts as logged in only when both uid and token were stored non-empty, and a
        // key that was never saved reads as empty.
        isLogin = !TextUtils.isEmpty(userInfo.uid) && !TextUtils.isEmpty(userInfo.token);
    }

    public void clearLogin() {
        // Keys are overwritten with empty strings rather than removed, and load reads that as
        // logged out.
        for (String key : new String[]{"uid", "token", "phone", "engine", "status", "headImage", "nickName", "plateNumber"}) {
            AppUtils.saveString(key, "");
        }
        userInfo = new UserData();
        isLogin = false;
    }
}
