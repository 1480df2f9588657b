/*
 * Fetches all chapters of a numeric type by GET, with the type ending the path and
 * GetOrderZhangJieBean as the bean class.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.GetOrderZhangJieBean;

public class ChapterRequest extends BeanRequest {

    /**
     * 获取所有章节
     */
    public void fetchChapters(int type) {
        url = AppConfig.baseUrl + "GetChapter/getChapter/type/" + type;
        beanClass = GetOrderZhangJieBean.class;
        sendGet();
    }
}
