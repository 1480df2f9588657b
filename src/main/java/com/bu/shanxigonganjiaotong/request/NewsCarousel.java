/*
 * Loads the carousel adverts for the given type by GET and parses them as AdBean, as
 * AdvertCarousel does for type 1.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.AdBean;

/**
 * 获取资讯广告
 * NewsCarousel/newsCarousels/
 */
public class NewsCarousel extends BeanRequest {
    /**
     * @param type 广告类型
     */
    public void loadAds(int type) {
        url = AppConfig.baseUrl + "NewsCarousel/newsCarousels/type/" + type;
        beanClass = AdBean.class;
        sendGet();
    }


}
