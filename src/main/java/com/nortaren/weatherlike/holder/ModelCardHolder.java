/*
 * Base for card holders tied to a WeatherDataModel: show runs the onShow hook, flushPending runs
 * onFlush only while pendingRefresh is set and then clears it, and unbind drops the callback.
 */
package com.nortaren.weatherlike.holder;

import android.view.View;

import com.nortaren.weatherlike.bean.WeatherDataModel;

public abstract class ModelCardHolder extends CardHolder {

    private boolean pendingRefresh = false;

    protected WeatherDataModel model;

    public ModelCardHolder(View itemView, WeatherDataModel modelIn) {
        super(itemView);
        this.model = modelIn;
    }

    public final void show() {
        onShow();
    }

    public final void flushPending() {
        if (pendingRefresh) {
            onFlush();
            pendingRefresh = false;
        }
    }

    protected void onShow() {

    }

    protected void onFlush() {

    }

    @Override
    public void unbind() {
        callback = null;
    }

    public abstract void onEvent(String event);
}
