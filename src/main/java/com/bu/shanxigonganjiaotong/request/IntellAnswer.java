/*
 * Loads the answer for a question id by GET, parsed as AnswerBean; QuestionDetails calls the same
 * endpoint with a different bean.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.AnswerBean;

/**
 * 智能问答
 * GetIntellAnswer/getIntellAnswer
 */
public class IntellAnswer extends BeanRequest {

    /**
     * @param questionId 问题Id
     */
    public void loadIntellAnswer(String questionId) {
        url = AppConfig.baseUrl + "GetIntellAnswer/getIntellAnswer/questionId/" + questionId;
        sendGet();
        beanClass = AnswerBean.class;
    }
}
