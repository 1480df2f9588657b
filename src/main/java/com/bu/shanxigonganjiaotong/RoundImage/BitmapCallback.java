/*
 * Callback interface that hands a ready Bitmap back to its caller.
 */
package com.bu.shanxigonganjiaotong.RoundImage;

import android.graphics.Bitmap;

public interface BitmapCallback {
    /**
     * 成功获取bitmap图片时的回调
     */
    void onBitmapReady(Bitmap bitmap);
}
