/*
 * Loads the common questions of one type by GET, parsed as QuestionBean.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.QuestionBean;

/**
 * 常见问答
 * GetCommonQuest/getCommonQuest
 */
public class CommonQuestions extends BeanRequest {

    /**
     * @param startId
     * 数据查找起始Id
     * @param questionType  问题类型
     */
    public void loadCommonQuestions(int startId,int questionType) {
        // The page size is fixed at 20, so callers only choose the starting id and the question
        // type.
        url = AppConfig.baseUrl + "GetCommonQuest/getCommonQuest/questionType/"+questionType+"/startId/"+startId+"/count/"+20;
        beanClass = QuestionBean.class;
        sendGet();
    }
}
