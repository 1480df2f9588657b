/*
 * Fetches the number of questions for a numeric type by GET, with the type ending the path and
 * PracticCount as the bean class.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.PracticCount;

public class PracticeCountRequest extends BeanRequest {

    /**
     * 获取题目数量
     */
    public void fetchPracticeCount(int type) {
        url = AppConfig.baseUrl + "GetNumQuestion/getNumQuestion/type/" + type;
        beanClass = PracticCount.class;
        sendGet();
    }
}
