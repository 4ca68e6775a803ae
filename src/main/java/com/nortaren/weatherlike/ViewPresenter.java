/*
 * Holds a WeatherViewMarker view and creates its own WeatherModelImpl store when constructed; it
 * adds no behavior beyond the base presenter.
 */
package com.nortaren.weatherlike;

import com.nortaren.weatherlike.data.ResultListener;
import com.nortaren.weatherlike.data.WeatherModelImpl;
import com.nortaren.weatherlike.view.WeatherViewMarker;

public class ViewPresenter extends BasePresenter<WeatherViewMarker> {

    WeatherViewMarker view;
    ResultListener    store = new WeatherModelImpl();

    public ViewPresenter(WeatherViewMarker view) {
        this.view = view;
    }
}
