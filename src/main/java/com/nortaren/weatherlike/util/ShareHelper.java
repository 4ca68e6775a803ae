/*
 * Shares plain text through the system chooser, so the user picks the target app each time.
 */
package com.nortaren.weatherlike.util;

import android.content.Context;
import android.content.Intent;

/**
 * Opens a chooser to share plain text.
 */
public class ShareHelper {

    /**
     * title heads the chooser; extra follows the text.
     */
    public static void share(Context context, String title, String subject, String text, String extra) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Joined with no separator: text "Sunny" and extra " via app" give "Sunny via app", so any
        // space belongs in the arguments.
        intent.putExtra(Intent.EXTRA_TEXT, text + extra);
        Intent chooser = Intent.createChooser(intent, title);
        // NEW_TASK lets a context that is not an Activity start the chooser.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentUtils.startActivitySafely(context, chooser);
    }
}
