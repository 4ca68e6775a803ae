/*
 * Shows the first forecast day's average humidity and its ultraviolet, car-washing and cold-risk
 * indices in a WeatherDetailCardView, binding once at construction and again on every event.
 */
package com.nortaren.weatherlike.holder;

import android.view.View;

import com.nortaren.weatherlike.bean.WeatherDataModel;
import com.nortaren.weatherlike.bean.WeatherForecastBean;
import com.nortaren.weatherlike.view.WeatherDetailCardView;

public class DetailCardHolder extends ModelCardHolder {

    private WeatherDetailCardView detailView;

    public DetailCardHolder(View view, WeatherDataModel model) {
        super(view, model);
        this.detailView = (WeatherDetailCardView) view;
        bindDetails();
    }

    @Override
    public void onEvent(String event) {
        bindDetails();
    }

    private void bindDetails() {

        WeatherForecastBean.ResultBean.DailyBean daily = model != null ? model.mDailyDatas : null;
        // Only the skycon list is checked for entries; the humidity and index lists are then read
        // at index 0, so they must hold an entry too.
        if (daily != null && daily.getSkycon().size() > 0) {
            double humidity = daily.getHumidity().get(0).getAvg();
            // Index strings go through Integer.parseInt, so a value that is not a plain integer
            // throws NumberFormatException.
            int uvIndex = Integer.parseInt(daily.getUltraviolet().get(0).getIndex());
            int carWash = Integer.parseInt(daily.getCarWashing().get(0).getIndex());
            int coldRisk = Integer.parseInt(daily.getColdRisk().get(0).getIndex());
            detailView.setWeatherDetails(humidity, uvIndex, carWash, coldRisk);
        }
    }

    @Override
    public void unbind() {
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected void onFlush() {
        super.onFlush();
    }
}
