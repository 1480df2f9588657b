/*
 * POSTs the engine number the user chose, with uid and token, and reports only the reply's status.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;

/**
 * 提交选择的发动机号
 * postSelect/postSelect
 */
public class PostSelect extends StringRequest {

    public void postSelectEngine(String uid, String token, String engine) {
        url = AppConfig.baseUrl + "postSelect/postSelect";
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("engine", engine);
        sendPost();
    }
}
