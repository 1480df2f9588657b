/*
 * Loads a page of the user's past questions by GET, parsed as AnswerBean.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.AnswerBean;

/**
 * 历史问答类
 * GetHistoryQuest/getHistoryQuest
 */
public class HistoryQuestions extends BeanRequest {

    /**
     *
     * @param startId 数据查找起始Id
     */
    public void loadHistoryQuestions(String uid, String token, int startId, int count) {
        // uid and token travel as path segments here, not as body parameters as they do in the
        // POST requests.
        url = AppConfig.baseUrl + "GetHistoryQuest/getHistoryQuest/uid/" + uid + "/token/" + token + "/startId/" + startId + "/count/" + count;
        sendGet();
        beanClass = AnswerBean.class;
    }
}
