/*
 * Requests the ad carousel for one type by GET, with the type as the last path segment and AdBean
 * as the bean class.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.AdBean;

public class AdRequest extends BeanRequest {

    /**
     * 广告轮播请求
     */
    public void fetchAds(String type) {
        url = AppConfig.baseUrl + "AdvertCarousel/advertCarousel/type/" + type;
        beanClass = AdBean.class;
        sendGet();
    }

}
