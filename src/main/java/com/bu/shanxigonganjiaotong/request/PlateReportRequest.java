/*
 * Reports a plate by POST, sending uid, token, plateNumber and reason as form body parameters; as
 * a StringRequest it sets no bean class.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;

public class PlateReportRequest extends StringRequest {

    /**
     * 车牌信息举报
     */
    public void postPlateReport(String uid, String token, String plateNumber, String reason) {
        url = AppConfig.baseUrl + "PlateReport/plateReport";
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("plateNumber", plateNumber);
        params.addBodyParameter("reason", reason);
        sendPost();
    }
}
