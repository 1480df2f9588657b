/*
 * Runs once per process before any activity starts. It records itself as the shared instance,
 * starts the image loader and push service, and restores the saved login, so UserSession is filled
 * before the first screen reads it. The public adData field is shared state that one activity
 * writes and another reads.
 */
package com.bu.shanxigonganjiaotong.Application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.bu.shanxigonganjiaotong.UserSession;
import com.bu.shanxigonganjiaotong.beans.AdData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import cn.jpush.android.api.JPushInterface;

/**
 * Application subclass: sets up the image loader, push and the saved session at start, and holds
 * the launch ad handed from DefaultActivity to SplashActivity.
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null if it is called before the application has been
     * created.
     */
    private static MyApplication instance;
    private ArrayList<Activity> activities = new ArrayList<>();
    public AdData adData;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // ImageLoader has to be initialised here before ImageLoader2.displayImage is used
        // anywhere.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        JPushInterface.init(this);
        UserSession.getInstance().load();
    }

    public Context getContext() {
        return getApplicationContext();
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }
}
