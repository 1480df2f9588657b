/*
 * Fetches the list of city names by GET; BeanRequest parses the reply as ProvinceAndCityBean and
 * passes it to the listener.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.ProvinceAndCityBean;

/**
 * 热点资讯查询城市名称列表
 * GetCityName/getCityName
 */
public class CityNames extends BeanRequest {

    public void loadCityNames() {
        url = AppConfig.baseUrl + "GetCityName/getCityName";
        sendGet();
        beanClass = ProvinceAndCityBean.class;
    }
}
