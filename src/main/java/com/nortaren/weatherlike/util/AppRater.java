/*
 * Sends the user to the app's store listing, trying the store app first. rate is just a second
 * name for openStore.
 */
package com.nortaren.weatherlike.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's store page: the market app, or the web page when no app handles market://.
 */
public class AppRater {

    public static void rate(Context context, String pkg) {
        openStore(context, pkg);
    }

    public static void openStore(Context context, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!IntentUtils.startActivitySafely(context, intent)) {
            // The same intent is reused, so only its data changes and NEW_TASK still applies to
            // the web attempt.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            IntentUtils.startActivitySafely(context, intent);
        }
    }
}
