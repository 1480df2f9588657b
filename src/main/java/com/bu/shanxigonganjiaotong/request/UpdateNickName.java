/*
 * Changes the user's nickname by POSTing uid, token and nickName to the user-info endpoint that
 * UpdateUserPlate also uses.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;

/**
 * 修改个人信息
 * UpdataUserInfo/updataUserInfo
 */
public class UpdateNickName extends StringRequest {

    public void updateNickName(String uid, String token, String nickName) {
        url = AppConfig.baseUrl + "UpdataUserInfo/updataUserInfo";
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("nickName", nickName);
        sendPost();
    }
}
