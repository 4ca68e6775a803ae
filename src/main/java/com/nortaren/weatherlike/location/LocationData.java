/*
 * Plain mutable holder for one location: coordinates, a free-text address, a city name and a
 * country code, filled either through the three-argument constructor or through setters.
 */
package com.nortaren.weatherlike.location;

/**
 * Location data
 */
public class LocationData {

    /**
     * Longitude, latitude and address are package-private, while city and country code are
     * private; all of them have accessors below.
     */
    double longitude;
    double latitude;
    String address;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    private String city;
    private String countryCode;

    public LocationData() {
    }

    /**
     * Leaves address and city null. The no-argument form leaves both coordinates at 0.0 and every
     * string null.
     */
    public LocationData(double longitude, double latitude, String countryCode) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.countryCode = countryCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
