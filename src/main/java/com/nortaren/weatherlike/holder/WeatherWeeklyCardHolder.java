/*
 * Renders a 15-day forecast card: a painted row of dates, weekdays and sky icons, a wind row and a
 * high/low temperature curve. updateForecast fills five parallel 15-slot arrays from the model's
 * daily data, falling back to dates computed from the device clock when that data is missing or
 * its status is not "ok". bindDailyForecast then pushes the arrays to the views. It runs once in
 * the constructor and again on every city event, and the curve update is posted to the view's
 * queue with a null check so a run after unbind does nothing.
 */
package com.nortaren.weatherlike.holder;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.bean.WeatherDataModel;
import com.nortaren.weatherlike.bean.WeatherForecastBean;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.util.LocaleMapper;
import com.nortaren.weatherlike.util.SystemUtils;
import com.nortaren.weatherlike.util.TimeFormatUtils;
import com.nortaren.weatherlike.util.WeatherResourceHelper;
import com.nortaren.weatherlike.util.WeatherUnits;
import com.nortaren.weatherlike.view.CurveView;
import com.nortaren.weatherlike.view.WeeklyWeatherPaintView;
import com.nortaren.weatherlike.view.WeeklyWindPaintView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WeatherWeeklyCardHolder extends ModelCardHolder implements View.OnClickListener {
    private WeeklyWeatherPaintView descPaintView = null;
    private CurveView curveView = null;
    private View headerView = null;
    /**
     * The per-day arrays share one index: slot 0 is today and slot i is i days later.
     */
    private String[] dates = new String[15];
    private String[] weekdays = new String[15];
    private String[] skycons = new String[15];
    private String[] windSpeeds = new String[15];
    private String[] windDirections = new String[15];
    private View firstTab = null;
    private View secondTab = null;
    private TextView highLabel = null;
    private TextView lowLabel = null;
    public HorizontalScrollView scroller;
    private View selectedTab = null;
    private Context context;
    private WeeklyWindPaintView windView;

    public WeatherWeeklyCardHolder(View view, WeatherDataModel model) {
        super(view, model);
        this.context = view.getContext();
        descPaintView = view.findViewById(R.id.week_weather_5day_desc_paint_view);
        curveView = view.findViewById(R.id.week_weather_curveview);
        windView = view.findViewById(R.id.weekly_wind);
        updateForecast();
        scroller = view.findViewById(R.id.week_weather_5day_desc_paint_view_scroller);
    }

    @Override
    public void onEvent(String cityCode) {
        updateForecast();
    }

    @Override
    public void unbind() {
        // The per-day arrays are nulled here, so updateForecast must not run after unbind.
        // Scroller children are removed and the paint views' drawing caches dropped.
        dates = null;
        weekdays = null;
        skycons = null;
        windSpeeds = null;
        windDirections = null;
        firstTab = null;
        secondTab = null;
        headerView = null;
        highLabel = null;
        lowLabel = null;
        selectedTab = null;
        if(scroller != null) {
            scroller.removeAllViews();
            scroller = null;
        }
        if(curveView != null) {
            curveView.destroyDrawingCache();
            curveView = null;
        }
        if(descPaintView != null) {
            descPaintView.destroyDrawingCache();
            descPaintView = null;
        }
        if(windView != null) {
            windView.destroyDrawingCache();
            windView = null;
        }

    }

    private void updateForecast() {

        WeatherForecastBean.ResultBean.DailyBean mDailyDatas = null;
        if(model != null) {
            mDailyDatas = model.mDailyDatas;
        }
        SimpleDateFormat SDF = new SimpleDateFormat("M/d", Locale.US);
        Locale mLocale = LocaleMapper.getLocaleForUnit(CityPrefs.getPrefs().getLanguageUnit());
        SimpleDateFormat weekSDF = new SimpleDateFormat("EEEE", mLocale);
        boolean hasForecast = false;
        // Daily data drives the dates only when its status is "ok" and its first temperature entry
        // carries a date.
        if(mDailyDatas != null && "ok".equals(mDailyDatas.getStatus())
                && mDailyDatas.getTemperature().get(0).getDate() != null) {
            String today = TimeFormatUtils.formatTimeWithPreferredPattern(model.mDataCalc.observationTime.getTime());
            // Dates are rebuilt only when day 0 changed, so repeated events on the same day keep
            // the arrays. The two branches format dates differently, so switching between them
            // forces a rebuild.
            if(!today.equals(dates[0])) {
                Log.d("zzzzz", "15天数据 items is " + dates.length);
                for (int i = 0; i < dates.length; i++) {
                    if(i == 0) {
                        dates[i] = today;
                        weekdays[i] = context.getString(R.string.tt_today);
                    } else {
                        // Day i is the observation time plus i whole days; for i = 3 that adds 3 ×
                        // 86,400,000 = 259,200,000 ms. The largest int product before the long
                        // multiply, 14 × 86,400 = 1,209,600, fits easily.
                        long target = model.mDataCalc.observationTime.getTime() + i * 24 * 60 * 60 * 1000L;
                        dates[i] = TimeFormatUtils.formatTimeWithPreferredPattern(target);
                        Date date = new Date(target);
                        weekdays[i] = weekSDF.format(date);
                    }
                }

            }
            hasForecast = true;
        }
        // Without usable daily data, dates use the device clock and the fixed M/d pattern, and day
        // 0 shows its weekday name instead of the today label.
        if(!hasForecast) {
            long initialDate = System.currentTimeMillis();
            Date today = new Date();
            String nowdate = SDF.format(today);
            if(!nowdate.equals(dates[0])) {
                for (int i = 0; i < dates.length; i++) {
                    if(i == 0) {
                        dates[i] = nowdate;
                        weekdays[i] = weekSDF.format(today);
                    } else {
                        Date target = new Date(initialDate + i * 24 * 60 * 60 * 1000L);
                        dates[i] = SDF.format(target);
                        weekdays[i] = weekSDF.format(target);
                    }

                }

            }


        }
        if(mDailyDatas != null) {
            // Bounded by both the 15 slots and the list size. The cloud-rate and precipitation
            // lists are read at the same index, so they must be at least as long as the skycon
            // list.
            for (int i = 0; i < Math.min(skycons.length, mDailyDatas.getSkycon().size()); i++) {
                String skyconKey = mDailyDatas.getSkycon().get(i).getValue();
                Float cloudrate = mDailyDatas.getCloudrate().get(i).getAvg();
                Float precipitation = mDailyDatas.getPrecipitation().get(i).getAvg();
                skycons[i] = WeatherResourceHelper.buildIconKey(skyconKey, cloudrate, precipitation);
            }
            // Only the card for the city stored in CityPrefs publishes today's icon key as the
            // app-wide default.
            if(model.cityCode.equals(CityPrefs.getPrefs().getCityCode())) {
                SystemUtils.defaultSkycon = skycons[0];
            }
            // Slots past the list size keep their earlier values, or null if never filled, for
            // both wind and skycon arrays.
            for (int i = 0; i < Math.min(skycons.length, mDailyDatas.getWind().size()); i++) {
                windSpeeds[i] = WeatherUnits.formatWindSpeed(
                        mDailyDatas.getWind().get(i).getAvg().getSpeed());
                windDirections[i] = WeatherUnits.getWindDirectionName(
                        mDailyDatas.getWind().get(i).getAvg().getDirection());
            }
        }
        bindDailyForecast(mDailyDatas);

    }


    private void bindDailyForecast(WeatherForecastBean.ResultBean.DailyBean dailyBean) {
        descPaintView.setData(dates, skycons, weekdays);
        windView.setData(windSpeeds, windDirections);
        if(curveView != null) {
            // With no data or fewer than five skycon entries, the null arrays make
            // setTemperatureCurve return at once, so the curve keeps what it last showed.
            if(dailyBean == null || dailyBean.getSkycon().size() < 5) {
                setTemperatureCurve(null, null, true);
            } else {
                int[] highs = WeatherUnits.getMaxTemperatures(dailyBean.getTemperature());
                int[] lows = WeatherUnits.getMinTemperatures(dailyBean.getTemperature());
                setTemperatureCurve(highs, lows, true);
            }
        }

    }

    private void setTemperatureCurve(final int[] highs, final int[] lows, final boolean animate) {
        if(highs == null || lows == null || curveView == null)
            return;
        // Posted to run on the view's message queue. curveView is checked again because unbind may
        // null it before the runnable runs.
        curveView.post(new Runnable() {
            @Override
            public final void run() {
                if(curveView != null) {
                    curveView.setTemperature(highs, lows, animate);
                }
            }
        });
    }

    @Override
    public final void onClick(View v) {

        // A null selection defaults to the high label, and the first and second tabs are mapped
        // onto the high and low labels before the comparisons.
        if(selectedTab == null) {
            selectedTab = highLabel;
        }

        if(v == firstTab) {
            v = highLabel;
        }

        if(v == secondTab) {
            v = lowLabel;
        }

        if(v == selectedTab) {

        }

        if(v == highLabel || v == lowLabel) {

        }

        if(v != headerView) {
            return;
        }

    }


}
