/*
 * Turns free-form weather type strings and numeric levels into uppercase keys such as
 * "CLOUDY3_NIGHT" or "RAIN2", then maps those keys to icon drawables, background drawables,
 * background colors and display text. The key builders reduce the type to a base word with
 * classifyWeather and append a level suffix from getLevelSuffix, getRainLevel or getSnowLevel; the
 * timed variants also add "_night" from nightSuffix. getSkyIcon, getBackgroundRes and getSkyText
 * switch on that key vocabulary, and getBackgroundColor is keyed by the drawable ids
 * getBackgroundRes returns. The class has no fields and every method is static.
 */
package com.nortaren.weatherlike.util;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.core.App;

import java.util.Date;

public class WeatherResourceHelper {


    /**
     * Keys match case-sensitively, so they must be in the uppercase form the builders produce.
     * Null, empty and unknown keys all reach the default and return w_clear; for example, the key
     * "CLEAR" that buildIconKey produces for a clear day is not a case here but still yields
     * w_clear. No builder in this class produces the SUN_RISE, SUN_DROP or SUMMARY_* keys.
     */
    @DrawableRes
    public static int getSkyIcon(String realTimeSky) {
        int resIcon = R.drawable.w_clear;
        // Null or empty becomes "" because a switch on a null String throws NullPointerException.
        if (TextUtils.isEmpty(realTimeSky)) {
            realTimeSky = "";
        }
        switch (realTimeSky) {
            case "CLEAR_DAY":
                resIcon = R.drawable.w_clear;
                break;
            case "CLEAR_NIGHT":
                resIcon = R.drawable.w_clear_night;
                break;
            case "WIND_CLEAR":
                resIcon = R.drawable.w_wind_clear;
                break;
            case "WIND_CLEAR_NIGHT":
                resIcon = R.drawable.w_wind_clear_night;
                break;
            case "WIND_OVERCAST":
                resIcon = R.drawable.w_wind_overcast;
                break;
            case "WIND_OVERCAST_NIGHT":
                resIcon = R.drawable.w_wind_overcast_night;
                break;
            case "FOG_CLEAR":
                resIcon = R.drawable.w_fog_clear;
                break;
            case "FOG_CLEAR_NIGHT":
                resIcon = R.drawable.w_fog_clear_night;
                break;
            case "FOG_OVERCAST":
                resIcon = R.drawable.w_fog_overcast;
                break;
            case "FOG_OVERCAST_NIGHT":
                resIcon = R.drawable.w_fog_overcast_night;
                break;
            case "HAZE_CLEAR":
                resIcon = R.drawable.w_haze_clear;
                break;
            case "HAZE_CLEAR_NIGHT":
                resIcon = R.drawable.w_haze_clear_night;
                break;
            case "HAZE_OVERCAST":
                resIcon = R.drawable.w_haze_overcast;
                break;
            case "HAZE_OVERCAST_NIGHT":
                resIcon = R.drawable.w_haze_overcast_night;
                break;
            case "SLEET":
                resIcon = R.drawable.w_sleet;
                break;
            case "SLEET_NIGHT":
                resIcon = R.drawable.w_sleet_night;
                break;
            case "OVERCAST":
                resIcon = R.drawable.w_overcast;
                break;
            case "OVERCAST_NIGHT":
                resIcon = R.drawable.w_overcast_night;
                break;
            case "CLOUDY1":
                resIcon = R.drawable.w_cloudy1;
                break;
            case "CLOUDY2":
                resIcon = R.drawable.w_cloudy2;
                break;
            case "CLOUDY3":
                resIcon = R.drawable.w_cloudy3;
                break;
            case "CLOUDY4":
                resIcon = R.drawable.w_cloudy4;
                break;
            case "CLOUDY5":
                resIcon = R.drawable.w_cloudy5;
                break;
            case "CLOUDY1_NIGHT":
                resIcon = R.drawable.w_cloudy1_night;
                break;
            case "CLOUDY2_NIGHT":
                resIcon = R.drawable.w_cloudy2_night;
                break;
            case "CLOUDY3_NIGHT":
                resIcon = R.drawable.w_cloudy3_night;
                break;
            case "CLOUDY4_NIGHT":
                resIcon = R.drawable.w_cloudy4_night;
                break;
            case "CLOUDY5_NIGHT":
                resIcon = R.drawable.w_cloudy5_night;
                break;
            case "RAIN1":
                resIcon = R.drawable.w_rain1;
                break;
            case "RAIN2":
                resIcon = R.drawable.w_rain2;
                break;
            case "RAIN3":
                resIcon = R.drawable.w_rain3;
                break;
            case "RAIN4":
                resIcon = R.drawable.w_rain4;
                break;
            case "RAIN5":
                resIcon = R.drawable.w_rain5;
                break;
            case "RAIN1_NIGHT":
                resIcon = R.drawable.w_rain1_night;
                break;
            case "RAIN2_NIGHT":
                resIcon = R.drawable.w_rain2_night;
                break;
            case "RAIN3_NIGHT":
                resIcon = R.drawable.w_rain3_night;
                break;
            case "RAIN4_NIGHT":
                resIcon = R.drawable.w_rain4_night;
                break;
            case "RAIN5_NIGHT":
                resIcon = R.drawable.w_rain5_night;
                break;
            case "SNOW1":
                resIcon = R.drawable.w_snow1;
                break;
            case "SNOW2":
                resIcon = R.drawable.w_snow2;
                break;
            case "SNOW3":
                resIcon = R.drawable.w_snow3;
                break;
            case "SNOW4":
                resIcon = R.drawable.w_snow4;
                break;
            case "SNOW5":
                resIcon = R.drawable.w_snow5;
                break;
            case "SNOW1_NIGHT":
                resIcon = R.drawable.w_snow1_night;
                break;
            case "SNOW2_NIGHT":
                resIcon = R.drawable.w_snow2_night;
                break;
            case "SNOW3_NIGHT":
                resIcon = R.drawable.w_snow3_night;
                break;
            case "SNOW4_NIGHT":
                resIcon = R.drawable.w_snow4_night;
                break;
            case "SNOW5_NIGHT":
                resIcon = R.drawable.w_snow5_night;
                break;
            case "SUN_RISE":
                resIcon = R.drawable.w_sunrise;
                break;
            case "SUN_DROP":
                resIcon = R.drawable.w_sunset;
                break;
            case "SUMMARY_RAIN":
                resIcon = R.drawable.w_warn_rain;
                break;
            case "SUMMARY_AQI":
                resIcon = R.drawable.w_warn_haze;
                break;
            case "SUMMARY_WIND":
                resIcon = R.drawable.w_warn_wind;
                break;
            case "SUMMARY_HUMIDITY":
                resIcon = R.drawable.w_warn_humidity;
                break;
            case "SUMMARY_GOOD":
                resIcon = R.drawable.w_warn_good;
                break;
            case "SUMMARY_TEMPUP":
                resIcon = R.drawable.w_warn_tempup;
                break;
            case "SUMMARY_TEMPDOWN":
                resIcon = R.drawable.w_warn_tempdown;
                break;
            default:
                break;
        }
        return resIcon;
    }

    /**
     * Example: weatherType "PARTLY_CLOUDY_DAY", level 0.5 and a curr inside a night interval:
     * classifyWeather gives "cloudy", getLevelSuffix gives "3", nightSuffix gives "_night", and
     * the result is "CLOUDY3_NIGHT". For rain or snow the level comes from rainLevel through
     * getRainLevel and level is ignored; for every other type rainLevel is ignored. A null
     * weatherType throws from classifyWeather.
     */
    public static String buildTimedIconKey(String weatherType,
                                           float level,
                                           float rainLevel,
                                           Date curr,
                                           Date time1, Date time2,
                                           Date time3, Date time4,
                                           Date time5, Date time6) {

        String baseType = classifyWeather(weatherType);
        // The == test works because classifyWeather returns only string literals, which are
        // interned, so the literal here is the same object; a base type built at runtime would not
        // match.
        String levelSuffix = baseType == "rain" || baseType == "snow"
                ? baseType + getRainLevel(rainLevel)
                : baseType + getLevelSuffix(baseType, level);
        String timeSuffix = nightSuffix(curr, time1, time2, time3, time4, time5, time6);

        // Uppercasing makes the key match the switch cases in getSkyIcon, getBackgroundRes and
        // getSkyText; for example, "wind_clear_night" becomes "WIND_CLEAR_NIGHT".
        return (levelSuffix + timeSuffix).toUpperCase();
    }


    /**
     * Same steps as buildTimedIconKey without the time part, so the key never ends in _NIGHT; for
     * example, a rain type with rainLevel 1.2 gives "RAIN3".
     */
    public static String buildIconKey(String weatherType,
                                           float level,
                                           float rainLevel) {

        String baseType = classifyWeather(weatherType);
        String levelSuffix = baseType == "rain" || baseType == "snow"
                ? baseType + getRainLevel(rainLevel)
                : baseType + getLevelSuffix(baseType, level);

        return levelSuffix.toUpperCase();
    }

    /**
     * Differs from buildTimedIconKey only in using getSnowLevel's narrower bands for rain and
     * snow: precipitation 0.3 gives "RAIN3" here, where getRainLevel would give "RAIN2".
     */
    public static String buildTimedIconKeyAlt(String weatherType, float level,
                                              float precipitation, Date curr,
                                              Date time1, Date time2,
                                              Date time3, Date time4,
                                              Date time5, Date time6) {

        String baseType = classifyWeather(weatherType);
        String levelSuffix = baseType == "rain" || baseType == "snow"
                ? baseType + getSnowLevel(precipitation)
                : baseType + getLevelSuffix(baseType, level);
        String timeSuffix = nightSuffix(curr, time1, time2, time3, time4, time5, time6);

        return (levelSuffix + timeSuffix).toUpperCase();
    }

    // Without precipitation, or when the sky itself is rain/snow, the classified type wins over fallbackKey;
    // a rain/snow result becomes a leveled key, anything else returns weatherType unchanged
    public static String resolveIconKey(String weatherType, String fallbackKey,
                                        float precipitation, Date curr,
                                        Date time1, Date time2,
                                        Date time3, Date time4,
                                        Date time5, Date time6) {

        String baseType = classifyWeather(weatherType);
        // !(x > 0) also treats NaN precipitation as none. When it is positive and the sky is
        // neither rain nor snow, the caller's fallbackKey is kept and compared by its text.
        if (!(precipitation > 0.0f) || baseType == "rain" || baseType == "snow") {
            fallbackKey = baseType;
        }
        // Compared with equals because fallbackKey may be the caller's own string rather than one
        // of classifyWeather's literals. Example: weatherType "CLOUDY", fallbackKey "rain",
        // precipitation 0.3: the base is "overcast", the key is kept, and the result is "RAIN3"
        // plus any night suffix. The Date arguments are read only on this branch.
        if ("rain".equals(fallbackKey) || "snow".equals(fallbackKey)) {
            String levelSuffix = fallbackKey + getSnowLevel(precipitation);
            weatherType = levelSuffix + nightSuffix(curr, time1, time2, time3, time4, time5, time6);
        }

        // On the other branch weatherType is only uppercased, not classified, so "partly_cloudy"
        // comes back as "PARTLY_CLOUDY", which none of the lookup switches list.
        return weatherType.toUpperCase();
    }


    /**
     * Tests substrings of the lowercased type in a fixed order, and the first hit wins. "clear"
     * beats everything. "partly_cloudy" must be tested before "cloudy" because it contains it, and
     * plain "cloudy" maps to "overcast". "rain" is tested before "snow", so "rain_snow" gives
     * "rain". A type that matches none of the words, such as "dust", also gives "clear". A null
     * argument throws NullPointerException.
     */
    public static String classifyWeather(String weatherType) {
        String type = weatherType.toLowerCase();
        return type.contains("clear") ? "clear" :
                type.contains("partly_cloudy") ? "cloudy" :
                        type.contains("cloudy") ? "overcast" :
                                type.contains("overcast") ? "overcast" :
                                        type.contains("rain") ? "rain" :
                                                type.contains("snow") ? "snow" :
                                                        type.contains("wind") ? "wind" :
                                                                type.contains("fog") ? "fog" :
                                                                        type.contains("haze") ? "haze" :
                                                                                type.contains("sleet") ? "sleet" : "clear";
    }

    /**
     * Only "cloudy", "wind", "fog" and "haze" get a suffix, and baseType is compared by identity,
     * so it must be one of classifyWeather's literals. Cloudy levels fall into five bands of width
     * 0.2 starting at 0; for example, 0.45 gives "3", while 0.8 and above, negatives and NaN give
     * "5". Wind, fog and haze give "_clear" for 0 to 0.5 inclusive and "_overcast" otherwise,
     * including negatives and NaN, so 0.5 gives "_clear" and 0.51 gives "_overcast".
     */
    public static String getLevelSuffix(String baseType, float level) {
        return baseType == "cloudy"
                ? (level >= 0.0f && level < 0.2 ? "1"
                : level >= 0.2 && level < 0.4 ? "2"
                : level >= 0.4 && level < 0.6 ? "3"
                : level >= 0.6 && level < 0.8 ? "4"
                : "5")
                : baseType != "wind" && baseType != "fog" && baseType != "haze" ? ""
                : level >= 0.0f && level <= 0.5 ? "_clear" : "_overcast";
    }


    /**
     * Bands are up to 0.05 (0 included) for "1", up to 0.9 for "2", up to 2.87 for "3" and up to
     * 3.5 for "4". Anything else, including NaN, gives "5". Example: 1.2 gives "3".
     */
    public static String getRainLevel(float level) {
        // Negative amounts also pass the first test and give "1".
        return level <= 0.05 ? "1"
                : level > 0.05 &&  level <= 0.9   ? "2"
                : level > 0.9 && level <= 2.87 ? "3"
                : level > 2.87 && level <= 3.5   ? "4"
                : "5";
    }

    /**
     * Narrower bands than getRainLevel: up to 0.05 (0 included), then up to 0.25, 0.35 and 0.49.
     * Example: 0.3 gives "3". Anything else, including NaN, gives "5".
     */
    public static String getSnowLevel(float level) {

        // Negative amounts give "1" as well; 0.5 is already past the last band and gives "5".
        return level <= 0.05 ? "1"
                : level > 0.05 &&  level <= 0.25  ? "2"
                : level > 0.25 && level <= 0.35 ? "3"
                : level > 0.35 && level <= 0.49   ? "4"
                : "5";
    }


    // Returns "_night" when now falls inside one of the three night intervals
    public static String nightSuffix(Date now, Date t1, Date t2, Date t3, Date t4, Date t5, Date t6) {
        // The intervals are [t5, t1), [t2, t3) and (t4, t6), compared in epoch milliseconds. The
        // third excludes t4 itself, so a now equal to t4 gets "" unless another interval covers
        // it. An interval whose start is not before its end matches nothing.
        return now.getTime() >= t5.getTime() && now.getTime() < t1.getTime() ? "_night" :
                now.getTime() >= t2.getTime() && now.getTime() < t3.getTime() ? "_night" :
                        now.getTime() > t4.getTime() && now.getTime() < t6.getTime() ? "_night" : "";
    }

    /**
     * Unlike getSkyIcon there is no empty-string guard, so a null key throws NullPointerException
     * from the switch, and unknown keys keep clear_bg. Night keys share their day background
     * except CLEAR_NIGHT, and levels are grouped: CLOUDY1 to 3 share cloudy3_bg, CLOUDY4 and 5
     * share cloudy4_bg, RAIN4 and 5 share rain4_5_bg, and every SNOW level plus SLEET uses
     * snow_bg.
     */
    @DrawableRes
    public static int getBackgroundRes(String realTimeSky) {
        int resId = R.drawable.clear_bg;
        switch (realTimeSky) {
            case "CLEAR_DAY":
                resId = R.drawable.clear_bg;
                break;
            case "CLEAR_NIGHT":
                resId = R.drawable.clear_night_bg;
                break;
            // The four WIND cases assign nothing, so they keep the initial clear_bg.
            case "WIND_CLEAR":
                break;

            case "WIND_CLEAR_NIGHT":
                break;
            case "WIND_OVERCAST":
                break;
            case "WIND_OVERCAST_NIGHT":
                break;
            case "FOG_CLEAR":
                resId = R.drawable.fog_bg;
                break;
            case "FOG_CLEAR_NIGHT":
            case "FOG_OVERCAST":
            case "FOG_OVERCAST_NIGHT":
                resId = R.drawable.fog_bg;
                break;

            case "HAZE_CLEAR":
                resId = R.drawable.haze_bg;
                break;
            case "HAZE_CLEAR_NIGHT":
            case "HAZE_OVERCAST":
            case "HAZE_OVERCAST_NIGHT":
                resId = R.drawable.haze_bg;
                break;

            case "SLEET":
            case "SLEET_NIGHT":
                resId = R.drawable.snow_bg;
                break;


            case "OVERCAST":
            case "OVERCAST_NIGHT":
                resId = R.drawable.overcast_bg;
                break;

            case "CLOUDY1":
            case "CLOUDY1_NIGHT":
            case "CLOUDY2":
            case "CLOUDY2_NIGHT":
            case "CLOUDY3":
            case "CLOUDY3_NIGHT":
                resId = R.drawable.cloudy3_bg;
                break;
            case "CLOUDY4":
            case "CLOUDY5":
            case "CLOUDY4_NIGHT":
            case "CLOUDY5_NIGHT":
                resId = R.drawable.cloudy4_bg;
                break;

            case "RAIN1":
            case "RAIN1_NIGHT":
                resId = R.drawable.rain1_bg;
                break;
            case "RAIN2":
            case "RAIN2_NIGHT":
                resId = R.drawable.rain2_bg;
                break;
            case "RAIN3":
            case "RAIN3_NIGHT":
                resId = R.drawable.rain3_bg;
                break;
            case "RAIN4":
            case "RAIN5":
            case "RAIN4_NIGHT":
            case "RAIN5_NIGHT":
                resId = R.drawable.rain4_5_bg;
                break;

            case "SNOW1":
            case "SNOW1_NIGHT":
            case "SNOW2":
            case "SNOW2_NIGHT":
            case "SNOW3":
            case "SNOW3_NIGHT":
            case "SNOW4":
            case "SNOW4_NIGHT":
            case "SNOW5":
            case "SNOW5_NIGHT":
                resId = R.drawable.snow_bg;
                break;
            default:
                break;
        }
        return resId;
    }


    /**
     * Every drawable getBackgroundRes can return is listed except cloudy3_bg. That id reaches the
     * default along with any unlisted id and gets R.color.cloudy3. rain4_5_bg maps to
     * R.color.rain4.
     */
    @ColorRes
    public static int getBackgroundColor(@DrawableRes int bef) {
        int after = R.color.cloudy3;
        switch (bef) {
            case R.drawable.cloudy4_bg:
                after = R.color.cloudy4;
                break;
            case R.drawable.overcast_bg:
                after = R.color.overcast_bg;
                break;
            case R.drawable.fog_bg:
                after = R.color.fog;
                break;
            case R.drawable.haze_bg:
                after = R.color.haze;
                break;
            case R.drawable.clear_bg:
                after = R.color.clear_bg;
                break;
            case R.drawable.clear_night_bg:
                after = R.color.clear_night;
                break;
            case R.drawable.snow_bg:
                after = R.color.snow;
                break;
            case R.drawable.rain1_bg:
                after = R.color.rain1;
                break;
            case R.drawable.rain2_bg:
                after = R.color.rain2;
                break;
            case R.drawable.rain3_bg:
                after = R.color.rain3;
                break;
            case R.drawable.rain4_5_bg:
                after = R.color.rain4;
                break;

            default:
                break;
        }
        return after;
    }

    /**
     * Picks a string resource id the way getSkyIcon picks a drawable, then loads it through
     * App.getInstance(), so the application instance must exist before this is called. Null,
     * empty, unknown and CLEAR_NIGHT keys all end with sky_clear, and night keys share the day
     * text.
     */
    @SuppressWarnings("ResourceType")
    public static String getSkyText(String realTimeSky) {
        int resText = R.string.sky_clear;
        if (TextUtils.isEmpty(realTimeSky)) {
            realTimeSky = "";
        }
        switch (realTimeSky) {
            case "CLEAR_DAY":
                resText = R.string.sky_clear;
                break;
            // Breaking without an assignment keeps sky_clear, so clear night and clear day read
            // the same.
            case "CLEAR_NIGHT":

                break;


            case "OVERCAST":
            case "OVERCAST_NIGHT":
                resText = R.string.sky_overcast;
                break;
            case "WIND_CLEAR":
            case "WIND_CLEAR_NIGHT":
            case "WIND_OVERCAST":
            case "WIND_OVERCAST_NIGHT":
                resText = R.string.sky_WIND;
                break;
            case "FOG_CLEAR":
            case "FOG_CLEAR_NIGHT":
            case "FOG_OVERCAST":
            case "FOG_OVERCAST_NIGHT":
                resText = R.string.sky_FOG;
                break;
            case "HAZE_CLEAR":
            case "HAZE_CLEAR_NIGHT":
            case "HAZE_OVERCAST":
            case "HAZE_OVERCAST_NIGHT":
                resText = R.string.sky_HAZE;
                break;
            case "SLEET":
            case "SLEET_NIGHT":
                resText = R.string.sky_SLEET;
                break;
            case "CLOUDY1":
            case "CLOUDY1_NIGHT":
                resText = R.string.sky_cloudy1;
                break;
            case "CLOUDY2":
            case "CLOUDY2_NIGHT":
                resText = R.string.sky_cloudy2;
                break;
            case "CLOUDY3":
            case "CLOUDY3_NIGHT":
                resText = R.string.sky_cloudy3;
                break;
            case "CLOUDY4":
            case "CLOUDY4_NIGHT":
                resText = R.string.sky_cloudy4;
                break;
            case "CLOUDY5":
            case "CLOUDY5_NIGHT":
                resText = R.string.sky_cloudy5;
                break;
            case "RAIN1":
            case "RAIN1_NIGHT":
                resText = R.string.sky_RAIN1;
                break;
            case "RAIN2":
            case "RAIN2_NIGHT":
                resText = R.string.sky_RAIN2;
                break;
            case "RAIN3":
            case "RAIN3_NIGHT":
                resText = R.string.sky_RAIN3;
                break;
            case "RAIN4":
            case "RAIN4_NIGHT":
                resText = R.string.sky_RAIN4;
                break;
            case "RAIN5":
            case "RAIN5_NIGHT":
                resText = R.string.sky_RAIN5;
                break;
            case "SNOW1":
            case "SNOW1_NIGHT":
                resText = R.string.sky_SNOW1;
                break;
            case "SNOW2":
            case "SNOW2_NIGHT":
                resText = R.string.sky_SNOW2;
                break;
            case "SNOW3":
            case "SNOW3_NIGHT":
                resText = R.string.sky_SNOW3;
                break;
            case "SNOW4":
            case "SNOW4_NIGHT":
                resText = R.string.sky_SNOW4;
                break;
            case "SNOW5":
            case "SNOW5_NIGHT":
                resText = R.string.sky_SNOW5;
                break;

            default:
                break;
        }
        return App.getInstance().getResources().getString(resText);
    }

}
