/*
 * Looks up highway routes for a traffic team id by GET, with the id as the last path segment and
 * HighwayBean as the bean class.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.HighwayBean;

public class HighwayRequest extends BeanRequest {

    /**
     * 高速路线查询（根据交管办）
     */
    public void fetchHighway(int trafficTeamId) {
        url = AppConfig.baseUrl + "GetHighSpeed/getHighSpeed/trafficTeamId/" + trafficTeamId;
        sendGet();
        beanClass = HighwayBean.class;
    }

}
