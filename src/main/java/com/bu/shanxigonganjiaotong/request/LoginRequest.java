/*
 * Logs in by posting a phone number, a verification code and a registrationId as form body
 * parameters, naming UserBean as the bean class. The registrationId is passed on exactly as the
 * caller gives it, next to phone and vcode.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.UserBean;

public class LoginRequest extends BeanRequest {

    /**
     * 登录接口（输入手机号码及验证码）
     *
     * @param phone          手机号
     * @param vcode          验证码
     * @param registrationId
     */
    public void login(String phone, String vcode, String registrationId) {
        url = AppConfig.baseUrl + "Login/login";
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("vcode", vcode);
        params.addBodyParameter("registrationId", registrationId);
        beanClass = UserBean.class;
        sendPost();
    }
}
