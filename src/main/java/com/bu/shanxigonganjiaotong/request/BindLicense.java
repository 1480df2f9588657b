/*
 * Binds a plate number to the user by POSTing uid, token and plateNumber; StringRequest reports
 * only the reply's status to its listener.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;

/**
 * 绑定车牌
 * Bindinglicense/bindinglicense
 */
public class BindLicense extends StringRequest {

    public void bindLicense(String uid, String token, String plateNumber) {
        url = AppConfig.baseUrl + "Bindinglicense/bindinglicense";
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("plateNumber", plateNumber);
        sendPost();
    }
}
