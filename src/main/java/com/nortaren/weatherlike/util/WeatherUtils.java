/*
 * Static helpers that check coordinates, encode URL text, read the configured language, decide
 * whether stored weather is stale, test numeric codes and broadcast a widget refresh. Several read
 * persisted settings through CityPrefs.getPrefs(), and the broadcast goes through the App
 * instance.
 */
package com.nortaren.weatherlike.util;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.data.CityPrefs;

import java.util.Locale;

public class WeatherUtils {

    /**
     * Accepts -180.05 to 360.05 inclusive, wide enough for both the -180..180 and the 0..360 forms
     * with a small tolerance; NaN and infinities are rejected first.
     */
    public static boolean isValidLongitude(double lng) {
        if (Double.isNaN(lng) || Double.isInfinite(lng)) return false;
        if (lng == Double.longBitsToDouble(-1L)) return false;
        return lng >= -180.05 && lng <= 360.05;
    }

    public static boolean isValidLatitude(double lat) {
        if (Double.isNaN(lat) || Double.isInfinite(lat)) return false;
        if (lat == Double.longBitsToDouble(-1L)) return false;
        return lat >= -90.05 && lat <= 90.05;
    }

    public static boolean isValidCoordinate(double lat, double lng) {
        // Exactly (0, 0) is rejected even though both parts are in range.
        return isValidLatitude(lat) && isValidLongitude(lng) && !(lat == 0.0 && lng == 0.0);
    }

    /**
     * Null gives "" instead of throwing.
     */
    public static String urlEncode(String data) {
        if (data == null) {
            return "";
        }
        return Uri.encode(data);
    }


    /**
     * The stored language index is mapped to a Locale by LocaleMapper, and only its language part,
     * such as "en", is returned.
     */
    public static String getLanguageCode() {
        int uintIndex = CityPrefs.getPrefs().getLanguageUnit(); //是设置的语言
        Log.e("zzzzz", " 获取语言 uintIndex " + uintIndex);
        Locale newLocale = LocaleMapper.getLocaleForUnit(uintIndex);
        return newLocale.getLanguage() != null ? newLocale.getLanguage() : "";
    }

    /**
     * Stale once 600000 ms (ten minutes) or more have passed since the stored time. A stored time
     * of 0 makes it stale at once, and a time in the future keeps it fresh.
     */
    public static boolean isCurrentStale() {
        long updateTime = CityPrefs.getPrefs().getLastLocalUpdateTime();
        long curr = System.currentTimeMillis();
        return (curr - updateTime) >= 600000L;
    }

    public static boolean isForecastStale() {
        long updateTime = CityPrefs.getPrefs().getLastWeatherUpdateTime();
        long curr = System.currentTimeMillis();
        return (curr - updateTime) >= 600000L;
    }


    public static boolean isRainyCode(int code) {
        switch (code) {
            case 310:
            case 311:
            case 312:
            case 313:
            case 314:
            case 315:
            case 316:
            case 330:
            case 332:
            case 346:
            case 364:
            case 534:
            case 535:
            case 544:
            case 702:
                return true;
            default:
                break;
        }
        return false;
    }


    public static void sendWeatherWidgetUpdate() {
        App.getInstance().sendBroadcast(new Intent("com.nortaren.weather.widget"));
    }



}
