package com.nortaren.weatherlike.data;

/**
 * Static and unsynchronized. getCurrentCity() returns null until a city is set.
 */
public class CityHolder {
    private static String currentCity;

    public static String getCurrentCity() { return currentCity; }
    public static void setCurrentCity(String city) {  currentCity = city;  }
}
