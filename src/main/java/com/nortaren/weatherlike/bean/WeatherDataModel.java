/*
 * Holds one city's weather state for display: its identity, the realtime and forecast beans, alert
 * text and view flags. The volatile fields make a reference written on one thread visible to
 * readers on other threads, and calc hands the whole model to mDataCalc so it can derive its
 * values.
 */
package com.nortaren.weatherlike.bean;

import com.nortaren.weatherlike.util.WeatherSnapshot;

public final class WeatherDataModel {

    public volatile String cityCode           = "";
    public volatile String cityName           = "";

    public volatile WeatherRealTimeBean               mWeatherRealTime = null;
    public volatile WeatherForecastBean.ResultBean.HourlyBean mHourlyDatas     = null;
    public volatile WeatherForecastBean.ResultBean.DailyBean  mDailyDatas      = null;
    public          WeatherForecastBean.ResultBean.MinutelyBean   mMinutelyData    = null;
    public          WeatherForecastBean.ResultBean.AlertBean      mAlertBean       = null;

    public String[]   mWeatherAlertDatas = null;
    public boolean    mHideCityView      = false;
    public int  mEntryId      = 0;

    //重新计算数据
    public WeatherSnapshot mDataCalc;

    //重新计算数据
    public void calc () {
        // mDataCalc must be assigned before this runs, or the call throws a NullPointerException.
        mDataCalc.update(this);
    }

    /**
     * Clears the four weather payload references. The city fields, alerts and flags are kept.
     */
    public void onDestroy() {
        mWeatherRealTime = null;
        mMinutelyData = null;
        mHourlyDatas  = null;
        mDailyDatas   = null;
    }
}
