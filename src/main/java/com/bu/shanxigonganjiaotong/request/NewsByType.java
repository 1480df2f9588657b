/*
 * Loads the news of one type by GET, parsed as NewsBean.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.NewsBean;

/**
 * 通过类型获取资讯
 * GetNinfoType/getNinfoType
 */
public class NewsByType extends BeanRequest {

    /**
     *
     * @param startId 数据查找起始Id
     * @param type 资讯类型
     */
    public void loadNewsByType(int startId, int type) {
        // The page size is fixed at 10, so callers page only by startId.
        url = AppConfig.baseUrl + "GetNinfoType/getNinfoType/type/" + type + "/startId/" + startId + "/count/" + 10;
        beanClass = NewsBean.class;
        sendGet();
    }
}
