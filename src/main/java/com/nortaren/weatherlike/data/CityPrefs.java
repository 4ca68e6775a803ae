/*
 * Keeps the app's settings and cached weather state as typed key-value entries in one preference
 * store, reached through a single shared instance that is created on first use. Each getter reads
 * a fixed key with a fixed fallback, and each setter writes the same key, so a pair stays in step
 * only while both use the identical string. Global settings use one key each. Per-city values
 * (coordinates, country, time zone, refresh time) add the city key's hash to a prefix, so each
 * city gets its own entries in the same store.
 */
package com.nortaren.weatherlike.data;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.core.App;

public final class CityPrefs extends PreferenceStore {
    /**
     * Private, so the only instance is the one built in Holder; App.getInstance() must already be
     * ready when getPrefs() is first called.
     */
    private CityPrefs() {
        super(App.getInstance());
    }

    /**
     * The JVM initializes this nested class, and so builds INSTANCE, only on the first getPrefs()
     * call, and class initialization runs once even when several threads call getPrefs() together.
     */
    private static class Holder {
        private static final CityPrefs INSTANCE = new CityPrefs();
    }

    public static CityPrefs getPrefs() {
        return Holder.INSTANCE;
    }

    /**
     * Overrides the base class's name hook with a constant, so this class always reports the same
     * preference name.
     */
    @Override
    String getPrefName() {
        return "_preferences";
    }

    /**
     * Coordinates are stored as the raw bits of the double, which brings the value back exactly.
     * An unset entry yields the fallback -1, whose all-ones bit pattern decodes to NaN rather than
     * -1.0, so a missing value must be tested with Double.isNaN. The key is the prefix plus
     * cityKey.hashCode(): for "abc" that is "1_latitude96354". Two city keys with equal hashes
     * share one entry, and a null cityKey throws NullPointerException.
     */
    public double getLatitude(String cityKey) {
        return Double.longBitsToDouble(getLong("1_latitude" + cityKey.hashCode(), -1));
    }

    /**
     * Same bit encoding and NaN fallback as getLatitude, under the "2_longitude" prefix.
     */
    public double getLongitude(String cityKey) {
        return Double.longBitsToDouble(getLong("2_longitude" + cityKey.hashCode(), -1));
    }

    /**
     * Must use the same prefix and hash suffix as getLatitude, or the value written here is never
     * read back.
     */
    public void setLatitude(String cityKey, double latitude) {
        putLong("1_latitude" + cityKey.hashCode(), Double.doubleToLongBits(latitude));
    }

    public void setLongitude(String cityKey, double longitude) {
        putLong("2_longitude"+ cityKey.hashCode(), Double.doubleToLongBits(longitude));
    }

    /**
     * City name and city code are global, not per city: they hold a single current city and are
     * overwritten on each set.
     */
    public void setCityName(String cityName){
        putString("3_City_name", cityName);
    }
    public String getCityName() {
        return getString("3_City_name", "");

    }
    public String getCityCode() {
        return getString("7_City_code", "");
    }

    public void setCityCode(String cityCode) {
        putString("7_City_code", cityCode);
    }

    public long getLastLocalUpdateTime() {
        return getLong("5_LastLocalUpdateTime", 0);
    }

    public void setLastLocalUpdateTime(long time) {
        putLong("5_LastLocalUpdateTime", time);
    }

    public long getLastWeatherUpdateTime() {
        return getLong("6_Last_weather_UpdateTime", 0);
    }

    public void setLastWeatherUpdateTime(long time) {
        putLong("6_Last_weather_UpdateTime", time);
    }
    public void setAutoLocation(boolean autoLocation) {
        putBoolean("9_auto_location",autoLocation);
    }
    /**
     * Defaults to true, so automatic location counts as on until false has been stored.
     */
    public boolean isAutoLocation() {
        return getBool("9_auto_location", true);
    }

    public void setFahrenheit(boolean fahrenheit) {
        putBoolean("4_Fahrenheit", fahrenheit);
    }

    public boolean isFahrenheit() {
        return getBool("4_Fahrenheit", false);
    }

    /**
     * Returns -1 until a unit has been stored.
     */
    public int getWindSpeedUnit(){
       return getInt("8_wind_speed_unit",-1);
    }
    public void setWindSpeedUnit(int unitposition) {
        putInt("8_wind_speed_unit", unitposition);
    }

    public int getMcc(){
        return getInt("10_MCC",100);
    }
    public void setMcc(int mcc) {
        putInt("10_MCC", mcc);
    }


    /**
     * Defaults to true, so this reads as set until setNeverShowDlg(false) has been written.
     */
    public boolean isNeverShowDlg() {
        return getBool("neverShowDlg", true);
    }

    public void setNeverShowDlg(boolean neverShowDlg) {
        putBoolean("neverShowDlg", neverShowDlg);
    }

    public String getVersion() {
        return getString("11_version","");
    }

    public void setVersion(String version) {
        putString("11_version", version);
    }

    public int getStartTimes() {
        return getInt("START_TIMES", 0);
    }
    public void setStartTimes(int startTimes) {
        putInt("START_TIMES", startTimes);
    }

    public String getCountry(String cityKey) {
        return getString("12_country" +cityKey.hashCode(), "");
    }
    public void setCountry(String cityKey,String countryCode) {
        putString("12_country" + cityKey.hashCode(), countryCode);
    }

    public long getLastRefreshTime(String cityKey){
        return getLong("LAST_REFRESH_TIME" + cityKey.hashCode(),0);
    }
    public void setLastRefreshTime(String cityKey,long refreshTime){
        putLong("LAST_REFRESH_TIME" + cityKey.hashCode(),refreshTime);
    }

    /**
     * The shift is kept as a string; getTzShift falls back to "0" for a city with no stored shift,
     * unlike the empty-string fallback of the other per-city strings.
     */
    public void setTzShift(String cityKey, String tzShift) {
        putString("tzshift" + cityKey.hashCode(), tzShift);
    }

    public String getTzShift(String cityKey) {
        return getString("tzshift" + cityKey.hashCode(), "0");
    }

    public void setTimeZoneId(String cityKey, String timezoneId) {
        putString("timeZoneId" + cityKey.hashCode(), timezoneId);
    }

    public String getTimeZoneId(String cityKey) {
        return getString("timeZoneId" + cityKey.hashCode(), "");
    }

    public void setLocationCountry(String countryCode) {
        putString("locationCountry", countryCode);
    }

    public String getLocationCountry() {
        return getString("locationCountry", "");
    }

    public void setAppBootTime(long bootTime) {
        putLong("14_APP_BOOT_TIME", bootTime);
    }
    public int getLanguageUnit() {
        return getInt("LanguageUint",0);
    }
    public void setLanguageUnit(int unitposition) {
        putInt("LanguageUint",unitposition);
    }

    public void setFirstInstallTime(long installTime){
        putLong("FirstInstallApp",installTime);
    }
    public long getFirstInstallTime(){
        return getLong("FirstInstallApp",0);
    }
    /**
     * Stores an index, not a time; getRainBeforeTime returns -1 when none has been saved, and the
     * ProbBeforeTime pair below works the same way.
     */
    public void setRainBeforeTime(int index) {
         putInt("RainBeforeTime",index);
    }

    public int getRainBeforeTime() {
        return getInt("RainBeforeTime",-1);
    }

    public void setProbBeforeTime(int index) {
        putInt("ProbBeforeTime",index);
    }

    public int getProbBeforeTime() {
        return getInt("ProbBeforeTime",-1);
    }
    /**
     * The boxed Long is unboxed for putLong, so passing null throws NullPointerException;
     * setFirstStartTime has the same rule.
     */
    public void setLockScreenTime(Long currentTime) {
        putLong("ShowLockScreenTime",currentTime);
    }

    public long getLockScreenTime() {
        return getLong("ShowLockScreenTime",0);
    }

    public void setStopShowLockScreenToday(boolean isChecked) {
        putBoolean("IsStopShowLockScreenToday",isChecked);
    }

    public boolean isWidgetWeatherEnabled(){
        return getBool("widget_weather_enable",false);
    }

    public void setWidgetWeatherEnabled(boolean enabled) {
        putBoolean("widget_weather_enable",enabled);
    }

    public long getFirstStartTime() {
        return getLong("FristTimeStartApp",0);
    }

    public void setFirstStartTime(Long currentTime) {
        putLong("FristTimeStartApp",currentTime);
    }

    /**
     * Defaults to false, so the lock screen counts as allowed until
     * setStopShowLockScreenToday(true) runs.
     */
    public boolean isStopShowLockScreenToday() {
        return getBool("IsStopShowLockScreenToday",false);
    }

    public void setNoticeEveryMorning(int paramInt) {
        this.putInt("NoticeEveryMorning",paramInt);
    }
    public int getNoticeEveryMorning() {
        return this.getInt("NoticeEveryMorning", 0);
    }

    public void setLastWidgetIcon(int drawRes) {
        this.putInt("LastTimeWidgetIcon",drawRes);
    }

    /**
     * Returns 0 when nothing has been stored.
     */
    public int getLastWidgetIcon() {
        return this.getInt("LastTimeWidgetIcon",0);
    }

    public void setLastRainLockRemindTime(long currentTimeMillis) {
        putLong("LastTimeRainLockRemind",currentTimeMillis);
    }

    public long getLastRainLockRemindTime() {
        return getLong("LastTimeRainLockRemind",0 );
    }

    public void setLastWidgetTemp(String temperature) {
        this.putString("LastTimeWidgetTemp",temperature);
    }
    public String getLastWidgetTemp() {
        return getString("LastTimeWidgetTemp","");
    }

    public void setSummaryDescription(String description) {
        putString("SummaryDescription", description);
    }
    /**
     * Returns the fixed warning text when no description has been stored, instead of an empty
     * string.
     */
    public String getSummaryDescription() {
        return getString("SummaryDescription", "Warning:Empty!");
    }

    public void setRainMaxProb(int maxProb) {
        putInt("RainMaxProbValue", maxProb);
    }

    public int getRainMaxProb() {
        return getInt("RainMaxProbValue", 60);
    }

    public void setRealTimeBgImageId(int id) {
        putInt("RealTimeBgImageId", id);
    }


    /**
     * Falls back to the rain3_bg drawable's resource id when no image id has been saved.
     */
    public int getRealTimeBgImageId() {
        return getInt("RealTimeBgImageId", R.drawable.rain3_bg);
    }

    public void setSummaryContent(String content) {
        putString("SummaryContent", content);
    }

    /**
     * The content and rain-only content share the same fallback greeting, while the sub content
     * falls back to an empty string.
     */
    public String getSummaryContent() {
        return getString("SummaryContent", "Have a nice day！");
    }

    public void setSummarySubContent(String subContent) {
        putString("SummarySubContent", subContent);
    }

    public String getSummarySubContent() {
        return getString("SummarySubContent", "");
    }

    public void setLastSummaryNotificationTime(long currentTime) {
        putLong("LastShowSummaryNotificationTime", currentTime);
    }

    public long getLastSummaryNotificationTime() {
        return getLong("LastShowSummaryNotificationTime", 0);
    }

    public void setSummaryOnlyRainContent(String content) {
        putString("SummaryOnlyRainContent", content);
    }

    public String getSummaryOnlyRainContent() {
        return getString("SummaryOnlyRainContent", "Have a nice day！");
    }

    public long getLastRainTipsNotificationTime() {
        return getLong("LastShowRainTipsNotificationTime",0);
    }

    public void setLastRainTipsNotificationTime(long currentTime) {
        putLong("LastShowRainTipsNotificationTime",currentTime);
    }

    /**
     * Stays false until setWidgetTimeSet(true) has been called.
     */
    public boolean isWidgetTimeSet() {
        return getBool("WidgetTimeSet",false);
    }

    public void setWidgetTimeSet(boolean hasSet){
        putBoolean("WidgetTimeSet", hasSet);
    }
}
