/*
 * Reports a comment by POSTing commentId and reason, together with the uid and token of the
 * current session.
 */
package com.bu.shanxigonganjiaotong.request;

import android.util.Log;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.UserSession;

/**
 * 举报某条评论
 * NewsReport/newsReport
 * commentId
 * reason
 */
public class NewsReport extends StringRequest {

    public void postNewsReport(String commentId, String reason) {
        url = AppConfig.baseUrl + "NewsReport/newsReport";
        // Identity comes from the UserSession singleton rather than from parameters, so userInfo
        // must be set before this call; a null userInfo throws here.
        params.addBodyParameter("uid", UserSession.getInstance().userInfo.uid);
        Log.e("lt","uid"+UserSession.getInstance().userInfo.uid);
        params.addBodyParameter("token", UserSession.getInstance().userInfo.token);
        params.addBodyParameter("commentId", commentId);
        params.addBodyParameter("reason", reason);
        sendPost();
    }



}
