/*
 * Requests the carousel adverts of type 1 by GET, and BeanRequest parses the reply as AdBean for
 * the listener.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.AdBean;

/**
 * 获取广告列表
 * AdvertCarousel/advertCarousel
 */
public class AdvertCarousel extends BeanRequest {

    public void loadAdvertCarousel() {
        url = AppConfig.baseUrl + "AdvertCarousel/advertCarousel/type/1";
        beanClass = AdBean.class;
        sendGet();
    }
}
