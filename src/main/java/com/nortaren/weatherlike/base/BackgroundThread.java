/*
 * Gives the app one lazily started HandlerThread and posts work to its looper, either at once or
 * after a delay in milliseconds.
 */
package com.nortaren.weatherlike.base;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundThread extends HandlerThread{
    private static Handler handler;
    private static BackgroundThread thread;

    public BackgroundThread(){
        super("BackgroundThread");
    }

    /**
     * Callers hold the class lock, so only one thread and one handler are built; getLooper waits
     * until the started thread has its looper.
     */
    private static void ensureStarted(){
        if(thread == null){
            thread = new BackgroundThread();
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    public static void post(Runnable runnable){
        synchronized (BackgroundThread.class){
            ensureStarted();
            handler.post(runnable);
        }
    }

    public static void postDelayed(Runnable runnable, long delay) {
        synchronized (BackgroundThread.class) {
            ensureStarted();
            handler.postDelayed(runnable, delay);
        }
    }
}
