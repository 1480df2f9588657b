/*
 * POSTs uid and token to fetch the user's violation records, parsed as ObtainEngineBean, the same
 * bean that EngineStatus and UploadDrive use.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.ObtainEngineBean;

/**
 * 获取违章记录
 * GetIllegal/getIllegal
 */
public class IllegalRecords extends BeanRequest {

    /**
     * 通过uid,token获取违规信息
     */
    public void loadIllegalRecords(String uid, String token) {

        url = AppConfig.baseUrl + "GetIllegal/getIllegal";
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("token", token);
        sendPost();
        beanClass = ObtainEngineBean.class;
    }
}
