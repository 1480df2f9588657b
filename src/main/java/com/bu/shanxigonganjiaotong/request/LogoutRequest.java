/*
 * Logs out by posting uid and token as form body parameters to the logout path; as a StringRequest
 * it sets no bean class.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;

public class LogoutRequest extends StringRequest {


    /**
     * 登出接口
     */
    public void logout(String uid, String token) {
        url = AppConfig.baseUrl + "Logout/logout";
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("token", token);
        sendPost();
    }
}
