/*
 * Wraps one main-looper Handler so that code on any thread can hand work to the main thread.
 */
package com.nortaren.weatherlike.base;

import android.os.Handler;
import android.os.Looper;

/**
 * The main-thread twin of BackgroundThread: runnables posted here run on the main looper.
 */
public class UiThread {
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delay) {
        // delay is in milliseconds, counted from the moment of the call.
        handler.postDelayed(runnable, delay);
    }
}
