/*
 * Empty marker interface; implementing it adds no methods or behaviour.
 */
package com.nortaren.weatherlike.view;

public interface WeatherViewMarker {

}
