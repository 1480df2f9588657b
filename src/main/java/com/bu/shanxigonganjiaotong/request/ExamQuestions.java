/*
 * Loads a page of exam questions of the given type by GET, parsed as RandomlyPracticeBean, the
 * same bean that RandomQuestions uses.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.RandomlyPracticeBean;

/**
 * 答题参数获取
 * GetExamQuestion/getExamQuestion
 */
public class ExamQuestions extends BeanRequest {

    public void loadExamQuestions(String type,int startId,int count) {

        url = AppConfig.baseUrl + "GetExamQuestion/getExamQuestion/type/" + type+"/startId/"+startId+"/count/"+count;
        beanClass = RandomlyPracticeBean.class;
        sendGet();

    }

}
