/*
 * Fetches push messages by posting uid and token as form body parameters. It also logs the uid at
 * error level and names MessageInformBean as the bean class.
 */
package com.bu.shanxigonganjiaotong.request;

import android.util.Log;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.MessageInformBean;

public class PushRequest extends BeanRequest {

    /**
     * 消息推送接口
     */
    public void fetchPush(String uid, String token) {
        url = AppConfig.baseUrl + "GetPush/getPush";
        params.addBodyParameter("uid", uid);
        Log.e("=========argUid==",uid);
        params.addBodyParameter("token", token);
        sendPost();
        beanClass = MessageInformBean.class;
    }


}
