/*
 * Keeps in-memory weather data for every saved city and decides whether a rain reminder should be
 * shown. The singleton is built on first access: it loads the city list from the database and
 * fills a WeatherDataModel per city from the file cache, and later realtime and forecast results
 * are merged into the same entries under one lock. shouldShowWarning filters on preferences and
 * time of day. checkRainSoon then scans the per-minute and hourly sky conditions, and
 * isRainProbable compares the peak probability with a preference threshold. When rain is due later
 * in the day, a timer re-downloads the current city's forecast, caches it and posts an event.
 */
package com.nortaren.weatherlike.data;

import android.content.Context;
import android.util.Log;

import com.nortaren.weatherlike.base.LogUtils;
import com.nortaren.weatherlike.bean.CityNode;
import com.nortaren.weatherlike.bean.WeatherDataModel;
import com.nortaren.weatherlike.bean.WeatherForecastBean;
import com.nortaren.weatherlike.bean.WeatherRealTimeBean;
import com.nortaren.weatherlike.network.ApiUrls;
import com.nortaren.weatherlike.network.CharsetTextRequest;
import com.nortaren.weatherlike.network.WeatherRequestManager;
import com.nortaren.weatherlike.db.WeatherDbOperate;
import com.nortaren.weatherlike.event.ForecastUpdatedEvent;
import com.nortaren.weatherlike.util.SystemUtils;
import com.nortaren.weatherlike.util.TimeFormatUtils;
import com.nortaren.weatherlike.util.WeatherSnapshot;
import com.common.json.JsonParser;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class WeatherManager {
    private static final String TAG = "WeatherManager";
    /**
     * Period in milliseconds for the refresh timer. checkRainSoon sets it to 30 or 60 minutes just
     * before calling scheduleRefresh. It is static, so every caller shares it.
     */
    private static int refreshInterval = 60 * 60 * 1000;// 默认 1小时
    /**
     * A new instance always has initialized false, so construction runs init once. That init reads
     * the database and file cache on whichever thread first calls getInstance.
     */
    private WeatherManager() {
        if (!initialized) {
            init();
            initialized = true;
        }
    }

    private boolean initialized;

    public static WeatherManager getInstance() {
        return InstanceHolder.instance;
    }
    public HashMap<String, Float> windSpeedByCity;
    public HashMap<String, Integer> realTimeAqiByCity;
    public HashMap<String, Float> humidityByCity;
    /**
     * Per-city state keyed by city code. Realtime and forecast parts are written separately into
     * the same WeatherDataModel entry.
     */
    private HashMap<String, WeatherDataModel> weatherModels;

    public HashMap<String,Integer> aqiByCity=new HashMap<>();
    /**
     * Zero-length array used only as the monitor that guards reads and writes of weatherModels.
     */
    private final byte[] lock = new byte[0];

    /**
     * Can be called again: the maps are created only on the first call, so later calls keep
     * existing entries and reload cached data over them.
     */
    public void init() {
        if (weatherModels == null) {
            weatherModels = new HashMap<>();
            realTimeAqiByCity = new HashMap<>();
            humidityByCity = new HashMap<>();
            windSpeedByCity = new HashMap<>();
        }
        refreshCityWeather();
    }

    /**
     * For each stored city, the cached realtime and forecast beans load independently. A missing
     * or unreadable file only logs and leaves that half of the model unset, while the other half
     * can still be filled.
     */
    private void refreshCityWeather() {
        LogUtils.info(TAG, "onCityChange....");
        List<CityNode> cityNodes = WeatherDbOperate.getInstance().loadCities();
        LogUtils.info(TAG, "onCityChange....end");
        for (CityNode weatherNode : cityNodes) {
            String cityCode = weatherNode.getCityCode();
            Log.d("zzzzz", "KWeatherManager 存在的 cityName " + cityCode);
            FileCache<WeatherRealTimeBean> realTimeBeanFileCache = new FileCache<>();
            // The key must match the one used when saving, which is the city code plus the bean
            // class name.
            WeatherRealTimeBean mWeatherRealTime = realTimeBeanFileCache.loadObject(FileCache.buildCacheKey(cityCode, "WeatherRealTimeBean"));
            if (mWeatherRealTime == null) {
                Log.d("zzzzz", "KWeatherManager onCityChange 获取 WeatherRealTimeBean 是 null " + (cityCode == null ? "空" : cityCode));
                LogUtils.info(TAG, "parseObject WeatherRealTimeBean fail" + cityCode);

            } else {
                updateRealTime(cityCode, weatherNode.getCityName(), mWeatherRealTime);
            }

            FileCache<WeatherForecastBean> forecastBeanFileCache = new FileCache<>();
            WeatherForecastBean mWeatherForecastBean = forecastBeanFileCache.loadObject(FileCache.buildCacheKey(cityCode, "WeatherForecastBean"));
            if (mWeatherForecastBean == null) {
                Log.d("zzzzz", "KWeatherManager onCityChange 获取 WeatherForecastBean 是 null " + (cityCode == null ? "空" : cityCode));
                LogUtils.info(TAG, "parseObject WeatherForecastBean fail" + cityCode);

            } else {
                updateForecast(cityCode, weatherNode.getCityName(), mWeatherForecastBean);
            }
        }
    }


    public void updateRealTime(String cityCode, String cityName, WeatherRealTimeBean mWeatherRealTime) {
        synchronized (lock) {
            // Reuses an existing entry, so a realtime update keeps the forecast fields already
            // stored; updateForecast does the same in reverse.
            WeatherDataModel weatherModel = weatherModels.get(cityCode);
            if (weatherModel == null) {
                weatherModel = new WeatherDataModel();
            }
            weatherModel.cityCode = cityCode;
            weatherModel.cityName = cityName;
            weatherModel.mWeatherRealTime = mWeatherRealTime;
            weatherModels.put(cityCode, weatherModel);
        }
    }

    public WeatherRealTimeBean getRealTime(String cityCode) {
        synchronized (lock) {
            WeatherDataModel weatherModel = weatherModels.get(cityCode);
            return weatherModel == null ? null : weatherModel.mWeatherRealTime;
        }
    }

    public WeatherDataModel getModel(String cityCode) {
        return weatherModels.get(cityCode);
    }

    public String getCityName(String cityCode) {
        synchronized (lock) {
            WeatherDataModel weatherModel = weatherModels.get(cityCode);
            // An unknown city yields an empty string, not null.
            return weatherModel == null ? "" : weatherModel.cityName;
        }
    }

    public void updateForecast(String cityCode, String cityName, WeatherForecastBean mWeatherForecastBean) {
        synchronized (lock) {
            WeatherDataModel weatherModel = weatherModels.get(cityCode);
            if (weatherModel == null) {
                weatherModel = new WeatherDataModel();
            }
            weatherModel.cityCode = cityCode;
            weatherModel.cityName = cityName;
            // getResult() must be non-null. Its hourly, daily, minutely and alert parts each
            // replace the previous value as a whole.
            weatherModel.mHourlyDatas = mWeatherForecastBean.getResult().getHourly();
            weatherModel.mDailyDatas = mWeatherForecastBean.getResult().getDaily();
            weatherModel.mMinutelyData = mWeatherForecastBean.getResult().getMinutely();
            weatherModel.mAlertBean = mWeatherForecastBean.getResult().getAlert();
            weatherModels.put(cityCode, weatherModel);
        }
    }

    public WeatherForecastBean.ResultBean.DailyBean getDaily(String cityCode) {
        synchronized (lock) {
            WeatherDataModel weatherModel = weatherModels.get(cityCode);
            return weatherModel == null ? null : weatherModel.mDailyDatas;
        }
    }


    public WeatherForecastBean.ResultBean.MinutelyBean getMinutely(String cityCode) {
        synchronized (lock) {
            WeatherDataModel weatherModel = weatherModels.get(cityCode);
            return weatherModel == null ? null : weatherModel.mMinutelyData;
        }
    }

    public WeatherForecastBean.ResultBean.AlertBean getAlert(String cityCode) {
        synchronized (lock) {
            WeatherDataModel weatherModel = weatherModels.get(cityCode);
            return weatherModel == null ? null : weatherModel.mAlertBean;
        }
    }

    public WeatherForecastBean.ResultBean.HourlyBean getHourly(String cityCode) {
        synchronized (lock) {
            WeatherDataModel weatherModel = weatherModels.get(cityCode);
            return weatherModel == null ? null : weatherModel.mHourlyDatas;
        }
    }

    public boolean shouldShowWarning() {
        // A rain lead time of 0 turns reminders off entirely, before any time-of-day checks run.
        if (CityPrefs.getPrefs().getRainBeforeTime() == 0) {
            LogUtils.warn("aaaaa", "切底不提醒情况");
            return false;
        }
        long now = System.currentTimeMillis();
        if (TimeFormatUtils.isLateNight(now)) {
            LogUtils.warn("aaaaa", "晚上20点之后~第二天第一次亮屏之间这段时间为免打扰时间");
            return false;
        }
        if (!TimeFormatUtils.isAfterFourAm(now)) {
            LogUtils.warn("aaaaa", "凌晨4点前不弹出");
            return false;
        }
        long lockTime = CityPrefs.getPrefs().getLockScreenTime();
        String cityCode = CityPrefs.getPrefs().getCityCode();
        // A lockTime of 0 means no earlier check was recorded, so the per-day stop flag is not
        // consulted.
        if (lockTime == 0) {
            LogUtils.warn("aaaaa", "默认是0，证明从没有判断过 " + cityCode);
            // The && short-circuits, so isRainProbable, which also stores the peak probability in
            // prefs, runs only when checkRainSoon has already found rain within the lead time.
            return checkRainSoon(cityCode) && isRainProbable(cityCode);
        }
        // A lockTime on another day clears today's stop flag before checking again. On the same
        // day, a set flag suppresses the reminder until the day changes.
        if (!(TimeFormatUtils.isSameDay(now, lockTime))) {
            LogUtils.warn("aaaaa", "一天前，现在进入判断");
            CityPrefs.getPrefs().setStopShowLockScreenToday(false);
            return checkRainSoon(cityCode) && isRainProbable(cityCode);
        }
        if (CityPrefs.getPrefs().isStopShowLockScreenToday()) {
            LogUtils.warn("aaaaa", "今天内，今天都不弹窗");
            return false;
        }
        LogUtils.warn("aaaaa", "今天内，今天可以弹窗，现在判断");
        return checkRainSoon(cityCode) && isRainProbable(cityCode);
    }

    /**
     * Returns true only when the SIM's mobile country code equals one of the listed values; any
     * other value is rejected.
     */
    public boolean isMccAllowed(Context c) {
        final int[] mccList = {310, 311, 312, 313, 314, 315, 316, 330, 332, 450, 454, 455, 460, 461, 466, 218, 219, 220, 222, 225, 228, 232, 276, 293, 294, 295, 297, 467};
        int mcc = SystemUtils.getSimMcc(c);
        for (int item : mccList) {
            if (mcc == item) {
                return true;
            }
        }
        LogUtils.warn("aaaaa", " mcc 不符合规定");
        return false;
    }


    /**
     * Returns true only from the per-minute scan, when the first rainy minute falls inside the
     * lead time chosen in prefs. Every other path returns false and may, as a side effect, set
     * today's stop flag or start the refresh timer.
     */
    public boolean checkRainSoon(String cityCode) {
        WeatherDataModel weatherDataModel = getModel(cityCode);
        if (weatherDataModel == null) {
            return false;
        }
        // The snapshot is made once per model and computed again on every call, so a refreshed
        // forecast is what decides.
        if (weatherDataModel.mDataCalc == null) {
            LogUtils.warn("aaaaa", "weatherDataModel.mDataCalc *** == null " + cityCode);
            weatherDataModel.mDataCalc = new WeatherSnapshot(weatherDataModel);
        }
        weatherDataModel.calc();
        if (weatherDataModel.mDataCalc.currentSkycon == null) {
            LogUtils.warn("aaaaa", "weatherDataModel.mDataCalc.nowWeatherIcon == null " + cityCode);
            return false;
        }
        //外面正在下雨情况不需要弹窗
        if (weatherDataModel.mDataCalc.currentSkycon.toLowerCase().contains(("rain"))) {
            LogUtils.warn("aaaaa", "外面正在下雨今天不弹框");
            CityPrefs.getPrefs().setStopShowLockScreenToday(true);
            return false;
        }
        if (weatherDataModel.mDataCalc.minutelySkycons[0] != null && weatherDataModel.mDataCalc.minutelySkycons[0].toLowerCase().contains(("rain"))) {
            LogUtils.warn("aaaaa", "分钟正在下雨,今天不弹框");
            CityPrefs.getPrefs().setStopShowLockScreenToday(true);
            return false;
        }

        // Scans 120 one-minute slots and acts only on the first rainy one. Example: lead time 1
        // (30 minutes), observation 5 minutes ago, rain in slot 45. Then rainTime is now + 40
        // minutes, which is later than now + 30 minutes, so the result is false. A lead-time value
        // outside the listed cases falls through the switch, and the scan moves on to the next
        // slot.
        for (int i = 0; i < 120; i++) {
            if (weatherDataModel.mDataCalc.minutelySkycons != null && weatherDataModel.mDataCalc.minutelySkycons[i] != null) {
                if (weatherDataModel.mDataCalc.minutelySkycons[i].toLowerCase().contains(("rain"))) {
                    LogUtils.warn("aaaaa", "今天会下雨，然后计算是否在范围内");
                    long rainTime = weatherDataModel.mDataCalc.observationTime.getTime() + 60 * 1000 * i;
                    long now = System.currentTimeMillis();
                    switch (CityPrefs.getPrefs().getRainBeforeTime()) {
                        case 0:
                            return false;
                        case 1:
                            LogUtils.warn("aaaaa", "计算是否在范围内，30 mins");
                            return (now + 30 * 60 * 1000) >= rainTime;
                        case 2:
                            LogUtils.warn("aaaaa", "计算是否在范围内，1 hour");
                            return (now + 60 * 60 * 1000) >= rainTime;
                        case 3:
                            LogUtils.warn("aaaaa", "计算是否在范围内，1 hour 30mins");
                            return (now + 90 * 60 * 1000) >= rainTime;
                        case -1:
                            LogUtils.warn("aaaaa", "计算是否在范围内，不提醒情况，试用默认");
                            return (now + 30 * 60 * 1000) >= rainTime;
                    }
                }
            }
        }
        LogUtils.warn("aaaaa", "开始判断今天24小时之前是否有雨");
        // Reached only when no minute slot is rainy or the lead time matched no case. Hour slots
        // start at localTime and step by one hour. The first slot past tomorrowStart ends the scan
        // and stops today's reminders, because no rain was found before then.
        for (int i = 0; i < weatherDataModel.mDataCalc.hourlyCount; i++) {
            if (weatherDataModel.mDataCalc.hourlySkycons != null && weatherDataModel.mDataCalc.hourlySkycons[i] != null) {
                long hourTime = weatherDataModel.mDataCalc.localTime.getTime() + i * 60 * 60 * 1000;
                //当天24小时都没雨，则今天不弹出提醒了。
                if (hourTime > weatherDataModel.mDataCalc.tomorrowStart.getTime()) {
                    LogUtils.warn("aaaaa", "24小时之前 没雨下,今天不提醒");
                    CityPrefs.getPrefs().setStopShowLockScreenToday(true);
                    return false;
                }
                if (weatherDataModel.mDataCalc.hourlySkycons[i].toLowerCase().contains(("rain"))) {
                    LogUtils.warn("aaaaa", "24小时之前 有雨下");
                    // Rain in hour slots 0 to 2 shortens the refresh period to 30 minutes; later
                    // rain keeps 60 minutes. Either way no reminder is shown now, and the timer
                    // refreshes the forecast so a later call can decide.
                    if (i <= 2) {
                        //两小时内会下雨
                        LogUtils.warn("aaaaa", "两小时内会下雨，频率改成半小时");
                        refreshInterval = 30 * 60 * 1000;
                        scheduleRefresh();
                        return false;
                    } else {
                        LogUtils.warn("aaaaa", "两小时不会下雨，每一个小时重新定位并拉取天气");
                        refreshInterval = 60 * 60 * 1000;
                        scheduleRefresh();
                        return false;
                    }
                }
            }
        }
        return false;
    }

    // -1:60%  0:30%  1:50%  2:60%  3:80%
    public boolean isRainProbable(String cityCode) {
        // Takes the largest value in the minutely probability list, starting from 0, and stores it
        // as a whole percentage: 0.75 becomes 75. Example: a max of 0.55 passes gear 1 but not
        // gear 2. An unlisted gear returns false.
        List<Double> prob = getMinutely(cityCode).getProbability();
        if (prob == null) {
            LogUtils.warn("aaaaa", "probabilityToRainInWarn prob == null");
            return false;
        }
        double max = 0;
        for (Double d : prob) {
            max = d >= max ? d : max;
        }
        int gear = CityPrefs.getPrefs().getProbBeforeTime();
        CityPrefs.getPrefs().setRainMaxProb((int) (max * 100));
        LogUtils.warn("aaaaa", "probabilityToRainInWarn proIndex == " + gear + " max == " + max);
        switch (gear) {
            case 0:
                return 0.3 <= max;
            case 1:
                return 0.5 <= max;
            case 2:
                return 0.6 <= max;
            case 3:
                return 0.8 <= max;
            case -1:
                return 0.6 <= max;
        }
        return false;
    }

    /**
     * Once set, later scheduleRefresh calls return at once. The timer's period therefore stays the
     * refreshInterval value from the first call, even if checkRainSoon changes it afterwards.
     */
    private boolean timerScheduled = false;
    /**
     * When true, the next timer tick cancels the timer instead of sending a request.
     * timerScheduled stays true, so no new timer is started afterwards.
     */
    public boolean cancelled = false;

    private void scheduleRefresh() {
        if (timerScheduled) {
            return;
        }
        timerScheduled = true;
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if(cancelled){
                    timer.cancel();
                }else{
                    requestForecast(new ForecastCallback() {
                        @Override
                        public void onForecastUpdated() {
                            // Posted sticky so that subscribers registering after the update still
                            // receive the latest event.
                            EventBus.getDefault().postSticky(new ForecastUpdatedEvent());
                        }
                    });
                }
            }
        };
        // A zero delay sends the first request at once on the Timer's background thread, then
        // repeats every refreshInterval milliseconds.
        timer.schedule(task, 0, refreshInterval);
    }

    /**
     * Reads the current city and its coordinates from prefs at each tick. An invalid location
     * sends nothing, and the callback never runs.
     */
    private void requestForecast(final ForecastCallback callback) {
        final String cityCode = CityPrefs.getPrefs().getCityCode();
        final double lon = CityPrefs.getPrefs().getLongitude(cityCode);
        double lat = CityPrefs.getPrefs().getLatitude(cityCode);
        String shift = CityPrefs.getPrefs().getTzShift(cityCode);
        if (WeatherRequestManager.isValidLocation(lat, lon)) {
            String url = ApiUrls.forecastUrl(lat, lon, shift);
            LogUtils.info(TAG, "定时器 请求 requestWeatherForecast: " + url);
            com.android.volley.toolbox.JsonRequest<String> weatherForecastBeanRequest = new CharsetTextRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LogUtils.info(TAG, "定时器 请求 requestWeatherForecast: end");
                    WeatherForecastBean mWeatherForecastBean = JsonParser.parse(response, WeatherForecastBean.class);
                    // Only a parsed bean with status "ok" is written to the file cache, so
                    // refreshCityWeather can reload it, and then copied into the city's model.
                    // After that the callback runs.
                    if (mWeatherForecastBean != null && "ok".equals(mWeatherForecastBean.getStatus())) {
                        FileCache<WeatherForecastBean> weatherForecastBeanFileCache = new FileCache<>();
                        weatherForecastBeanFileCache.saveObject(mWeatherForecastBean, FileCache.buildCacheKey(cityCode, "WeatherForecastBean"));
                        // Expects an entry for the city to exist already in weatherModels, as
                        // created by refreshCityWeather or the update methods.
                        weatherModels.get(cityCode).mHourlyDatas = mWeatherForecastBean.getResult().getHourly();
                        weatherModels.get(cityCode).mDailyDatas = mWeatherForecastBean.getResult().getDaily();
                        weatherModels.get(cityCode).mMinutelyData = mWeatherForecastBean.getResult().getMinutely();
                        weatherModels.get(cityCode).mAlertBean = mWeatherForecastBean.getResult().getAlert();
                        if (callback != null) {
                            callback.onForecastUpdated();
                        }
                    } else {
                        LogUtils.info(TAG, "定时器 请求 requestWeatherForecast: WeatherForecastBean 获取后 解析失败");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.info(TAG, "定时器 请求 requestWeatherForecast: 失败 " + error.toString());
                }
            });
            WeatherRequestManager.getRequestQueue().add(weatherForecastBeanRequest);
        }
    }

    private interface ForecastCallback {
        void onForecastUpdated();
    }

    /**
     * The JVM initializes this holder, and so builds the single instance, once, on the first
     * getInstance call.
     */
    private static final class InstanceHolder {
        private static final WeatherManager instance = new WeatherManager();
    }

}
