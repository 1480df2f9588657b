/*
 * Submits a star rating for a plate by POST. uid, token, starCount, plateNumber and a comment go
 * as form body parameters, and the comment is sent under the key Content with a capital C.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;

public class PostStartCountRequest extends StringRequest {


    /**
     * 提交评分
     */
    public void postStartCount(String uid, String token, String starCount, String plateNumber, String content) {
        url = AppConfig.baseUrl + "PostStartCount/postStartCount";
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("starCount", starCount);
        params.addBodyParameter("token", token);
        params.addBodyParameter("plateNumber", plateNumber);
        params.addBodyParameter("Content", content);
        sendPost();
    }
}
