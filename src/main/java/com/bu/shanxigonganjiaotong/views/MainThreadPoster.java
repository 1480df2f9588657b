/*
 * Runs Runnables on the main thread. post wraps a Runnable in a message, and a static handler
 * bound to the main looper runs it about 16 ms later, so any thread can hand UI work to it.
 */
package com.bu.shanxigonganjiaotong.views;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MainThreadPoster {

    private static final int MSG_WHAT_POST = 0x03e8;

    private static final Handler handler = new PosterHandler();

    public static void post(Runnable r) {
        Message msg = new Message();
        msg.what = MSG_WHAT_POST;
        msg.obj = r;
        // Because of the 16 ms delay, even a call made on the main thread runs later and never
        // inline.
        handler.sendMessageDelayed(msg, 16);
    }

    private static class PosterHandler extends Handler {
        PosterHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_POST:
                    // A null Runnable is dropped without any error.
                    if (msg.obj != null)
                        ((Runnable) msg.obj).run();
                    break;
            }
        }
    }
}
