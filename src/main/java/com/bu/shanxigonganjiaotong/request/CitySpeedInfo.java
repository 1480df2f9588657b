/*
 * Loads the detail of one province road-information item by its id with a GET, parsed as
 * NewsDetailsBean like the news detail request.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.NewsDetailsBean;

/**
 * 省内信息获取
 * GetCityRoadInfo/getCityRoadInfo
 */
public class CitySpeedInfo extends BeanRequest {
    /**
     * @param citySpeedInfoId 省内信息ID
     */
    public void loadCitySpeedInfo(String citySpeedInfoId) {
        url = AppConfig.baseUrl + "GetCityRoadInfo/getCityRoadInfo/citySpeedInfoId/" + citySpeedInfoId;
        sendGet();
        beanClass = NewsDetailsBean.class;
    }
}
