/*
 * Fetches the roads of one city by GET, one page at a time from startId with count items, parsed
 * as CitywayBean.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.CitywayBean;

/**
 * 查询县、市、区道路
 * GetCityRoad/getCityRoad
 */
public class CityRoadsByName extends BeanRequest {

    /**
     *
     * @param cityName 市、县、区名称
     * @param startId 数据查找起始Id
     */
    public void loadCityRoadsByName(String cityName,int startId,int count) {
        // For example, cityName "X", startId 0 and count 20 give
        // .../cityName/X/startId/0/count/20.
        url = AppConfig.baseUrl + "GetCityRoad/getCityRoad/cityName/" + cityName + "/startId/" + startId+"/count/"+count;
        sendGet();
        beanClass = CitywayBean.class;
    }
}
