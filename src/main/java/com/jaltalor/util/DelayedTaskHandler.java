/*
 * A Handler with named helpers for posting a task now or after a delay.
 */
package com.jaltalor.util;

import android.os.Handler;
import android.os.Looper;

public class DelayedTaskHandler extends Handler {

    public DelayedTaskHandler() {
        // Binds to the calling thread's looper, so it must be built on a thread that has one.
        super(Looper.myLooper());
    }

    public DelayedTaskHandler(Looper looper) {
        super(looper);
    }

    public void runDelayed(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    /**
     * Runs on this handler's own looper, which is the UI thread only when the handler was built
     * for it.
     */
    public void runOnUiThread(Runnable task) {
        post(task);
    }
}
