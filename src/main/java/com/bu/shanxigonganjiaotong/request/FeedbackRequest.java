/*
 * Posts user feedback to the PostFeedBack path: uid and token identify the user and content
 * carries the text, all as form body parameters.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;

public class FeedbackRequest extends StringRequest {

    /**
     * 意见反馈
     */
    public void postFeedback(String uid, String token, String content) {
        url = AppConfig.baseUrl + "PostFeedBack/postFeedBack";
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("content", content);
        sendPost();
    }
}
