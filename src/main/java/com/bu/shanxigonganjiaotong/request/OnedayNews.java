/*
 * Loads hot news by GET, parsed as NewsBean.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.NewsBean;

/**
 * 获取热点咨询
 * GetOnedayNews/getOnedayNews
 */
public class OnedayNews extends BeanRequest {

    /**
     *
     * @param startId 数据查找起始Id
     */
    public void loadOnedayNews(int startId) {
        // The page size is fixed at 5, so callers page only by startId.
        url = AppConfig.baseUrl + "GetOnedayNews/getOnedayNews/startId/" + startId + "/count/" + 5;
        sendGet();
        beanClass = NewsBean.class;
    }
}
