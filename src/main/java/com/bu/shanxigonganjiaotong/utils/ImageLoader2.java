/*
 * Shows a remote image in an ImageView, using one placeholder for the loading, empty and failed
 * states, and caches it in memory and on disk.
 */
package com.bu.shanxigonganjiaotong.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bu.shanxigonganjiaotong.AppConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 加载网络图片: hands on to universal-image-loader, whose disk cache the person centre sizes and
 * clears. Paths relative to the server get AppConfig.IMAGE_URL in front.
 */
public class ImageLoader2 {

    public static void displayImage(String url, ImageView imageView, int defaultImage) {
        // Empty input and the literal text null both show the placeholder without making a
        // request.
        if (TextUtils.isEmpty(url) || url.equals("null")) {
            imageView.setImageResource(defaultImage);
            return;
        }
        // Any value without a scheme separator is treated as relative, so Uploads/a.jpg becomes
        // IMAGE_URL followed by Uploads/a.jpg.
        if (!url.contains("://")) {
            url = AppConfig.IMAGE_URL + url;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImage)
                .showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
