/*
 * Sends a GET or POST through an HttpUtils from HttpHelper with this object as the callback, then
 * parses the JSON body with Gson into beanClass and routes the result to the listener by its
 * status field. Subclasses fill url, params and beanClass and then call sendGet or sendPost, and
 * onSuccess or onFailure runs later when xUtils answers. Status 0 goes to onDataLoaded. Every
 * other status, parse error or transport failure goes to onDataStatus. With no network available,
 * a toast is shown and no request is made.
 */
package com.bu.shanxigonganjiaotong.request;

import android.content.Context;
import android.util.Log;

import com.bu.shanxigonganjiaotong.Application.MyApplication;
import com.bu.shanxigonganjiaotong.R;
import com.bu.shanxigonganjiaotong.beans.BaseResponseBean;
import com.bu.shanxigonganjiaotong.utils.AppUtils;
import com.bu.shanxigonganjiaotong.utils.HttpHelper;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

/**
 * 进行服务器请求处理 返回Bean的格式
 *
 */
public class BeanRequest extends RequestCallBack<Object> {

    /**
     * Receives parsed results; nothing is called back when the network check fails. A failed
     * request reaches onDataStatus with no data.
     */
    public ResponseListener listener;
    /**
     * Holds the last parsed bean; it is set before the listener runs, and it keeps its earlier
     * value when parsing throws.
     */
    public BaseResponseBean response;
    /**
     * 服务器请求处理Url
     */
    public String url;
    /**
     * POST处理参数
     */
    public RequestParams params;
    /**
     * Gson target for the reply; the result is cast to BaseResponseBean, so any class set here
     * must extend it.
     */
    public Class beanClass = BaseResponseBean.class;  //返回的Bean格式


    HttpUtils http = HttpHelper.getHttpUtils();

    public BeanRequest() {
        params = new RequestParams();
    }

    /**
     * Callback pair for parsed results: onDataLoaded for status 0, onDataStatus for everything
     * else.
     */
    public interface ResponseListener<T> {
        /**
         * 得到正常的数据结果
         */
        public void onDataLoaded(ArrayList<T> data);

        /**
         * 得到异常的数据
         */
        public void onDataStatus(ArrayList<T> data, String status);


    }


    public void setListener(ResponseListener listener) {
        this.listener = listener;

    }

    // 发送请求和获取服务器数据回调
    @Override
    public void onSuccess(ResponseInfo<Object> responseInfo) {
        Log.e("---", " m_pBaseResponseBean  onSuccess"+responseInfo.toString()+" "+url);
        String resultJsonStr = (String) responseInfo.result;
        Log.e("---", "load m_pBaseResponseBean success" + resultJsonStr);

        Gson gson = new Gson();
        try {
            //把结果解析为指定的Bean
            response = (BaseResponseBean) gson.fromJson(resultJsonStr,
                    beanClass);
            // Gson yields null for an empty body; that case is only logged and the listener is not
            // called.
            if (response != null) {
                // Status 0 is the success case: the bean's data list goes to onDataLoaded.
                if (response.status == 0) {
                    if (listener != null)
                        listener.onDataLoaded(response.GetData());
                } else {
                    // Status 2 passes the code itself, "2", as the message; any other non-zero
                    // status passes the server's errormsg instead.
                    if (response.status == 2) {
                        if (listener != null)
                            listener.onDataStatus(response.GetData(), "" + response.status);
                    }
                    else {
                        if (listener != null)
                            listener.onDataStatus(response.GetData(), response.errormsg);
                    }
                }
            } else {
                Log.e("---", "m_pBaseResponseBean==onSuccess NullBean");
            }

        } catch (Exception e) {
            // Parse errors, a bad cast and exceptions thrown inside the listener all end here and
            // reach the listener as a status.
            e.printStackTrace();
            Log.e("---", "m_pBaseResponseBean==onSuccess Ext"+e.toString());
            if (listener != null)
                listener.onDataStatus(null, e.toString());
        }

    }

    /**
     * Transport or HTTP errors from xUtils reach the listener with no data and the library's
     * message as the status.
     */
    @Override
    public void onFailure(HttpException error, String msg) {
        Log.e("---", "m_pBaseResponseBean==onFailure"+error.toString()+" "+url);
        if (listener != null)
            listener.onDataStatus(null, msg);

    }

    /**
     * url and params must be set before this call; the body carries every parameter added to
     * params.
     */
    public void sendPost() {

        if (!AppUtils.isNetworkAvailable()) {
            // The toast needs a Context, so the application-wide one from MyApplication is used.
            Context context = MyApplication.getInstance().getContext();
            AppUtils.showToastOnUiThread(context, context.getResources().getString(R.string.no_network_tip));
        } else {

            // This object is the callback, so the reply comes back through onSuccess or onFailure
            // on this same instance.
            http.send(HttpRequest.HttpMethod.POST, url, params, this);
        }
    }

    public void sendGet() {

        if (!AppUtils.isNetworkAvailable()) {
            Context context = MyApplication.getInstance().getContext();
            AppUtils.showToastOnUiThread(context, context.getResources().getString(R.string.no_network_tip));

        } else {
            // GET sends no params; anything added to params is not part of this request, so all
            // inputs must already be in url.
            http.send(HttpRequest.HttpMethod.GET, url, this);
        }
    }

}
