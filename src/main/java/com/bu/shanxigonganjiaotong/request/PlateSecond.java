/*
 * Loads the choices for the second character of a plate by GET, parsed as ProvinceAndCityBean like
 * PlateFirst.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.ProvinceAndCityBean;

/**
 * 车牌号码第二位
 * GetPlateFirst/platetwo
 */
public class PlateSecond extends BeanRequest {

    public void loadPlateSecond() {

        url = AppConfig.baseUrl + "GetPlateFirst/platetwo";
        sendGet();
        beanClass = ProvinceAndCityBean.class;

    }
}
