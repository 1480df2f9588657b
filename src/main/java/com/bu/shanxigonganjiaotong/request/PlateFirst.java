/*
 * Loads the list of province abbreviations that begin a plate number by GET, parsed as
 * ProvinceAndCityBean.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.ProvinceAndCityBean;

/**
 * 车牌号码省会简称
 * GetPlateFirst/platefirst
 */
public class PlateFirst extends BeanRequest {

    /**
     * 车牌号（京津冀陕等）
     */
    public void loadPlateFirst() {

        url = AppConfig.baseUrl + "GetPlateFirst/platefirst";
        sendGet();
        beanClass = ProvinceAndCityBean.class;

    }
}
