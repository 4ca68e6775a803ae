/*
 * Pairs a city code with a time zone string. Both fields are public and mutable, and getCityKey
 * returns cityCode.
 */
package com.nortaren.weatherlike.model;

/**
 * The time zone found for a city.
 */
public class CityEvent {
    public String cityCode;
    public String timeZone;

    public CityEvent(String cityKey, String timeZone) {
        this.cityCode = cityKey;
        this.timeZone = timeZone;
    }

    public String getCityKey() {
        return cityCode;
    }
}
