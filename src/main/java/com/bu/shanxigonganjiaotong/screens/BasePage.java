/*
 * Base for pages that build their own view and then load data into it by page index. The
 * constructor stores the context, creates progressDialog and loadingView, and then calls the
 * subclass createView, keeping its result as rootView.
 */
package com.bu.shanxigonganjiaotong.screens;

import android.content.Context;
import android.view.View;

import com.bu.shanxigonganjiaotong.views.LoadingDialog;

public abstract class BasePage {

    public Context context;
    public View rootView;
    public dmax.dialog.d progressDialog;

    public LoadingDialog loadingView;


    public BasePage(Context context) {
        this.context = context;
        progressDialog = new dmax.dialog.d(this.context);
        loadingView = new LoadingDialog(this.context);
        // createView runs inside this constructor, before any subclass field initializers, so a
        // subclass's createView may rely only on the fields set above or on its own fields that
        // have no initializer; loadingView must already exist, because the pages show it there.
        rootView = createView();
    }

    // 初始化页面：生成页面, 此方法由子类实现
    public abstract View createView();

    // 加载页面数据: 当页面的数据需要在线加载时该方法被调用
    public abstract void loadPage(int pageIndex);

    // 获取页面布局
    public abstract View getRootView();

}
