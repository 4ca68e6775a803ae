/*
 * Static flags that record which process the app runs in, set by detectProcess from the process
 * name.
 */
package com.nortaren.weatherlike.core;

/**
 * APP 进程状体
 * 该类实现了应用进程状态的管理
 */
public class AppProcessState {

    private static boolean background = false;
    private static boolean main       = false;
    private static boolean crash      = false;
    private static boolean remote     = false;
    private static boolean process2   = false;

    private static Thread  thread     = null;

    /**
     * Checks the name suffixes in a fixed order and sets only the flag for the first match. A name
     * with none of these suffixes marks the main process. It also records the calling thread.
     * processName must not be null.
     */
    public static void detectProcess(String processName) {
        thread = Thread.currentThread();
        if (processName.contains(":background")) {
            background = true;
            return;
        }
        if (processName.contains(":crash")) {
            crash = true;
            return;
        }
        if (processName.contains(":remote")) {
            remote = true;
            return;
        }
        if (processName.contains(":process2")) {
            process2 = true;
            return;
        }

        main = true;
    }

    public static boolean isCrash() {
        return crash;
    }

    public static boolean isMain() {
        return main;
    }

    public static boolean isBackground() {
        return background;
    }


}
