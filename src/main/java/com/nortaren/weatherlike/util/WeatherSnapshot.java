/*
 * Turns a WeatherDataModel's realtime, hourly, daily and minutely beans into flat public fields
 * and arrays for display. Times become Date values, and weather codes become icon keys through
 * WeatherResourceHelper. Both the constructor and update run populate, which overwrites the same
 * fields in place, and isReady reports whether the last pass completed. The astro times for today,
 * tomorrow and the day after are parsed first, because every timed icon key takes them as bounds.
 * The minutely section then reuses the current and hourly icon keys built earlier in the same
 * pass.
 */
package com.nortaren.weatherlike.util;

import com.nortaren.weatherlike.bean.WeatherDataModel;
import com.nortaren.weatherlike.bean.WeatherForecastBean;
import com.nortaren.weatherlike.bean.WeatherRealTimeBean;
import com.nortaren.weatherlike.data.CityPrefs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 天气数据快照
 */
public class WeatherSnapshot {
    //实况数据
    public int temperature;
    public int aqi;
    public float humidity;
    public float windSpeed;
    public float windDirection;
    public float precipitation;
    public float cloudRate;
    public float pressure;
    //小时预报
    public int hourlyCount = 24;
    public Date[] hourlyTimes = new Date[hourlyCount];
    public String[] hourlySkycons = new String[hourlyCount];
    public String[] hourlySkyDesc = new String[hourlyCount];
    public int[] hourlyTemperatures = new int[hourlyCount];
    public float[] hourlyPrecipitation = new float[hourlyCount];
    public float[] hourlyCloudRate = new float[hourlyCount];
    public int[] hourlyAqi = new int[hourlyCount];
    public float[] hourlyWindSpeed = new float[hourlyCount];
    public float[] hourlyWindDirection = new float[hourlyCount];
    public float[] hourlyHumidity = new float[hourlyCount];
    //逐日预报
    public int dailyCount = 15;
    public String[] dailyColdRisk = new String[dailyCount];
    public float[] dailyAvgTemp = new float[dailyCount];
    public float[] dailyMaxTemp = new float[dailyCount];
    public float[] dailyMinTemp = new float[dailyCount];
    public float[] dailyCloudRate = new float[dailyCount];
    public int[] dailyAqi = new int[dailyCount];
    public float[] dailyHumidity = new float[dailyCount];
    public Date[] dailySunrise = new Date[dailyCount];
    public Date[] dailySunset = new Date[dailyCount];
    public String[] dailyUltraviolet = new String[dailyCount];
    public String[] dailyCarWashing = new String[dailyCount];
    public float[] dailyPrecipitation = new float[dailyCount];
    public float[] dailyWindSpeed = new float[dailyCount];
    public float[] dailyWindDirection = new float[dailyCount];
    public String[] dailySkycon = new String[dailyCount];
    //分钟预报
    public int minutelyCount = 120;
    public Date[] minutelyTimes = new Date[minutelyCount];
    public String[] minutelySkycons = new String[minutelyCount];
    //其他属性，日出日落时间等
    public Date sunriseToday = new Date();
    public Date sunsetToday = new Date();
    public Date sunriseTomorrow = new Date();
    public Date sunsetTomorrow = new Date();
    public Date todayStart = new Date();
    public Date tomorrowStart = new Date();
    public Date dayAfterTomorrowStart = new Date();
    public String currentSkycon = "";
    public String currentSkyDesc = "";
    //其他属性
    public Date observationTime = new Date();
    public Date localTime = new Date();
    /**
     * Reflects only the most recent populate pass.
     */
    private boolean ready;

    public WeatherSnapshot(WeatherDataModel dataModel) {
        populate(dataModel);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Needs at least 3 astro days, 24 hourly entries, 15 daily entries and 120 minutely values.
     * ready is cleared first, so with no daily or no realtime data it returns early with ready
     * false. ready is set only after every section succeeds.
     */
    private void populate(WeatherDataModel dataModel) {
        ready = false;
        WeatherForecastBean.ResultBean.MinutelyBean minutely = dataModel.mMinutelyData;
        WeatherRealTimeBean realtime = dataModel.mWeatherRealTime;
        WeatherForecastBean.ResultBean.HourlyBean hourly = dataModel.mHourlyDatas;
        WeatherForecastBean.ResultBean.DailyBean daily = dataModel.mDailyDatas;
        if (daily == null)
            return;
        try {
            // Astro entries 0, 1 and 2 serve as today, tomorrow and the day after. These fields
            // are written before the realtime check, so they change even on a pass that ends with
            // ready false.
            sunriseToday = TimeFormatUtils.parseDateTime(daily.getAstro().get(0).getDate() + " " + daily.getAstro().get(0).getSunrise().getTime());
            sunsetToday = TimeFormatUtils.parseDateTime(daily.getAstro().get(0).getDate() + " " + daily.getAstro().get(0).getSunset().getTime());
            sunriseTomorrow = TimeFormatUtils.parseDateTime(daily.getAstro().get(1).getDate() + " " + daily.getAstro().get(1).getSunrise().getTime());
            sunsetTomorrow = TimeFormatUtils.parseDateTime(daily.getAstro().get(1).getDate() + " " + daily.getAstro().get(1).getSunset().getTime());
            todayStart = TimeFormatUtils.parseDateTime(daily.getAstro().get(0).getDate() + " 00:00");
            dayAfterTomorrowStart = TimeFormatUtils.parseDateTime(daily.getAstro().get(2).getDate() + " 00:00");
            tomorrowStart = TimeFormatUtils.parseDateTime(daily.getAstro().get(1).getDate() + " 00:00");
            if (realtime != null) {
                // Takes the server time in seconds, subtracts eight hours and adds the city's
                // stored shift parsed as an integer. For example, a shift of "3600" leaves the
                // server time minus seven hours. A shift that is not a number throws
                // NumberFormatException, which the ParseException catch does not handle.
                int normalTimeStamp = realtime.getServer_time() - 8 * 60 * 60 + Integer.parseInt(CityPrefs.getPrefs().getTzShift(dataModel.cityCode));
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
                // Formatting and then parsing in the same zone at minute precision drops the
                // seconds, so observationTime is normalTimeStamp cut to the minute.
                observationTime = format.parse(format.format(new Date(Long.valueOf(normalTimeStamp) * 1000)));
                // localTime is the raw server time, formatted with the city's time zone id and
                // parsed again; it does not use the offset arithmetic above.
                localTime = TimeFormatUtils.parseDateTime(TimeFormatUtils.formatHourWithZone(Long.valueOf(realtime.getServer_time()) * 1000, CityPrefs.getPrefs().getTimeZoneId(dataModel.cityCode)));
            } else {
                return;
            }
            temperature = (int) realtime.getResult().getTemperature();

            String skycon = realtime.getResult().getSkycon();
            cloudRate = realtime.getResult().getCloudrate();
            precipitation = realtime.getResult().getPrecipitation().getLocal().getIntensity();
            // The current icon key combines the condition code with cloud cover, local rain
            // intensity and the observation time, checked against the astro bounds.
            currentSkycon = WeatherResourceHelper.buildTimedIconKeyAlt(skycon, cloudRate, precipitation, observationTime, sunriseToday, sunsetToday,
                    sunriseTomorrow, sunsetTomorrow, todayStart, dayAfterTomorrowStart);
            currentSkyDesc = WeatherResourceHelper.getSkyText(currentSkycon);

            aqi = realtime.getResult().getAqi();
            humidity = realtime.getResult().getHumidity();
            windSpeed = realtime.getResult().getWind().getSpeed();
            windDirection = realtime.getResult().getWind().getDirection();
            // Reads entries 0 to 23 of every hourly list. Each hour's icon key uses that hour's
            // own timestamp, cloud rate and precipitation, so those three are filled in before the
            // key is built.
            for (int i = 0; i < hourlyCount; i++) {
                String skyconCurrent = hourly.getSkycon().get(i).getValue();
                hourlyCloudRate[i] = hourly.getCloudrate().get(i).getValue();
                hourlyPrecipitation[i] = hourly.getPrecipitation().get(i).getValue();
                hourlyTimes[i] = TimeFormatUtils.parseDateTime(hourly.getSkycon().get(i).getDatetime());
                hourlySkycons[i] = WeatherResourceHelper.buildTimedIconKey(skyconCurrent, hourlyCloudRate[i], hourlyPrecipitation[i], hourlyTimes[i],
                        sunriseToday, sunsetToday, sunriseTomorrow, sunsetTomorrow, todayStart, dayAfterTomorrowStart);
                hourlyTemperatures[i] = (int) hourly.getTemperature().get(i).getValue();
                hourlySkyDesc[i] = WeatherResourceHelper.getSkyText(hourlySkycons[i]);
                hourlyAqi[i] = hourly.getAqi().get(i).getValue();
                hourlyHumidity[i] = hourly.getHumidity().get(i).getValue();
                hourlyWindSpeed[i] = hourly.getWind().get(i).getSpeed();
                hourlyWindDirection[i] = hourly.getWind().get(i).getDirection();
            }

            // Reads entries 0 to 14 of each daily list, astro included, so a full pass needs 15
            // astro days even though only the first three feed the icon bounds. Daily icon keys
            // take no time or astro arguments.
            for (int i = 0; i < dailyCount; i++) {
                dailyColdRisk[i] = daily.getColdRisk().get(i).getIndex();
                dailyAvgTemp[i] = daily.getTemperature().get(i).getAvg();
                dailyMaxTemp[i] = daily.getTemperature().get(i).getMax();
                dailyMinTemp[i] = daily.getTemperature().get(i).getMin();
                dailyCloudRate[i] = daily.getCloudrate().get(i).getAvg();
                dailyAqi[i] = (int) daily.getAqi().get(i).getAvg();
                dailyHumidity[i] = daily.getHumidity().get(i).getAvg();
                dailySunrise[i] = TimeFormatUtils.parseDateTime(daily.getAstro().get(i).getDate() + " " + daily.getAstro().get(i).getSunrise().getTime());
                dailySunset[i] = TimeFormatUtils.parseDateTime(daily.getAstro().get(i).getDate() + " " + daily.getAstro().get(i).getSunset().getTime());
                dailyUltraviolet[i] = daily.getUltraviolet().get(i).getIndex();
                dailyCarWashing[i] = daily.getCarWashing().get(i).getIndex();
                dailyPrecipitation[i] = daily.getPrecipitation().get(i).getAvg();
                dailyWindSpeed[i] = daily.getWind().get(i).getAvg().getSpeed();
                dailyWindDirection[i] = daily.getWind().get(i).getAvg().getDirection();
                String dayIconDaily = daily.getSkycon().get(i).getValue();
                dailySkycon[i] = WeatherResourceHelper.buildIconKey(dayIconDaily, dailyCloudRate[i], dailyPrecipitation[i]);
            }
            //分钟天气
            Long temp = observationTime.getTime();
            Long date = localTime.getTime() + 60 * 60 * 1000;
            Long date2 = date + 60 * 60 * 1000;
            String skycon_1hour = "";
            String skycon_2hour = "";
            String skycon_3hour = "";


            // These are the three hourly icon keys for the minute buckets: the current condition,
            // then hourly entries 1 and 2.
            skycon_1hour = currentSkycon;
            skycon_2hour = hourlySkycons[1];
            skycon_3hour = hourlySkycons[2];

            String skycon_hasRain = WeatherResourceHelper.classifyWeather(skycon_1hour);
            String skycon_hasRain2 = WeatherResourceHelper.classifyWeather(skycon_2hour);
            String skycon_hasRain3 = WeatherResourceHelper.classifyWeather(skycon_3hour);
            // The first of the three hours whose classification is rain or snow sets the
            // precipitation type passed for every minute. When none of them is, rain is used.
            String skycon_min_hasRain = "";
            if (skycon_hasRain == "rain" || skycon_hasRain == "snow") {
                skycon_min_hasRain = skycon_hasRain;
            } else if (skycon_hasRain2 == "rain" || skycon_hasRain2 == "snow") {
                skycon_min_hasRain = skycon_hasRain2;
            } else if (skycon_hasRain3 == "rain" || skycon_hasRain3 == "snow") {
                skycon_min_hasRain = skycon_hasRain3;
            } else {
                skycon_min_hasRain = "rain";
            }

            // Slot i is the observation time plus i+1 minutes. If observationTime equals
            // localTime, slots 0 to 58 take the first hour's key, slots 59 to 118 the second, and
            // only slot 119 the third.
            for (int i = 0; i < minutelyCount; i++) {
                temp = temp + 60 * 1000;
                minutelyTimes[i] = TimeFormatUtils.parseDateTime(TimeFormatUtils.formatDateTime(temp));
                // Reads 120 values from precipitation_2h, one per slot. Each slot's key mixes its
                // bucket's key, the chosen precipitation type and that minute's intensity.
                float intensity = minutely.getPrecipitation_2h().get(i);
                String skycon_temp = "";
                if (temp < date) {
                    skycon_temp = skycon_1hour;
                } else if (temp < date2) {
                    skycon_temp = skycon_2hour;
                } else {
                    skycon_temp = skycon_3hour;
                }
                minutelySkycons[i] = WeatherResourceHelper.resolveIconKey(skycon_temp, skycon_min_hasRain, intensity, minutelyTimes[i],
                        sunriseToday, sunsetToday, sunriseTomorrow, sunsetTomorrow, todayStart, dayAfterTomorrowStart);
            }
            // Reached only when no section threw. A ParseException anywhere leaves ready false,
            // with the fields partly overwritten.
            ready = true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes this instance in place, so readers can see partly updated fields while it runs.
     * Calling isReady afterwards tells whether the refresh completed.
     */
    public void update(WeatherDataModel data) {
        populate(data);
    }


}
