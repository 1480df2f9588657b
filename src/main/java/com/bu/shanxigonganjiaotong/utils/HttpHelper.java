/*
 * Hands out one shared xUtils HttpUtils, created and configured on the first call to getHttpUtils
 * and returned as is on later calls, so its settings are applied once.
 */
package com.bu.shanxigonganjiaotong.utils;

import com.lidroid.xutils.HttpUtils;

public class HttpHelper {

    private static HttpUtils httpUtils = null;

    public static HttpUtils getHttpUtils() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
            httpUtils.configCurrentHttpCacheExpiry(1);
            httpUtils.configRequestRetryCount(2);// 请求异常重试2次
            httpUtils.configTimeout(100000);// 请求超时
        }
        return httpUtils;
    }

}
