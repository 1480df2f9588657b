/*
 * Loads road-condition updates for one traffic team and one highway by GET, parsed as
 * RoadStateBean.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.RoadStateBean;

/**
 * 高速咨询路况动态
 * GetHRoadDynamic/getHRoadDynamic
 */
public class RoadDynamics extends BeanRequest {

    /**
     *
     * @param trafficTeamId 交通大队ID
     * @param highSpeedId 高速路ID
     * @param startId 数据查找起始Id
     */
    public void loadRoadDynamics(String trafficTeamId, String highSpeedId, int startId) {
        // The page size is fixed at 20, so only startId changes between pages; both ids go into
        // the path as given.
        url = AppConfig.baseUrl + "GetHRoadDynamic/getHRoadDynamic/trafficTeamId/" + trafficTeamId + "/highSpeedId/" + highSpeedId + "/startId/" + startId +"/count/"+20;
        sendGet();
        beanClass = RoadStateBean.class;
    }
}
