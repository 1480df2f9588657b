/*
 * Sets up a bitmap cache keyed by string and kept in least-recently-used order; the constructor
 * replaces the default limit with a quarter of the maximum heap.
 */
package com.bu.shanxigonganjiaotong.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {

    /**
     * Access order moves each read or written key to the end, so the eldest entry is the least
     * recently used; the map is wrapped for use from several threads.
     */
    private Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));// Last
                                                                                                                        // argument
                                                                                                                        // true
                                                                                                                        // for
                                                                                                                        // LRU
                                                                                                                        // ordering
    private long size = 0;// current allocated size
    private long limit = 1000000;// max memory

    public MemoryCache() {
        // use 25% of available heap size
        setLimit(Runtime.getRuntime().maxMemory() / 4);
    }

    /**
     * The limit is in bytes and logged in megabytes: a 256 MB heap gives 67108864, logged as
     * 64.0MB.
     */
    public void setLimit(long new_limit) {
        limit = new_limit;
        Log.i("MemoryCache", "MemoryCache will use up to " + limit / 1024. / 1024. + "MB");
    }

}
