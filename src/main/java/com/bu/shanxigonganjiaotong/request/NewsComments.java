/*
 * Loads a page of comments on one news item by GET, with newsId, startId and count in the path,
 * parsed as NewsDetailsCommonBean.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.NewsDetailsCommonBean;

/**
 * 热点资讯评论列表获取
 * GetNewsComment/getNewsComment
 */
public class NewsComments extends BeanRequest {

    /**
     * @param newsId  新闻ID
     * @param startId 数据查找起始Id
     */
    public void loadNewsComments(String newsId, int startId,int count) {
        url = AppConfig.baseUrl + "GetNewsComment/getNewsComment/newsId/" + newsId + "/startId/" + startId+"/count/"+count;
        sendGet();
        beanClass = NewsDetailsCommonBean.class;
    }
}
