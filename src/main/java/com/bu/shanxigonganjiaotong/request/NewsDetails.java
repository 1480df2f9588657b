/*
 * Loads the detail of one news item by its id with a GET and parses it as NewsDetailsBean for the
 * listener.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.NewsDetailsBean;

/**
 * 获取热点资讯详情
 * GetNewsInfo/getNewsInfo
 */
public class NewsDetails extends BeanRequest {

    /**
     *
     * @param newsId 新闻ID
     */
    public void loadNewsDetails(String newsId) {
        url = AppConfig.baseUrl + "GetNewsInfo/getNewsInfo/newsId/" + newsId;
        sendGet();
        beanClass = NewsDetailsBean.class;
    }
}
