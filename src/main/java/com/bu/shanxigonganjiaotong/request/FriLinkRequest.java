/*
 * Fetches friendly links by GET from a fixed path whose last segments are system and 0, with
 * FriLinkBean as the bean class.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.FriLinkBean;

public class FriLinkRequest extends BeanRequest {

    /**
     * 友情链接接口
     */
    public void fetchFriLink() {
        url = AppConfig.baseUrl + "FriLink/friLink/system/0";
        beanClass = FriLinkBean.class;
        sendGet();
    }
}
