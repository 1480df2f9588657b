/*
 * Sends the user's question text with uid and token by POST; the listener learns only whether the
 * reply's status is 0.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;

/**
 * 发送智能问答
 * PostIntellQuest/postIntellQuest
 */
public class PostIntellQuest extends StringRequest {

    public void postQuestion(String uid, String token, String question) {
        url = AppConfig.baseUrl + "PostIntellQuest/postIntellQuest";
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("question", question);
        sendPost();
    }
}
