/*
 * Changes the user's plate number by POSTing uid, token and plateNumber to the same user-info
 * endpoint that UpdateNickName uses.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;

/**
 * UpdataUserInfo/updataUserInfo
 * 个人设置
 */
public class UpdateUserPlate extends StringRequest {

    public void updateUserPlate(String uid, String token, String plateNumber) {
        url = AppConfig.baseUrl + "UpdataUserInfo/updataUserInfo";
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("plateNumber", plateNumber);
        sendPost();
    }
}
