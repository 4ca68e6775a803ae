/*
 * Callback for a weather card to report city changes, removals, edits and refresh requests.
 */
package com.nortaren.weatherlike.view;

/**
 * 卡片回调
 */
public  interface WeatherCardCallback {
    void onCityChanged(String city);

    void onCityChangedAt(String city, int index);

    void onCityRemoved(String city);

    void onCityEdited(String city);

    void onRefresh();
}
