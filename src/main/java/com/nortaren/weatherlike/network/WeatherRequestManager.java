/*
 * Drives one weather refresh for a city key over a Volley request queue. Invalid stored
 * coordinates are geocoded first. A time zone is then taken from CityPrefs or fetched, the current
 * and located cities with their zones are uploaded, and realtime and forecast requests are fired
 * together. Each successful response is cached through FileCache. In normal mode, the two outcomes
 * are recorded in realTimeStatus and forecastStatus and merged by notifyRequestDone into a
 * ServiceCallback. In summary mode, results go to WeatherManager and EventBus instead, and the
 * callback is never called.
 */
package com.nortaren.weatherlike.network;

import android.util.Log;

import com.common.json.JsonParser;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nortaren.weatherlike.base.LogUtils;
import com.nortaren.weatherlike.bean.WeatherForecastBean;
import com.nortaren.weatherlike.bean.WeatherRealTimeBean;
import com.nortaren.weatherlike.model.CityEvent;
import com.nortaren.weatherlike.model.CountLabel;
import com.nortaren.weatherlike.event.ForecastLoadedEvent;
import com.nortaren.weatherlike.model.NamedValue;
import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.data.ApiClient;
import com.nortaren.weatherlike.data.RequestErrorHolder;
import com.nortaren.weatherlike.data.CityParser;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.data.FileCache;
import com.nortaren.weatherlike.data.WeatherManager;
import com.nortaren.weatherlike.service.ServiceCallback;
import com.nortaren.weatherlike.util.WeatherUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Weather online service.
 * Network request holder.
 */
public class WeatherRequestManager {

    /**
     * -1 means still pending, 0 failed and 1 succeeded. Only normal-mode refreshes reset these to
     * -1, and only notifyRequestDone reads them.
     */
    private int realTimeStatus = -1;
    private int forecastStatus = -1;


    private ServiceCallback serviceCallback;


    /**
     * Always a normal-mode refresh; it returns true whatever happens later.
     */
    public boolean requestWeather(String cityKey) {
        requestWeatherWithNotify(cityKey, false);
        return true;
    }

    public boolean requestWeatherWithNotify(final String cityKey, final boolean noticedSummary) {
        double latitude = CityPrefs.getPrefs().getLatitude(cityKey);
        double longitude = CityPrefs.getPrefs().getLongitude(cityKey);

        // Statuses are reset only in normal mode, since summary mode never calls
        // notifyRequestDone.
        if (noticedSummary == false) {
            realTimeStatus = -1;
            forecastStatus = -1;
            requestByCoordinates(cityKey, latitude, longitude, false);
        } else {
            requestByCoordinates(cityKey, latitude, longitude, true);
        }

        return true;
    }


    /**
     * Parses and caches the realtime weather; tzShift is used only to build the request URL.
     */
    private boolean requestRealTime(final String cityKey, final double latitude, final double longitude, final String tzShift, final boolean noticedSummary) {
        String url = ApiUrls.realtimeUrl(latitude, longitude, tzShift);
        LogUtils.info("Weather.request", "requestRealTimeWeather: " + cityKey + ": " + url);
        CharsetTextRequest request = new CharsetTextRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A response counts as a success only if it parses and its status is
                        // exactly "ok". Anything else sets realTimeStatus to 0 and records a parse
                        // error.
                        final WeatherRealTimeBean weatherReal = JsonParser.parse(response, WeatherRealTimeBean.class);
                        if (weatherReal != null && "ok".equals(weatherReal.getStatus())) {

                            // Summary mode caches the result and hands it to WeatherManager, then
                            // returns before the AQI lookup, the refresh-time update and any
                            // status change.
                            if (noticedSummary) {
                                LogUtils.warn("aaaaa","显示 summary 通知栏 --- 加载完 RealTime");
                                FileCache<WeatherRealTimeBean> cacheForeCast = new FileCache<>();
                                cacheForeCast.saveObject(weatherReal,FileCache.buildCacheKey(cityKey,"WeatherRealTimeBean"));

                                WeatherManager.getInstance().updateRealTime(cityKey,cityKey, weatherReal);
                                return;
                            }

                            String cCode = CityPrefs.getPrefs().getCountry(cityKey);

                            LogUtils.warn("zzzzz","requestRealTimeWeather 国家是 " + cCode);
                            // When the country stored for this key is not "CN", a realtime AQI of
                            // exactly 10 triggers a separate AQI request. Its level goes into
                            // WeatherManager.aqiByCity and is posted as a sticky NamedValue.
                            if (!cCode.equals("CN")) {
                                if (weatherReal.getResult().getAqi() == 10) {
                                    ApiClient.requestAqi(longitude, latitude, new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String s) {
                                            LogUtils.info("Weather.request", "requestASyncAqi response is --- " + s);
                                            int level = ApiClient.parseAqi(s);
                                            WeatherManager.getInstance().aqiByCity.put(cityKey, level);
                                            EventBus.getDefault().postSticky(new NamedValue(cityKey, level));
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            LogUtils.info("Weather.request", "requestASyncAqi RequestErrorEvent --- 5");
                                            EventBus.getDefault().postSticky(new CountLabel(13));
                                            // The outer handler has already set realTimeStatus to
                                            // 1 and notified by the time this runs, so this
                                            // overwrites it with 0 and triggers one more
                                            // notifyRequestDone.
                                            realTimeStatus = 0;
                                            notifyRequestDone();
                                        }
                                    });
                                }
                            }


                            // Only a successful normal-mode response with a non-empty key records
                            // the refresh time.
                            if (cityKey != null && !cityKey.equals("")) {
                                long millis = System.currentTimeMillis();
                                Log.d("zzzzz", "CityMainLayout 隐藏加载圈的形式加载 保存 本次刷新成功时间 " + cityKey + " -- " + millis);
                                CityPrefs.getPrefs().setLastRefreshTime(cityKey, millis);
                            }

                            FileCache<WeatherRealTimeBean> cacheForeCast = new FileCache<>();
                            cacheForeCast.saveObject(weatherReal,FileCache.buildCacheKey(cityKey,"WeatherRealTimeBean"));

                            realTimeStatus = 1;
                        } else {
                            realTimeStatus = 0;
                            RequestErrorHolder.setLastError("real time parse fail ");
                        }
                        // Every normal-mode response, success or failure, calls notifyRequestDone
                        // once.
                        if(!noticedSummary) {
                            notifyRequestDone();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // In summary mode, a network failure is dropped without any status change
                        // or notification.
                        if (!noticedSummary) {
                            realTimeStatus = 0;
                            RequestErrorHolder.setLastError(error.getMessage());
                            notifyRequestDone();
                        }
                    }
                }
        );
        getRequestQueue().add(request);
        return true;
    }


    private boolean requestForecast(final String cityKey, double latitude, double longitude, final String tzShift, final boolean noticedSummary) {
        // Returns false without queuing anything or touching forecastStatus, which keeps its
        // previous value.
        if (!isValidLocation(latitude, longitude)) {
            return false;
        }
        String url = ApiUrls.forecastUrl(latitude, longitude, tzShift);
        LogUtils.info("Weather.request", "requestWeatherForecast: " + url);
        CharsetTextRequest request = new CharsetTextRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        final WeatherForecastBean weatherForecast = JsonParser.parse(response, WeatherForecastBean.class);
                        if (weatherForecast != null && "ok".equals(weatherForecast.getStatus())) {

                            // The forecast is cached in both modes, and forecastStatus becomes 1
                            // in summary mode too.
                            FileCache<WeatherForecastBean> cacheForeCast = new FileCache<>();
                            cacheForeCast.saveObject(weatherForecast,FileCache.buildCacheKey(cityKey,"WeatherForecastBean"));

                            forecastStatus = 1;
                            if (noticedSummary) {
                                LogUtils.warn("aaaaa","显示 summary 通知栏 --- 加载完 Forecast");
                                WeatherManager.getInstance().updateForecast(cityKey, cityKey, weatherForecast);
                                EventBus.getDefault().postSticky(new ForecastLoadedEvent());
                            }
                        } else {
                            forecastStatus = 0;
                            Log.d("zzzzz","KRequestWeatherDataImpl WeatherForecastBean 获取后 解析失败");
                            RequestErrorHolder.setLastError("forecast weather parse fail");
                        }

                        if (!noticedSummary) {
                            notifyRequestDone();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!noticedSummary) {
                            forecastStatus = 0;
                            RequestErrorHolder.setLastError(error.getMessage());
                            notifyRequestDone();
                        }
                    }
                }
        );
        getRequestQueue().add(request);
        return true;
    }


    /**
     * Fetches and stores the time zone for another city key; updateCityInfo uses it for the
     * current city when it has none stored. Unlike loadTimeZoneThenWeather, it starts no weather
     * requests.
     */
    private void requestTimeZone(final String cityKey) {

        final boolean isChina = App.getInstance().isChinaLocale();
        double latitude = CityPrefs.getPrefs().getLatitude(cityKey);
        double longitude = CityPrefs.getPrefs().getLongitude(cityKey);

        // The locale picks the API and the response shape. The China branch expects integer status
        // 0 and snake_case fields; the other expects status "OK" and camelCase fields.
        String url = ApiUrls.timezoneUrl(isChina, latitude, longitude);

        CharsetTextRequest timeZoneReq = new CharsetTextRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (isChina) {
                                int status = jsonObject.isNull("status") ? -1 : jsonObject.getInt("status");

                                if (status == 0) {
                                    String timeZoneId = jsonObject.isNull("timezone_id") ? "" : jsonObject.getString("timezone_id");
                                    timeZoneId = timeZoneId.trim();

                                    int dstOffset = jsonObject.isNull("dst_offset") ? 0 : jsonObject.getInt("dst_offset");

                                    int rawOffset = 0;
                                    if (!jsonObject.isNull("raw_offset")) {
                                        rawOffset = jsonObject.getInt("raw_offset");
                                    }

                                    // Integer addition happens before string concatenation, so a
                                    // rawOffset of 3600 and a dstOffset of 3600 give "7200", not
                                    // "36003600".
                                    String tzShift = rawOffset + dstOffset + "";

                                    CityPrefs.getPrefs().setTimeZoneId(cityKey, timeZoneId);
                                    CityPrefs.getPrefs().setTzShift(cityKey, tzShift);
                                } else {
                                    Log.d("zzzzz","KRequestWeatherDataImpl 百度API 解析时区失败 status != ok");
                                }
                            } else {
                                String status = jsonObject.isNull("status") ? "" : jsonObject.getString("status");
                                if (status.trim().equals("OK")) {
                                    String timeZoneId = jsonObject.isNull("timeZoneId") ? "" : jsonObject.getString("timeZoneId");
                                    timeZoneId = timeZoneId.trim();

                                    int dstOffset = jsonObject.isNull("dstOffset") ? 0 : jsonObject.getInt("dstOffset");

                                    int rawOffset = 0;
                                    if (!jsonObject.isNull("rawOffset")) {
                                        rawOffset = jsonObject.getInt("rawOffset");
                                    }

                                    String tzShift = rawOffset + dstOffset + "";

                                    CityPrefs.getPrefs().setTimeZoneId(cityKey, timeZoneId);
                                    CityPrefs.getPrefs().setTzShift(cityKey, tzShift);
                                } else {
                                    Log.d("zzzzz","KRequestWeatherDataImpl 谷歌API 解析时区失败 status != ok");
                                }
                            }
                        } catch (Exception e) {
                            // Malformed JSON, like a non-ok status, is only logged, and nothing is
                            // stored.
                            Log.d("zzzzz","KRequestWeatherDataImpl 解析时区异常是 " + e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("zzzzz","KRequestWeatherDataImpl 请求失败 " + error.getMessage() + "--" + error.toString());
                        RequestErrorHolder.setLastError(error.getMessage());
                    }
                });

        getRequestQueue().add(timeZoneReq);
    }


    /**
     * With invalid stored coordinates, the city is geocoded first and the chain resumes from the
     * newly stored coordinates. A geocode failure or a parse exception ends the refresh silently,
     * with no status change or notification.
     */
    private void requestByCoordinates(final String cityKey, final double latitude, final double longitude, final boolean noticedSummary) {
        if (!isValidLocation(latitude, longitude)) {
            Log.d("zzzzz","KRequestWeatherDataImpl 请求时区，经纬度异常 " + latitude + " ----- " + longitude + " ---- " + cityKey);
            ApiClient.requestGeocode(
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                CityParser.storeCoordinates(cityKey, response);
                                // Coordinates are re-read from CityPrefs because storeCoordinates
                                // wrote them there; the captured latitude and longitude are the
                                // invalid ones.
                                loadTimeZoneThenWeather(cityKey, CityPrefs.getPrefs().getLatitude(cityKey), CityPrefs.getPrefs().getLongitude(cityKey), noticedSummary);
                            } catch (Exception e) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }, cityKey, App.getInstance().isChinaLocale());

            // Posted as soon as the geocode request is queued, before it answers.
            if (!noticedSummary) {
                EventBus.getDefault().postSticky(new CountLabel(2, cityKey));
            }
        } else {
            loadTimeZoneThenWeather(cityKey, latitude, longitude, noticedSummary);
        }
    }

    /**
     * A non-blank cached time zone id skips the network and reuses the cached shift. Otherwise the
     * zone is fetched and passed to updateCityInfo only on a parsable ok response, so a time-zone
     * failure stops the refresh before any weather request.
     */
    private void loadTimeZoneThenWeather(final String cityKey, final double latitude, final double longitude, final boolean noticedSummary) {
        String timeZoneId = CityPrefs.getPrefs().getTimeZoneId(cityKey);

        if(timeZoneId != null && !timeZoneId.trim().equals("")) {
            LogUtils.warn("zzzzz", "缓存发送时区更新 " + timeZoneId);
            String tzShift = CityPrefs.getPrefs().getTzShift(cityKey);
            updateCityInfo(cityKey, latitude, longitude, timeZoneId, tzShift, true, noticedSummary);
        } else {
            final boolean isChina = App.getInstance().isChinaLocale();

            String url = ApiUrls.timezoneUrl(isChina, latitude, longitude);
            LogUtils.warn("zzzzz","KRequestWeatherDataImpl 请求时区，Url 是 " + url);

            CharsetTextRequest timeZoneRequest = new CharsetTextRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            LogUtils.warn("zzzzz","KRequestWeatherDataImpl 请求时区返回是 " + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (isChina) {
                                    int status = jsonObject.isNull("status") ? -1 : jsonObject.getInt("status");

                                    if (status == 0) {
                                        String timeZoneId = jsonObject.isNull("timezone_id") ? "" : jsonObject.getString("timezone_id");
                                        timeZoneId = timeZoneId.trim();

                                        int dstOffset = jsonObject.isNull("dst_offset") ? 0 : jsonObject.getInt("dst_offset");

                                        int rawOffset = 0;
                                        if (!jsonObject.isNull("raw_offset")) {
                                            rawOffset = jsonObject.getInt("raw_offset");
                                        }

                                        // A missing dst offset and raw offset each count as 0, so
                                        // a response carrying only a timezone id yields the shift
                                        // "0".
                                        String tzShift = rawOffset + dstOffset + "";
                                        updateCityInfo(cityKey, latitude, longitude, timeZoneId, tzShift, false, noticedSummary);
                                    } else {
                                        Log.d("zzzzz","KRequestWeatherDataImpl 百度API 解析时区失败 status != ok");
                                    }
                                } else {
                                    String status = jsonObject.isNull("status") ? "" : jsonObject.getString("status");
                                    if (status.trim().equals("OK")) {
                                        String timeZoneId = jsonObject.isNull("timeZoneId") ? "" : jsonObject.getString("timeZoneId");
                                        timeZoneId = timeZoneId.trim();

                                        int dstOffset = jsonObject.isNull("dstOffset") ? 0 : jsonObject.getInt("dstOffset");

                                        int rawOffset = 0;
                                        if (!jsonObject.isNull("rawOffset")) {
                                            rawOffset = jsonObject.getInt("rawOffset");
                                        }

                                        String tzShift = rawOffset + dstOffset + "";

                                        updateCityInfo(cityKey, latitude, longitude, timeZoneId, tzShift, false, noticedSummary);
                                    } else {
                                        Log.d("zzzzz","KRequestWeatherDataImpl 谷歌API 解析时区失败 status != ok");
                                    }
                                }
                            } catch (Exception e) {
                                Log.d("zzzzz","KRequestWeatherDataImpl 解析时区异常是 " + e.toString());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("zzzzz","KRequestWeatherDataImpl 请求失败 " + error.getMessage() + "--" + error.toString());
                            // A network failure records the error but does not notify the
                            // ServiceCallback, so a normal refresh ends here with both statuses
                            // still -1.
                            RequestErrorHolder.setLastError(error.getMessage());
                        }
                    });

            getRequestQueue().add(timeZoneRequest);
        }
    }

    /**
     * Keeps the current city's time zone filled and uploads the current and located city/zone
     * pairs. It then stores the fetched zone for this key unless it came from cache, and starts
     * the realtime and forecast requests.
     */
    private void updateCityInfo(final String cityKey, final double latitude, final double longitude, final String timeZoneId, final String tzShift, boolean isCache, final boolean noticedSummary) {
        final String currentCode = CityPrefs.getPrefs().getCityCode();
        final String timeZone = CityPrefs.getPrefs().getTimeZoneId(currentCode);

        boolean match = false;
        // When the refreshed key is the current city and that city has no stored zone, the fetched
        // id is copied in directly. When the keys differ and the current city has none,
        // requestTimeZone fetches it separately.
        if (currentCode.equals(cityKey)) {
            match = true;
        }
        if (match && timeZone.equals("")) {
            CityPrefs.getPrefs().setTimeZoneId(currentCode, timeZoneId);

        } else if (timeZone.equals("")) {
            requestTimeZone(currentCode);
        }

        // Each pair is formatted as key + "_" + zone id, e.g. "A" and "Asia/Tokyo" give
        // "A_Asia/Tokyo". The current city's id is re-read, so in the matching case it already
        // holds the id copied above. The upload outcome is only logged.
        ApiClient.requestUpload(new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        LogUtils.warn("aaaaa", "定位城市和时区和当前城市和时区上报 ----- 成功 " + response);
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        LogUtils.warn("aaaaa", "定位城市和时区和当前城市和时区上报 ----- 失败 " );
                                    }
                                }, currentCode + "_" + CityPrefs.getPrefs().getTimeZoneId(currentCode),
                cityKey + "_" + timeZoneId);

        // Cached values are already in CityPrefs, so only freshly fetched ones are written.
        if (!isCache) {
            CityPrefs.getPrefs().setTimeZoneId(cityKey, timeZoneId);
            CityPrefs.getPrefs().setTzShift(cityKey, tzShift);
        }

        if (!noticedSummary) {
            // A plain, non-sticky post, so only subscribers registered at this moment receive it.
            EventBus.getDefault().post(new CityEvent(cityKey, timeZoneId));
        }

        // Both requests are queued together and may answer in either order. The false result that
        // requestForecast returns for invalid coordinates is ignored.
        requestRealTime(cityKey, latitude, longitude, tzShift, noticedSummary);
        requestForecast(cityKey, latitude, longitude, tzShift, noticedSummary);
    }

    /**
     * Called once per finished request in normal mode. Trace: realtime succeeds first, giving (1,
     * -1) and onError(-1); forecast then succeeds, giving (1, 1) and onSuccess(). If both are done
     * and either is 0, onError(1) is reported.
     */
    private void notifyRequestDone() {
        if (realTimeStatus == -1 || forecastStatus == -1) {
            serviceCallback.onError(-1);
            return;
        }
        if (realTimeStatus != 1 || forecastStatus != 1) {
            serviceCallback.onError(1);
            return;
        }
        serviceCallback.onSuccess();
    }

    /**
     * Obtained on every call from RequestQueueHolder for the App instance.
     */
    public static RequestQueue getRequestQueue() {
        return com.android.volley.extra.RequestQueueHolder.getInstance(App.getInstance()).getRequestQueue();
    }

    /**
     * Used by requestByCoordinates and requestForecast to decide whether stored coordinates are
     * usable.
     */
    public static boolean isValidLocation(double lat, double lon) {
        return WeatherUtils.isValidCoordinate(lat, lon);
    }

    /**
     * Must be set before a normal-mode request completes, since notifyRequestDone calls it without
     * a null check.
     */
    public void setServiceCallback(ServiceCallback callback) {
        this.serviceCallback = callback;
    }
}
