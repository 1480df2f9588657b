/*
 * Fetches the handling state of one move-car ticket by GET, placing ticketId, uid and token in the
 * path after their names, with MoveCarStateBean as the bean class.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.MoveCarStateBean;

/**
 * 处理挪车状态
 */
public class MoveCarStateRequest extends BeanRequest{
    /**
     * 挪车状态
     */
    public void fetchMoveCarState(String ticketId, String uid, String token){
        url = AppConfig.baseUrl + "GetLableSolve/getLableSolve/ticketId/" + ticketId + "/uid/" + uid + "/token/" + token;
        sendGet();
        beanClass = MoveCarStateBean.class;
    }

}
