package com.bu.shanxigonganjiaotong.request;

import android.net.Uri;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.CitywayBean;

/**
 * 查询县、市、区道路
 * GetCityRoad/getCityRoad
 */
public class CityRoads extends BeanRequest {

    /**
     *
     * @param cityName 市、县、区名称
     * @param keywords 输入关键词
     * @param startId 数据查找起始Id
     */
    public void loadCityRoads(String cityName, String keywords,int startId,int count) {
        // keywords is encoded for the path; CityRoadsByName calls the same endpoint
        // without the keywords segment.
        url = AppConfig.baseUrl + "GetCityRoad/getCityRoad/cityName/" + cityName + "/keywords/" + Uri.encode(keywords) + "/startId/" + startId+"/count/"+count;
        sendGet();
        beanClass = CitywayBean.class;
    }
}
