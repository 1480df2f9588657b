/*
 * Marks a ticket's problem as solved or not by POST, with uid and token.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;

/**
 * 标注问题解决
 * LableSolve/lableSolve
 */
public class PostLabelSolve extends StringRequest {

    public void postLabelSolve(String uid, String token, String ticketId, int labelSolve) {
        url = AppConfig.baseUrl + "LableSolve/lableSolve";
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("ticketId", ticketId);
        // The int is sent as text under the key "lableSolve"; for example, 1 becomes "1".
        params.addBodyParameter("lableSolve", labelSolve + "");
        sendPost();
    }
}
