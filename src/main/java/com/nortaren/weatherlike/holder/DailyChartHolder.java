/*
 * Fills a MultiWeatherView with one labelled icon point per minutely entry of the model's computed
 * data, at construction and again on every event, and does nothing until that data reports ready.
 */
package com.nortaren.weatherlike.holder;

import android.view.View;

import com.nortaren.weatherlike.bean.WeatherDataModel;
import com.nortaren.weatherlike.util.TimeFormatUtils;
import com.nortaren.weatherlike.view.HourPoint;
import com.nortaren.weatherlike.view.hourly.MultiWeatherView;

public class DailyChartHolder extends ModelCardHolder {
    private MultiWeatherView chart;

    public DailyChartHolder(View view, WeatherDataModel model) {
        super(view, model);
        // The item view itself must be a MultiWeatherView, or this cast throws ClassCastException.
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
    }

    private void refreshChart() {
        if (model != null && model.mDataCalc.isReady()) {
            // minutelyTimes and minutelySkycons must hold at least minutelyCount entries.
            HourPoint[] data = new HourPoint[model.mDataCalc.minutelyCount];
            for (int i = 0; i < model.mDataCalc.minutelyCount; ++i) {
                HourPoint point = new HourPoint();
                // Times are formatted in the fixed Asia/Shanghai zone rather than the device zone,
                // so labels follow that zone wherever the phone is.
                String time = TimeFormatUtils.formatClockTimeInZone(model.mDataCalc.minutelyTimes[i].getTime(),
                        true, "Asia/Shanghai");
                point.setLabel(time);
                point.setIconName(model.mDataCalc.minutelySkycons[i]);
                data[i] = point;
            }

            if (chart != null)
                chart.setDataCompact(data, true);
        }
    }
}
