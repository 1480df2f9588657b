/*
 * Loads a question's detail by id with a GET to the same endpoint IntellAnswer uses, but parses it
 * as QuestionDetailsBean instead.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.QuestionDetailsBean;

/**
 * 获取问题详情
 * GetIntellAnswer/getIntellAnswer
 */
public class QuestionDetails extends BeanRequest {

    public void loadQuestionDetails(String questionId) {
        url = AppConfig.baseUrl + "GetIntellAnswer/getIntellAnswer/questionId/" + questionId;
        beanClass = QuestionDetailsBean.class;
        sendGet();
    }
}
