/*
 * POSTs uid, token and engine to the driving-licence upload endpoint and parses the reply as
 * ObtainEngineBean for the listener.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.ObtainEngineBean;

/**
 * 上传驾证
 * uploadDrive/uploadDrive
 */
public class UploadDrive extends BeanRequest {

    public void uploadDrive(String uid, String token, String engine) {
        url = AppConfig.baseUrl + "uploadDrive/uploadDrive";
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("engine", engine);
        sendPost();
        beanClass = ObtainEngineBean.class;
    }
}
