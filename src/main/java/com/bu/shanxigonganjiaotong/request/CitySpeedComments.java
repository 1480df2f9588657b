/*
 * Loads one page of comments on a province road-information item by GET, parsed as
 * NewsDetailsCommonBean.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.NewsDetailsCommonBean;

/**
 * 省内信息评论获取
 * GetCityRoadCom/getCityRoadCom
 */
public class CitySpeedComments extends BeanRequest {

    /**
     *
     * @param citySpeedInfoId 省内信息ID
     * @param startId 数据查找起始Id
     */
    public void loadCitySpeedComments(String citySpeedInfoId, int startId, int count) {
        // Paging is carried in the path: for example, startId 0 with count 10 yields
        // .../startId/0/count/10.
        url = AppConfig.baseUrl + "GetCityRoadCom/getCityRoadCom/citySpeedInfoId/" + citySpeedInfoId + "/startId/" + startId+"/count/"+count;
        sendGet();
        beanClass = NewsDetailsCommonBean.class;
    }
}
