/*
 * Fetches the move-car state for one ticketId by GET and parses it as MoveCarStateBean for the
 * listener.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.MoveCarStateBean;

/**
 * 轮询获取挪车状态
 * Polling/polling/
 */
public class PollingMoveCar extends BeanRequest {

    public void loadMoveCarState(String ticketId) {
        url = AppConfig.baseUrl + "Polling/polling/ticketId/" + ticketId;
        sendGet();
        beanClass = MoveCarStateBean.class;
    }
}
