// Stand-in for the share SDK's image: made from a URL or from a Bitmap (a Bitmap is not kept:
// ShareAction passes on only a URL).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.url = null;
    }

    /** The URL the image was made from, or null for a Bitmap image. */
    public String toUrl() {
        return url;
    }
}
