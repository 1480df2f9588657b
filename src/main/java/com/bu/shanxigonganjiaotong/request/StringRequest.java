/*
 * Posts params to url through an HttpUtils from HttpHelper and reads only the status and errormsg
 * fields of the JSON reply, reporting through a StatusListener instead of a parsed bean.
 * Subclasses fill url and params and call sendPost, and onSuccess or onFailure runs when xUtils
 * answers.
 */
package com.bu.shanxigonganjiaotong.request;

import android.util.Log;

import com.bu.shanxigonganjiaotong.utils.AppUtils;
import com.bu.shanxigonganjiaotong.utils.HttpHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

/**
 * POST 请求 返回是String
 */
public class StringRequest extends RequestCallBack<Object> {


    public StatusListener listener;
    /**
     * 服务器请求处理Url
     */
    public String url;
    /**
     * POST处理参数
     */
    public RequestParams params;

    HttpUtils http = HttpHelper.getHttpUtils();

    /**
     * onStatusOk receives "0"; onStatusError receives a non-zero status or the failure message.
     * The boolean that onStatusOk returns is not used here.
     */
    public interface StatusListener {
        public void onStatusError(String status);

        public boolean onStatusOk(String status);
    }

    public void setListener(StatusListener listener) {

        this.listener = listener;
    }

    public StringRequest() {
        params = new RequestParams();
    }

    // 发送请求和获取服务器数据回调
    @Override
    public void onSuccess(ResponseInfo<Object> responseInfo) {
        Log.e("---", " state_code  onSuccess" + responseInfo.toString() + " " + url);
        String result = (String) responseInfo.result;
        Log.e("---", "load state_code success" + result);

        try {

            // A reply that is not JSON, or that lacks status or errormsg, throws here and is only
            // logged; the listener is not called.
            JSONObject obj = new JSONObject(result);
            String status = obj.getString("status");
            String errormsg = obj.getString("errormsg");
            // The status is compared as a string; getString turns a JSON number 0 into "0", so
            // both forms match.
            if (status.equals("0")) {
                if (listener != null)
                    listener.onStatusOk(status);
            } else {
                if (listener != null)
                {
                    listener.onStatusError(status);
                    // For status "2", the server's errormsg is also shown as a toast after
                    // onStatusError runs.
                    if (status.equals("2")) {
                        AppUtils.showToast(""+errormsg);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("---", "strState_code==onSuccess Ext" + e.toString());
        }

    }

    @Override
    public void onFailure(HttpException error, String msg) {
        Log.e("---", "strState_code==onFailure" + error.toString() + " " + url);
        if (listener != null)
            listener.onStatusError(msg);
    }

    /**
     * No network check or toast happens before sending, unlike BeanRequest.sendPost.
     */
    public void sendPost() {
        http.send(HttpRequest.HttpMethod.POST, url, params, this);
    }
}
