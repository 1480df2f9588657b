/*
 * Fetches road traffic for one traffic team and one highway by GET; both ids go in the path, and
 * the reply is parsed as RoadTrafficBean.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.RoadTrafficBean;

/**
 * 高速路选择
 * GetHighSpeedInfo/getHighSpeedInfo
 */
public class HighSpeedInfo extends BeanRequest {

    /**
     *
     * @param trafficTeamId 交通大队ID
     * @param highSpeedId   高速路ID
     */
    public void loadHighSpeedInfo(String trafficTeamId, String highSpeedId) {
        url = AppConfig.baseUrl + "GetHighSpeedInfo/getHighSpeedInfo/trafficTeamId/" + trafficTeamId + "/highSpeedId/" + highSpeedId;
        sendGet();
        beanClass = RoadTrafficBean.class;
    }
}
