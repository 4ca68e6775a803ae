/*
 * Builds Volley string requests for geocoding, city upload, city search and air-quality lookups,
 * and adds each one to the shared request queue obtained through the App instance. Results come
 * back only through the listeners the caller passes in. parseAqi turns a raw air-quality response
 * into an integer. String query values go through encodeParam before they are placed in URLs.
 */
package com.nortaren.weatherlike.data;

import android.util.Log;

import com.nortaren.weatherlike.bean.WAQIBean;
import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.util.SystemUtils;
import com.common.json.JsonParser;
import com.android.volley.extra.RequestQueueHolder;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ApiClient {

    /**
     * Twenty query suffixes. requestAqi appends one of them, chosen at random for each request.
     */
    private static final String[] tokenSuffixes = {
            "/?token=WAQI_TOKEN_PLACEHOLDER_01",
            "/?token=WAQI_TOKEN_PLACEHOLDER_02",
            "/?token=WAQI_TOKEN_PLACEHOLDER_03",
            "/?token=WAQI_TOKEN_PLACEHOLDER_04",
            "/?token=WAQI_TOKEN_PLACEHOLDER_05",
            "/?token=WAQI_TOKEN_PLACEHOLDER_06",
            "/?token=WAQI_TOKEN_PLACEHOLDER_07",
            "/?token=WAQI_TOKEN_PLACEHOLDER_08",
            "/?token=WAQI_TOKEN_PLACEHOLDER_09",
            "/?token=WAQI_TOKEN_PLACEHOLDER_10",
            "/?token=WAQI_TOKEN_PLACEHOLDER_11",
            "/?token=WAQI_TOKEN_PLACEHOLDER_12",
            "/?token=WAQI_TOKEN_PLACEHOLDER_13",
            "/?token=WAQI_TOKEN_PLACEHOLDER_14",
            "/?token=WAQI_TOKEN_PLACEHOLDER_15",
            "/?token=WAQI_TOKEN_PLACEHOLDER_16",
            "/?token=WAQI_TOKEN_PLACEHOLDER_17",
            "/?token=WAQI_TOKEN_PLACEHOLDER_18",
            "/?token=WAQI_TOKEN_PLACEHOLDER_19",
            "/?token=WAQI_TOKEN_PLACEHOLDER_20"
    };

    /**
     * UTF-8 is always available on the platform, so the fallback to the raw value does not
     * normally run. A null value becomes the text null before encoding.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Returns 0 for a null or unparsable body, for a status other than ok, or for any exception,
     * including a missing data object. So 0 also stands for failure.
     */
    public static int parseAqi(String jsonStr) {
        int aqi = 0;
        try {
            WAQIBean waqiBean = JsonParser.parse(jsonStr,WAQIBean.class);
            if (waqiBean != null
                    && "ok".equals(waqiBean.getStatus())) {
                aqi = waqiBean.getData().getAqi();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aqi;
    }

    /**
     * The address is URL-encoded, and inChinese chooses between the two Google Maps hosts.
     */
    public static void requestGeocode(Response.Listener<String> listener, Response.ErrorListener errorListener, String address, boolean inChinese) {
        //Google Geocode API WebService
        String urlStr;
        if (inChinese) {
            urlStr = "http://maps.google.cn/maps/api/geocode/json?address=" + encodeParam(address) + "&language=zh_CN";
        } else {
            urlStr = "http://maps.google.com/maps/api/geocode/json?address=" + encodeParam(address) + "&language=zh_CN";
        }

        StringRequest request = new StringRequest(
                Request.Method.GET,
                urlStr,
                listener,
                errorListener);

        // Caching is off, so each call reaches the network.
        request.setShouldCache(false);
        RequestQueueHolder.getInstance(App.getInstance()).getRequestQueue().add(request);
    }

    public static void requestUpload(Response.Listener<String> listener, Response.ErrorListener errorListener, String localCity, String locateCity) {
        // Sends the device UUID, the stored MCC and both city names as GET query parameters.
        String urlStr = "http://api.backend.example/upinfo/index/upinfogeo?istype=1&uuid="
                + encodeParam(SystemUtils.getDeviceUuid())
                + "&mcc=" + CityPrefs.getPrefs().getMcc()
                + "&var1=" + encodeParam(localCity)
                + "&var2=" + encodeParam(locateCity);

        StringRequest request = new StringRequest(
                Request.Method.GET,
                urlStr,
                listener,
                errorListener);

        request.setShouldCache(false);
        RequestQueueHolder.getInstance(App.getInstance()).getRequestQueue().add(request);
    }

    public static void requestCitySearch(Response.Listener<String> listener, Response.ErrorListener errorListener, final String... params) {

        String urlStr = "http://api.backend.example/city/index/newCityNameManage";
        Log.e("Weather.request","城市搜索上报 " + urlStr);

        // POST; params holds alternating keys and values
        StringRequest request = new StringRequest(Request.Method.POST, urlStr, listener, errorListener) {
            // Volley calls this when it builds the POST body, using the captured varargs.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paramsMap = new HashMap<>();

                Log.e("zzzzz","搜索上报 "+ params.length);
                // params holds keys at even indexes and values at odd ones, so its length must be
                // even. For example, ("name","Paris","lang","fr") becomes {name=Paris, lang=fr}. A
                // repeated key keeps its last value.
                for(int c =0; c < params.length; c+=2) {
                    Log.e("zzzzz", "搜索上报 " + params[c]);
                    paramsMap.put(params[c], params[c+ 1]);
                }

                return paramsMap;
            }
        };

        request.setShouldCache(false);
        RequestQueueHolder.getInstance(App.getInstance()).getRequestQueue().add(request);
    }

    public static void requestAqi(double longitude, double latitude, Response.Listener<String> listener, Response.ErrorListener errorListener) {

        StringBuilder urlStr = new StringBuilder();

        // The feed path takes latitude first, then longitude, separated by a semicolon.
        urlStr.append("https://api.waqi.info/feed/geo:")
              .append(latitude).append(";").append(longitude)
              .append(tokenSuffixes[new Random().nextInt(20)]);

        String url = urlStr.toString();

        // Logs only the part of the URL before the token suffix.
        Log.e("Weather.request","aqi urlStr " + url.substring(0, url.indexOf("/?token=")));

        StringRequest request = new StringRequest(
                Request.Method.GET,
                url,
                listener,
                errorListener);

        // The first attempt times out after 4000 ms and the single retry after 8000 ms, because
        // Volley adds the timeout times the multiplier on each retry.
        request.setRetryPolicy( new com.android.volley.DefaultRetryPolicy(4000, 1, 1.0f));
        // Unlike the other requests, this response may be served from Volley's cache.
        request.setShouldCache(true);
        RequestQueueHolder.getInstance(App.getInstance()).getRequestQueue().add(request);
    }
}
