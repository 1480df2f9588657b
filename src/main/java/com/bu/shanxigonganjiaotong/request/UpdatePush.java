/*
 * Switches push messages on or off by POSTing uid, token and pushStatus as given; only the reply's
 * status is reported.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;

/**
 * 消息推送开关
 * UpdatePush/updatePush
 */
public class UpdatePush extends StringRequest {

    public void updatePush(String uid, String token, String pushStatus) {
        url = AppConfig.baseUrl + "UpdatePush/updatePush";
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("pushStatus", pushStatus);
        sendPost();
    }
}
