/*
 * Marks the feedback of one ticket as handled by POSTing only its ticketId, without uid or token.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;

/**
 * 反馈已处理
 * UpdateRespon/updateRespon
 */
public class UpdateRespon extends StringRequest {

    public void updateResponse(String ticketId) {
        url = AppConfig.baseUrl + "UpdateRespon/updateRespon";
        params.addBodyParameter("ticketId", ticketId);
        sendPost();
    }
}
