/*
 * Resolves the name of the current process in three steps: it reads the first line of
 * /proc/self/cmdline, then looks for this process id in the ActivityManager list of running app
 * processes, and finally falls back to the process name declared in the application info. A later
 * step runs only if the earlier one threw or gave an empty name, and any Throwable is caught so
 * the method always returns something from the last step.
 */
package com.nortaren.weatherlike.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * 获取进程名工具类
 */
public class ProcessNameUtil {

    /**
     * 获取当前进程名
     *
     * @return 进程名
     */
    public static String getProcessName(Context context) {
        BufferedReader reader = null;
        try {
            File file = new File("/proc/self/cmdline");
            if (!file.isDirectory()) {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                // trim also strips the trailing NUL byte of cmdline, because it removes every
                // character at or below a space. An empty file makes readLine return null, and the
                // Throwable catch sends that case on to the fallback steps.
                String processName = reader.readLine().trim();
                if (!TextUtils.isEmpty(processName)) {
                    Log.d("Application", "get process=" + processName);
                    return processName;
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // 读取失败时从运行中的进程列表查找
        try {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context.getSystemService
                    (Context.ACTIVITY_SERVICE);
            // If getting the service or the process list throws, the catch below leads to the
            // application info name.
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                    .getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return context.getApplicationInfo().processName;
    }
}
