/*
 * Logs in again automatically by posting uid and token as form body parameters; as a StringRequest
 * it sets no bean class.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;

public class AutoLoginRequest extends StringRequest {

    /**
     * 自动登录请求
     */
    public void automaticLogin(String uid, String token) {
        url = AppConfig.baseUrl + "AutomaticLogin/automaticLogin";
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("token", token);
        sendPost();
    }

}
