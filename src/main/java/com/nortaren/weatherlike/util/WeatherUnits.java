/*
 * Formats weather values for display according to settings read from CityPrefs: temperature in
 * Celsius or Fahrenheit, wind speed in the chosen unit, wind direction as one of sixteen compass
 * names, plus option labels from string resources. Unit and language settings are stored as
 * indexes into resource string arrays, so getters such as getWindSpeedUnit look the index up in
 * the matching array. Every method is static and reads the preferences on each call, so a settings
 * change shows up on the next call.
 */
package com.nortaren.weatherlike.util;

import android.util.SparseArray;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.bean.WeatherForecastBean;
import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.data.CityPrefs;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class WeatherUnits {
    /**
     * Shared pattern instances, one for full timestamps and one for plain dates.
     */
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static SparseArray<String> unitCache = new SparseArray<>();

    /**
     * Truncates toward zero instead of rounding. For example, 21.7 °C gives "21°", and in
     * Fahrenheit 71.06 becomes "71°". suppressUnit drops the degree sign.
     */
    public static String formatTemperature(float celsiusValue, boolean suppressUnit) {
        String unit = "";
        if (isFahrenheit()) {
            int fahrenheit = (int) (celsiusValue * 1.8 + 32);
            unit = suppressUnit ? (fahrenheit + "") : (fahrenheit + "°");
        } else {
            unit = suppressUnit ? ((int) celsiusValue + "") : ((int) celsiusValue + "°");
        }
        return unit;
    }

    public static String getWindSpeedUnit() {
        // The stored index must lie within the wind_speed_unit array, or the lookup throws.
        int index = CityPrefs.getPrefs().getWindSpeedUnit();
        return getWindSpeedUnits()[index];
    }

    /**
     * 获取逐时选项
     */
    public static String[] getSelectTimeOptions() {
        // Builds four choices: zero, then 30 minutes, 1 hour and 1.5 hours, each number followed
        // by its localized unit word.
        String unit[] = {"0", "30" + App.getInstance().getResources().getString(R.string.select_min), "1" + App.getInstance().getResources().getString(R.string.select_hour), "1.5" + App.getInstance().getResources().getString(R.string.select_hour)};
        return unit;
    }


    /**
     * 获取降雨单位
     */
    public static String[] getProbRainUnits() {
        return App.getInstance().getResources().getStringArray(R.array.prob_rain_unit);
    }

    /**
     * 获取风速单位
     */
    public static String[] getWindSpeedUnits() {
        return App.getInstance().getResources().getStringArray(R.array.wind_speed_unit);
    }

    /**
     * 获取天气通知早晚发送提醒
     */
    public static String[] getNoticeMorningUnits() {
        return App.getInstance().getResources().getStringArray(R.array.notice_morning_unit);
    }

    /**
     * 获取默认语言单位
     */
    public static String[] getLanguageUnits() {
        return App.getInstance().getResources().getStringArray(R.array.language_unit);
    }

    /**
     * 获取默认语言名称
     */
    public static String getLanguageName() {
        int unit = CityPrefs.getPrefs().getLanguageUnit();
        // A stored -1 yields "Auto"; any other value is used as an index into language_unit.
        String name = unit == -1 ? "Auto" : getLanguageUnits()[unit];
        return name;
    }

    public static String formatWindSpeed(float windSpeed) {
        String language = Locale.getDefault().getLanguage();
        int unit = CityPrefs.getPrefs().getWindSpeedUnit();
        float conversion = WindSpeedConverter.convertWindSpeed(windSpeed, unit);

        // Unit index 3 prints a whole number through the level strings. In English the unit name
        // comes before the number, and in other languages it comes after.
        if (unit == 3) {
            return "en".equalsIgnoreCase(language) ? String.format(App.getInstance().getString(R.string.wind_speed_level2), getWindSpeedUnit(), ((int) conversion)) : String.format(App.getInstance().getString(R.string.wind_speed_level), ((int) conversion), getWindSpeedUnit());
        } else {
            // Below 10, one decimal is kept by truncation, so 7.38 becomes 7.3. From 10 upward the
            // fraction is cut off, so 12.9 is passed to the second format as 12.0.
            if (conversion < 10) {
                return String.format(App.getInstance().getString(R.string.wind_speed_lgh), (float) ((int) (conversion * 10)) / 10, getWindSpeedUnit());
            }
            return String.format(App.getInstance().getString(R.string.wind_speed_lgh_2), ((float) (int) conversion), getWindSpeedUnit());
        }
    }

    public static String getWindDirectionName(float windDirection) {
        // Uses sixteen 22.5-degree sectors centred on the compass points. The checks run in
        // ascending order, so each one needs only its upper bound, and 200 falls in SSW (191.25 to
        // 213.75). Anything under 11.26 or above 348.75, including negative values and values of
        // 360 or more, reads as north.
        if (windDirection < 11.26)
            return App.getInstance().getString(R.string.wind_direction_N);
        if (windDirection <= 33.75 && windDirection >= 11.26)
            return App.getInstance().getString(R.string.wind_direction_NNE);
        if (windDirection <= 56.25)
            return App.getInstance().getString(R.string.wind_direction_NE);
        if (windDirection <= 78.75)
            return App.getInstance().getString(R.string.wind_direction_ENE);
        if (windDirection <= 101.25)
            return App.getInstance().getString(R.string.wind_direction_E);
        if (windDirection <= 123.75)
            return App.getInstance().getString(R.string.wind_direction_ESE);
        if (windDirection <= 146.25)
            return App.getInstance().getString(R.string.wind_direction_SE);
        if (windDirection <= 168.75)
            return App.getInstance().getString(R.string.wind_direction_SSE);
        if (windDirection <= 191.25)
            return App.getInstance().getString(R.string.wind_direction_S);
        if (windDirection <= 213.75)
            return App.getInstance().getString(R.string.wind_direction_SSW);
        if (windDirection <= 236.25)
            return App.getInstance().getString(R.string.wind_direction_SW);
        if (windDirection <= 258.75)
            return App.getInstance().getString(R.string.wind_direction_WSW);
        if (windDirection <= 281.25)
            return App.getInstance().getString(R.string.wind_direction_W);
        if (windDirection <= 303.75)
            return App.getInstance().getString(R.string.wind_direction_WNW);
        if (windDirection <= 326.25)
            return App.getInstance().getString(R.string.wind_direction_NW);
        if (windDirection <= 348.75)
            return App.getInstance().getString(R.string.wind_direction_NNW);
        return App.getInstance().getString(R.string.wind_direction_N);
    }

    /**
     * Returns null, not an empty array, for a null or empty list. Each minimum is cut to an int
     * before conversion, so 21.7 °C becomes 21 and then 69 °F, where formatTemperature would give
     * 71.
     */
    public static int[] getMinTemperatures(List<WeatherForecastBean.ResultBean.DailyBean.TemperatureBeanX> dailyMinTempData) {
        int[] tempMin = null;
        if (dailyMinTempData != null && dailyMinTempData.size() > 0) {
            tempMin = new int[dailyMinTempData.size()];
            boolean isFahrenheit = isFahrenheit();
            for (int i = 0; i < dailyMinTempData.size(); i++) {
                int min = (int) dailyMinTempData.get(i).getMin();
                tempMin[i] = isFahrenheit ? (int) (min * 1.8 + 32) : min;
            }
        }
        return tempMin;
    }

    /**
     * Works like getMinTemperatures on the max field, with the same null result and the same cut
     * to an int before conversion.
     */
    public static int[] getMaxTemperatures(List<WeatherForecastBean.ResultBean.DailyBean.TemperatureBeanX> dailyMaxTempData) {
        int[] tempMax = null;
        if (dailyMaxTempData != null && dailyMaxTempData.size() > 0) {
            tempMax = new int[dailyMaxTempData.size()];
            boolean isFahrenheit = isFahrenheit();
            for (int i = 0; i < dailyMaxTempData.size(); i++) {
                int max = (int) dailyMaxTempData.get(i).getMax();
                tempMax[i] = isFahrenheit ? (int) (max * 1.8 + 32) : max;
            }
        }
        return tempMax;
    }

    public static boolean isFahrenheit() {
        return CityPrefs.getPrefs().isFahrenheit();
    }

    public static String getDayMonthPattern() {
        // The day-month pattern depends on the stored Mcc value passed to TimeFormatUtils.
        return TimeFormatUtils.getDayMonthPattern(CityPrefs.getPrefs().getMcc());
    }
}
