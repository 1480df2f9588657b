/*
 * Fetches the vehicles now being moved by GET, putting uid, token and startId into the path after
 * their names, with a fixed count of 20 per page and MoveCarInfoBean as the bean class.
 */
package com.bu.shanxigonganjiaotong.request;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.bu.shanxigonganjiaotong.beans.MoveCarInfoBean;

public class MoveCarInfoRequest extends BeanRequest {

    /**
     * 正在挪车的车辆信息
     */
    public void fetchMoveCarInfo(String uid, String token, int startId) {
        url = AppConfig.baseUrl + "GetNowPlate/getNowPlate/uid/" + uid + "/token/" + token + "/startId/" + startId + "/count/20";
        sendGet();
        beanClass = MoveCarInfoBean.class ;

    }


}
