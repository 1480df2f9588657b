/*
 * Asks the server to send a verification code to a phone by POST and parses the reply as
 * SmsCodeBean.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.SmsCodeBean;

/**
 * 云端发送验证码
 * SendCode/sendCode
 */
public class SmsCode extends BeanRequest {

    public void sendSmsCode(String phone) {
        url = AppConfig.baseUrl + "SendCode/sendCode";
        params.addBodyParameter("phone",phone);
        sendPost();
        beanClass = SmsCodeBean.class;
    }
}
