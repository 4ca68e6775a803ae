/*
 * Builds the hourly strip for a MultiWeatherView: a now point with the current sky and
 * temperature, then one point per following hour, with a sunrise and a sunset marker slotted in
 * after the hour they fall in. The chart is rebuilt at construction and on every event. While
 * building, when the model's city is the one saved in CityPrefs, the WeatherManager model for that
 * city is pointed at this model's computed data, so both share one object.
 */
package com.nortaren.weatherlike.holder;

import android.view.View;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.bean.WeatherDataModel;
import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.data.WeatherManager;
import com.nortaren.weatherlike.util.TimeFormatUtils;
import com.nortaren.weatherlike.util.WeatherUnits;
import com.nortaren.weatherlike.view.HourPoint;
import com.nortaren.weatherlike.view.hourly.MultiWeatherView;

public class HourlyChartHolder extends ModelCardHolder {

    private MultiWeatherView chart;

    /**
     * Room for the now point, 23 hourly points and two sun markers, 26 in all, with one slot to
     * spare; unfilled slots stay null, for example three null slots when no sun event matches.
     */
    private int maxPoints = 27;
    private int hourCount = 24;

    public HourlyChartHolder(View view, WeatherDataModel model) {
        super(view, model);

        this.chart = (MultiWeatherView) view;
        refreshChart();
    }

    public MultiWeatherView getChart() {
        return chart;
    }

    @Override
    public void onEvent(String event) {
        refreshChart();
    }

    @Override
    public void unbind() {
        super.unbind();
    }

    private void refreshChart() {
        if (model != null) {
            HourPoint[] data = buildPoints();

            if (chart != null)
                chart.setData(data);
        }
    }

    private HourPoint[] buildPoints() {
        // Stays null when the data is not ready, and refreshChart then passes that null to setData
        // as is.
        HourPoint[] hours = null;
        if (model.mDataCalc.isReady() && chart != null) {
            hours = new HourPoint[maxPoints];
            String temperature = WeatherUnits.formatTemperature(model.mDataCalc.temperature, false);
            hours[0] = new HourPoint(chart.getContext().getResources().getString(R.string.weather_hour_now), model.mDataCalc.currentSkycon, temperature);
            String prefsCityCode = CityPrefs.getPrefs().getCityCode();
            if (model.cityCode.equals(prefsCityCode)) {
                WeatherManager.getInstance().getModel(prefsCityCode).mDataCalc = model.mDataCalc;
            }

            // Index i walks the hourly arrays while j is the next free slot; i = 0 adds no point
            // because slot 0 holds the now point, but it is still tested for sun events, so a
            // sunrise in the current hour lands in slot 1 and hour 1 shifts to slot 2.
            for (int i = 0, j = 1, sunrise = 0, sunset = 0; i < hourCount; ++i) {
                if (i > 0) {
                    String time = TimeFormatUtils.formatClockTime(model.mDataCalc.hourlyTimes[i].getTime(), false);
                    String weather = model.mDataCalc.hourlySkycons[i];
                    String formatTemp = WeatherUnits.formatTemperature(model.mDataCalc.hourlyTemperatures[i], false);
                    hours[j] = new HourPoint(time, weather, formatTemp);
                    ++j;
                }

                // The flags allow one sunrise and one sunset marker. Today's event is checked
                // before the next day's, so the next one appears only when today's matches no
                // listed hour. hourlyTimes must hold at least hourCount entries.
                if (sunrise == 0 && TimeFormatUtils.isSameHour(model.mDataCalc.sunriseToday, model.mDataCalc.hourlyTimes[i])) {
                    // Marker labels carry the exact event time, and the temperature field holds
                    // the localised sunrise or sunset text instead.
                    hours[j++] = new HourPoint(TimeFormatUtils.formatClockTime(model.mDataCalc.sunriseToday.getTime(), true), "SUN_RISE", App.getInstance().getResources().getString(R.string.hourly_sun_rise));
                    sunrise = 1;
                }

                if (sunset == 0 && TimeFormatUtils.isSameHour(model.mDataCalc.sunsetToday, model.mDataCalc.hourlyTimes[i])) {
                    hours[j++] = new HourPoint(TimeFormatUtils.formatClockTime(model.mDataCalc.sunsetToday.getTime(), true), "SUN_DROP", App.getInstance().getResources().getString(R.string.hourly_sun_drop));
                    sunset = 1;
                }

                if (sunrise == 0 && TimeFormatUtils.isSameHour(model.mDataCalc.sunriseTomorrow, model.mDataCalc.hourlyTimes[i])) {
                    hours[j++] = new HourPoint(TimeFormatUtils.formatClockTime(model.mDataCalc.sunriseTomorrow.getTime(), true), "SUN_RISE", App.getInstance().getResources().getString(R.string.hourly_sun_rise));
                    sunrise = 1;
                }

                if (sunset == 0 && TimeFormatUtils.isSameHour(model.mDataCalc.sunsetTomorrow, model.mDataCalc.hourlyTimes[i])) {
                    hours[j++] = new HourPoint(TimeFormatUtils.formatClockTime(model.mDataCalc.sunsetTomorrow.getTime(), true), "SUN_DROP", App.getInstance().getResources().getString(R.string.hourly_sun_drop));
                    sunset = 1;
                }
            }
        }

        return hours;
    }
}
