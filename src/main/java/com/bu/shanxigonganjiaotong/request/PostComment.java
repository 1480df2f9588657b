/*
 * Submits a comment on a news item by POSTing uid, newsId, toUid and text; unlike the road comment
 * requests, no token is sent.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;

/**
 * 热点资讯评论提交
 * PostComment/postComment
 */
public class PostComment extends StringRequest {

    public void postComment(String uid, String newsId, String toUid, String text) {
        url = AppConfig.baseUrl + "PostComment/postComment";
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("newsId", newsId);
        params.addBodyParameter("toUid", toUid);
        params.addBodyParameter("text", text);
        sendPost();
    }
}
