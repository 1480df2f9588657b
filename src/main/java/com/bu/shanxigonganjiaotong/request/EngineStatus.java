/*
 * POSTs uid and token to fetch the user's status; the reply is parsed as ObtainEngineBean and
 * given to the listener.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.ObtainEngineBean;

/**
 * 获取状态
 * getStatus/getStatus
 */
public class EngineStatus extends BeanRequest {

    public void loadEngineStatus(String uid, String token) {
        url = AppConfig.baseUrl + "getStatus/getStatus";
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("token", token);
        sendPost();
        beanClass = ObtainEngineBean.class;
    }
}
