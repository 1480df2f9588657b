/*
 * Fetches one page of a chapter's questions by GET, with chapterId, startId and count as path
 * segments and RandomlyPracticeBean as the bean class.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.RandomlyPracticeBean;

public class RandomPracticeRequest extends BeanRequest {

    /**
     * 按章节顺序获取题目
     */
    public void fetchRandomlyPractice(String chapterId, int startId, int count) {
        url = AppConfig.baseUrl + "GetOrderQuestion/getOrderQuestion/chapterId/" + chapterId + "/startId/" + startId + "/count/" + count;
        beanClass = RandomlyPracticeBean.class;
        sendGet();
    }
}
