/*
 * Loads a page of comments on one highway-information item by GET, parsed as
 * NewsDetailsCommonBean.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.NewsDetailsCommonBean;

/**
 * 高速咨询评论列表
 * GetHighSpeedCom/getHighSpeedCom
 */
public class HighSpeedComments extends BeanRequest {

    /**
     *
     * @param highRoadInfoId 高速路信息ID
     * @param startId 数据查找起始Id
     */
    public void loadHighSpeedComments(String highRoadInfoId, int startId, int count) {
        // The id and paging are path segments: for example, id 7, startId 0 and count 10 give
        // .../highRoadInfoId/7/startId/0/count/10.
        url = AppConfig.baseUrl + "GetHighSpeedCom/getHighSpeedCom/highRoadInfoId/" + highRoadInfoId + "/startId/" + startId+"/count/"+count;
        sendGet();
        beanClass = NewsDetailsCommonBean.class;
    }
}
