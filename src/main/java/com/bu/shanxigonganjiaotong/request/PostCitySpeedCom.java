/*
 * Submits a comment on a province road-information item by POSTing uid, token, the item id, the
 * uid being replied to and the text. Only the reply's status reaches the listener, and the method
 * takes the item id before the token.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;

/**
 * 省内道路评论提交
 * PostCitySpeedCom/postCitySpeedCom
 */
public class PostCitySpeedCom extends StringRequest {


    public void postCitySpeedComment(String uid, String citySpeedInfoId,String token,String toUid,String text) {
        url = AppConfig.baseUrl + "PostCitySpeedCom/postCitySpeedCom";
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("citySpeedInfoId", citySpeedInfoId);
        params.addBodyParameter("toUid", toUid);
        params.addBodyParameter("text", text);
        sendPost();
    }


}
