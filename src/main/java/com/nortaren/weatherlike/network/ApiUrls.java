/*
 * Builds the request URLs for current weather, the forecast and a time zone lookup from a
 * coordinate pair. The two weather URLs share one path prefix and differ only in endpoint and
 * query.
 */
package com.nortaren.weatherlike.network;

public class ApiUrls {
  public static String realtimeUrl(double latitude, double longitude, String offset) {
    // The weather path puts longitude before latitude, the reverse of the time zone URLs, and
    // offset goes into the tzshift value unchanged.
    return "https://api.caiyunapp.com/v2/YOUR_CAIYUN_TOKEN/"
            + longitude + ","
            + latitude
            + "/realtime.json?tzshift="
            + offset;
  }

  public static String forecastUrl(double latitude, double longitude, String offset) {
    return "https://api.caiyunapp.com/v2/YOUR_CAIYUN_TOKEN/"
            + longitude + ","
            + latitude
            + "/forecast.json?dailysteps=15&hourlysteps=24&alert=true&lang=en-us&tzshift="
            + offset;
  }


  public static String timezoneUrl(boolean isChineseLocale, double latitude, double longitude) {
    // The timestamp is the current time in whole seconds; the locale flag only picks which of the
    // two lookup hosts and query layouts is used.
    return isChineseLocale ? ("http://api.map.baidu.com/timezone/v1?coord_type=wgs84ll&location="
            + latitude + "," + longitude + "&timestamp=" + System.currentTimeMillis()/1000
            + "&ak=YOUR_BAIDU_AK") : ("https://maps.googleapis.com/maps/api/timezone/json?location="
            + latitude + "," + longitude
            + "&timestamp="+  System.currentTimeMillis()/1000);
  }

}
