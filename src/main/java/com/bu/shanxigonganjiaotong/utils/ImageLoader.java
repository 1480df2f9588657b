/*
 * Holds the state for loading images into ImageView objects: a MemoryCache, a FileCache and a
 * fixed pool of ten threads.
 */
package com.bu.shanxigonganjiaotong.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bu.shanxigonganjiaotong.R;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    public ImageLoader(Context context) {
        fileCache = new FileCache(context);
        executor = Executors.newFixedThreadPool(10);
    }

    final int loadingImageRes = R.mipmap.ic_launcher;
    MemoryCache memoryCache = new MemoryCache();
    FileCache fileCache;
    /**
     * Weak keys drop an entry once its ImageView is collected; the synchronized wrapper lets pool
     * threads share the map.
     */
    private Map<ImageView, String> imageViews = Collections
            .synchronizedMap(new WeakHashMap<ImageView, String>());
    ExecutorService executor;

}
