/*
 * Submits the plate of a car to be moved, with uid and token, by POST; only the reply's status is
 * reported.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;

/**
 * 提交挪车车牌
 * PostMovePlate/postMovePlate
 */
public class PostMovePlate extends StringRequest {

    public void postMovePlate(String uid, String token, String targetPlate) {
        url = AppConfig.baseUrl + "PostMovePlate/postMovePlate";
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("targetPlate", targetPlate);
        sendPost();
    }
}
