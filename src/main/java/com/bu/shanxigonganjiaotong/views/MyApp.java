package com.bu.shanxigonganjiaotong.views;

import android.app.Application;

/**
 * Application subclass that adds no behaviour of its own.
 */
public class MyApp extends Application {

}
