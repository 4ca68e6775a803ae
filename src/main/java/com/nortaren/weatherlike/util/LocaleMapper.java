/*
 * Converts the saved language index to a Locale and applies it as the JVM default and in the
 * resource configurations, for lookups made afterwards.
 */
package com.nortaren.weatherlike.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Maps the language setting (the index into R.array.language_unit) to a Locale.
 */
public class LocaleMapper {

    /**
     * 0 follows the system, 1 is Simplified Chinese, 2 Traditional Chinese, 3 English.
     */
    public static Locale getLocaleForUnit(int unit) {
        switch (unit) {
            case 1:
                return Locale.SIMPLIFIED_CHINESE;
            case 2:
                return Locale.TRADITIONAL_CHINESE;
            case 3:
                return Locale.ENGLISH;
            default:
                // Every other value, including negatives and values above 3, uses the system
                // locale. Reading it from the system Resources keeps an earlier in-app override
                // out.
                return Resources.getSystem().getConfiguration().locale;
        }
    }

    /**
     * Sets the locale of the unit as the default and on the resources of context and of its
     * application. userChanged tells whether the user has just picked it; it is applied the same
     * way either way.
     */
    public static void applyLocale(int unit, Context context, boolean userChanged) {
        Locale locale = getLocaleForUnit(unit);
        Locale.setDefault(locale);
        updateResources(context.getResources(), locale);
        // The application's Resources can be a separate object from an Activity's. Updating both
        // keeps strings from either in one language, and the identity check skips a second update.
        if (context.getApplicationContext() != null && context.getApplicationContext().getResources() != context.getResources()) {
            updateResources(context.getApplicationContext().getResources(), locale);
        }
    }

    private static void updateResources(Resources resources, Locale locale) {
        // A copy is edited rather than the live configuration, and updateConfiguration then
        // applies it with the current display metrics.
        Configuration config = new Configuration(resources.getConfiguration());
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
