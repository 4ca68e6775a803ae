/*
 * Wraps package lookups and activity launches so that failures come back as null or false instead
 * of exceptions.
 */
package com.nortaren.weatherlike.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.nortaren.weatherlike.core.App;

public class IntentUtils {

    public static boolean isPackageInstalled(String pkgName) {
        return (getApplicationInfo(pkgName) !=null);
    }

    public static ApplicationInfo getApplicationInfo (String packageName) {
        // An empty or null name, a package that is not installed (the lookup throws) or a null
        // PackageInfo each end in null, which isPackageInstalled reads as not installed.
        if (!TextUtils.isEmpty(packageName)) {
            final Context context = App.getInstance();
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                if (packageInfo != null) {
                    return packageInfo.applicationInfo;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static boolean startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

}
