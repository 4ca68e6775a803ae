/*
 * Persistent city record. As a LitePal DataSupport subclass its fields are stored as table
 * columns, and the accessors below are plain field reads and writes with no checks.
 */
package com.nortaren.weatherlike.bean;

import org.litepal.crud.DataSupport;

/**
 * A saved city: the located one (TYPE_AUTO) or one the user added (TYPE_MANUAL). The city code is
 * the key the prefs and the weather cache use.
 */
public class CityNode extends DataSupport {

    /**
     * Values for type. A node built with the no-argument constructor stays TYPE_MANUAL (0) until
     * setType changes it.
     */
    public static final int TYPE_MANUAL = 0;
    public static final int TYPE_AUTO = 1;

    private int type;
    private String cityCode;
    private String cityName;
    /**
     * latitude and longitude are 0.0 until they are set.
     */
    private double latitude;
    private double longitude;
    private String country;
    /**
     * Held as an opaque string; nothing in this class parses it.
     */
    private String originalData;

    /**
     * The public no-argument constructor lets LitePal create objects when it loads rows.
     */
    public CityNode() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getOriginalData() {
        return originalData;
    }

    public void setOriginalData(String originalData) {
        this.originalData = originalData;
    }

    @Override
    public String toString() {
        // Prints every field, including originalData in full, so the text can be long.
        return "CityNode{type=" + type + ", cityCode=" + cityCode + ", cityName=" + cityName
                + ", latitude=" + latitude + ", longitude=" + longitude + ", country=" + country
                + ", originalData=" + originalData + "}";
    }
}
