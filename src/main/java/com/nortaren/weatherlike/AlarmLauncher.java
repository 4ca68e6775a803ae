/*
 * Finds an installed clock app and hands an Intent that opens it to a caller-supplied callback.
 * Setting the callback starts the work: a background task scans installed packages for clock-like
 * apps, asks the PackageManager for the first match's launch intent, and passes that intent to the
 * callback without starting it. When that package has no launch intent, a fallback tries the desk
 * clock's main activity by explicit component, then a Settings screen. The callback runs on the
 * background thread, and nothing is delivered when no clock package is found.
 */
package com.nortaren.weatherlike;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;

import com.nortaren.weatherlike.base.BackgroundThread;
import com.nortaren.weatherlike.base.LogUtils;
import com.nortaren.weatherlike.core.App;

import java.util.ArrayList;
import java.util.List;

public class AlarmLauncher {
    /**
     * Read from the background task; with a null callback the intent is computed and then dropped.
     */
    LaunchCallback callback;

    public void setCallback(LaunchCallback callback) {
        this.callback = callback;
        // Passing false means the intent is only reported; the activity is started only when
        // launch is true.
        launchAlarmApp(false);
    }

    private static final String TAG = "alarmSetting";
    private static final String CLOCK_PACKAGE_NAME = "com.android.deskclock";
    private static final String CLOCK_ACTIVITY_NAME = "com.android.deskclock.DeskClock";
    private static final String CLOCK_PACKAGE_SETTING = "com.android.settings";

    public interface LaunchCallback {
        void onLaunchIntent(Intent intent);
    }

    private void launchAlarmApp(final boolean launch) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                List<PackageInfo> clockPackageInfo = findClockApps();
                // A null or empty result ends the task without calling the callback or the
                // fallback.
                if (clockPackageInfo != null && !clockPackageInfo.isEmpty()) {
                    try {
                        PackageManager pm = App.getInstance().getPackageManager();
                        Intent intent = pm.getLaunchIntentForPackage(clockPackageInfo.get(0).packageName);
                        if (intent != null) {
                            // The intent may be started from the application context, which has no
                            // task of its own, so it needs a new task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (callback != null) {
                                callback.onLaunchIntent(intent);
                            }
                            if (launch) {
                                App.getInstance().startActivity(intent);
                            }
                        } else {
                            openFallback();
                        }
                    } catch (Exception e) {
                        // Any failure from the package lookup or from the callback is logged and
                        // swallowed.
                        LogUtils.warn(TAG, "launch fail " + e.toString());
                    }
                }
            }
        });
    }

    private void openFallback() {
        PackageManager pm = App.getInstance().getPackageManager();
        if (pm != null) {
            Intent intent = new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(new ComponentName(CLOCK_PACKAGE_NAME, CLOCK_ACTIVITY_NAME));
            // Resolving first means the explicit desk clock component is only handed out when this
            // device has it.
            if (pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                if (callback != null) {
                    callback.onLaunchIntent(intent);
                }
            } else {
                Intent settingIntent = new Intent();
                settingIntent.setComponent(new ComponentName(CLOCK_PACKAGE_SETTING,
                        CLOCK_PACKAGE_SETTING + ".Settings"));
                settingIntent.setAction(Intent.ACTION_VIEW);

                if (callback != null) {
                    callback.onLaunchIntent(settingIntent);
                }
            }
        }
    }

    @Nullable
    private List<PackageInfo> findClockApps() {
        List<PackageInfo> installPackages = App.getInstance().getPackageManager()
                .getInstalledPackages(0);
        if (installPackages == null || installPackages.size() == 0) {
            return null;
        }

        List<PackageInfo> clockPackages = new ArrayList<>();
        for (int i = 0; i < installPackages.size(); i++) {

            PackageInfo info = installPackages.get(i);
            if (info != null) {
                // A package qualifies either as a system or updated system app whose name contains
                // clock but not widget, e.g. com.android.deskclock, or as any app whose name
                // contains both com.android and clock.
                if (isSystemApp(info.applicationInfo)
                        && isClockPackage(info.packageName)) {
                    clockPackages.add(info);
                } else if (info.packageName.contains("com.android")
                        && info.packageName.contains("clock")) {
                    clockPackages.add(info);
                }
            }
        }

        // Returns null rather than an empty list when nothing matched.
        if (clockPackages.size() == 0) {
            LogUtils.warn(TAG, "launch fail ");
            clockPackages = null;
        }

        return clockPackages;
    }

    private boolean isSystemApp(ApplicationInfo i) {
        return (i != null) && (((i.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
                || ((i.flags & ApplicationInfo.FLAG_SYSTEM) != 0));
    }

    private boolean isClockPackage(String packageName) {
        return (packageName != null) && packageName.contains("clock") && !packageName.contains("widget");
    }


}
