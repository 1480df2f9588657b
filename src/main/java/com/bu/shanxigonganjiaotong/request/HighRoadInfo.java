/*
 * Loads one highway-information item by id with a GET, parsed as NewsDetailsBean and handed to the
 * listener set on BeanRequest.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.NewsDetailsBean;

/**
 * 高速路信息获取
 * GetHighRoadInfo/getHighRoadInfo
 */
public class HighRoadInfo extends BeanRequest {
    /**
     * @param highRoadInfoId 高速路信息ID
     */
    public void loadHighRoadInfo(String highRoadInfoId) {
        url = AppConfig.baseUrl + "GetHighRoadInfo/getHighRoadInfo/highRoadInfoId/" + highRoadInfoId;
        sendGet();
        beanClass = NewsDetailsBean.class;
    }
}
