/*
 * An immutable message. The constructor fixes all three values and only getters follow, and type
 * decides which of cityCode and colorRes the receiver should read.
 */
package com.nortaren.weatherlike.model;

/**
 * type 1: the city is shown (refresh its title); 2: colorRes is the status-bar colour;
 * 3: the located city was replaced by cityCode.
 */
public class CityChangedEvent {
    private String cityCode;
    private int colorRes;
    private int type;

    public CityChangedEvent(String cityCode, int colorRes, int type) {
        this.cityCode = cityCode;
        this.colorRes = colorRes;
        this.type = type;
    }

    public String getCityCode() {
        return cityCode;
    }

    public int getColorRes() {
        return colorRes;
    }

    public int getType() {
        return type;
    }
}
