/*
 * Card holder whose construction and events both route to refresh, which changes nothing, and
 * whose unbind does nothing, so it keeps its callback.
 */
package com.nortaren.weatherlike.holder;

import android.view.View;

import com.nortaren.weatherlike.bean.WeatherDataModel;

public class PlaceholderCardHolder extends ModelCardHolder {

    public PlaceholderCardHolder(View view, WeatherDataModel model) {
        super(view, model);

        refresh();
    }

    @Override
    public void onEvent(String event) {
        refresh();
    }

    private void refresh() {
        if (model != null) {

        }
    }

    @Override
    public void unbind() {
    }
}
