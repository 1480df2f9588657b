// Stand-in for the share SDK's ShareAction: share() opens Android's ACTION_SEND chooser with the
// title, the text with the link appended, and the image URL (a Bitmap image is not passed on).
// The chooser gives no result back, so onResult is reported (on the main thread) as soon as the
// chooser has started, whether or not anything is then shared; onError only if it cannot start.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private String text;
    private String targetUrl;
    private String title;
    private UMImage media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    /**
     * The set platform chooses no app here: the user picks one in Android's chooser, unlike the
     * SDK, whose share() goes straight to that platform; platform is only handed back to the
     * listener.
     */
    public void share() {
        StringBuilder body = new StringBuilder(text == null ? "" : text);
        if (targetUrl != null) {
            body.append('\n').append(targetUrl);
        }
        if (media != null && media.toUrl() != null) {
            body.append('\n').append(media.toUrl());
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TITLE, title);
        Throwable error = null;
        try {
            activity.startActivity(Intent.createChooser(send, title));
        } catch (RuntimeException e) {
            error = e;
        }
        // onCancel is never called, so backing out of the chooser still ends in onResult, unlike
        // the SDK, which reports a cancelled share through onCancel.
        if (listener != null) {
            final UMShareListener l = listener;
            final SHARE_MEDIA p = platform;
            final Throwable t = error;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (t == null) {
                        l.onResult(p);
                    } else {
                        l.onError(p, t);
                    }
                }
            });
        }
    }
}
