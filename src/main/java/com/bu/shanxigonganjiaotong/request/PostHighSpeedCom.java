/*
 * Submits a comment on a highway-information item by POSTing uid, token, highRoadInfoId, toUid and
 * text, and reports only the reply's status. The method takes the item id before the token.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;

/**
 * 高速评论提交
 * PostHighSpeedCom/postHighSpeedCom
 */
public class PostHighSpeedCom extends StringRequest {


    public void postHighSpeedComment(String uid, String highRoadInfoId,String token,String toUid,String text) {
        url = AppConfig.baseUrl + "PostHighSpeedCom/postHighSpeedCom";
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("highRoadInfoId", highRoadInfoId);
        params.addBodyParameter("toUid", toUid);
        params.addBodyParameter("text", text);
        sendPost();
    }
}
