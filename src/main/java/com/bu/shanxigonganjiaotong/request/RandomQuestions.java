/*
 * Loads a page of random practice questions of one type by GET, parsed as RandomlyPracticeBean.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.RandomlyPracticeBean;

/**
 * 获取随机答题
 * GetRandQuestion/getRandQuestion
 */
public class RandomQuestions extends BeanRequest {

    /**
     * @param type 类型
     * @param startId 查找起始Id
     * @param count 数量
     */
    public void loadRandomQuestions(String type,int startId,int count) {
        // The path has the same shape as in ExamQuestions, with type, startId and count as
        // segments.
        url = AppConfig.baseUrl + "GetRandQuestion/getRandQuestion/type/" + type+"/startId/"+startId+"/count/"+count;
        beanClass = RandomlyPracticeBean.class;
        sendGet();
    }
}
