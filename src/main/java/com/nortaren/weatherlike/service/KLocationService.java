/*
 * Runs one location pass per start intent and turns the result into a saved city plus a weather
 * refresh. startImmediately sends the action intent, and handleLocationIntent picks a branch:
 * auto-location off, no update needed, a pass already running, or no provider or network.
 * Otherwise it starts a Baidu (mode 1) or Gms (mode 6) controller whose callback comes from
 * createListener. A result goes to handleLocation, which saves it directly or reverse geocodes it
 * on BackgroundThread through requestCityName; both routes end in saveLocationInfo. Every outcome
 * schedules stopTask through delayStopService, and isLocating, forceLocation and currentLocation
 * are shared across these callbacks.
 */
package com.nortaren.weatherlike.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.nortaren.weatherlike.base.BackgroundThread;
import com.nortaren.weatherlike.base.LogUtils;
import com.nortaren.weatherlike.bean.CityNode;
import com.nortaren.weatherlike.model.CountLabel;
import com.nortaren.weatherlike.model.ValueSource;
import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.data.GeoCoder;
import com.nortaren.weatherlike.db.WeatherDbOperate;
import com.nortaren.weatherlike.location.LocationCallback;
import com.nortaren.weatherlike.location.LocationController;
import com.nortaren.weatherlike.location.LocationData;
import com.nortaren.weatherlike.location.baidu.BaiduLocationController;
import com.nortaren.weatherlike.location.gms.GmsLocationController;
import com.nortaren.weatherlike.util.SystemUtils;
import com.nortaren.weatherlike.util.WeatherUtils;

import org.greenrobot.eventbus.EventBus;

public class KLocationService extends Service {
    /**
     * Fetched lazily by isLocationEnabled on first use.
     */
    private LocationManager locationManager = null;
    /**
     * The active controller; requestLocation replaces it when the mode changes and stopController
     * releases and clears it.
     */
    private LocationController locationController = null;
    /**
     * Static, set by every requestLocation call; the error callback reads it to decide whether a
     * Baidu retry is still possible.
     */
    private static int locationMode = 0;
    private Handler handler = null;
    private Runnable stopRunnable = null;
    /**
     * True only while a controller started from the location branch waits for a result; a start
     * command arriving meanwhile takes the RunningUpdate branch.
     */
    private boolean isLocating = false;
    private boolean forceLocation;
    /**
     * The last raw result handed to handleLocation; requestCityName saves it when reverse
     * geocoding fails.
     */
    private LocationData currentLocation;

    /**
     * Sends the action that handleLocationIntent checks for; any intent without that action is
     * only logged.
     */
    public static void startImmediately(boolean forceLocation) {
        LogUtils.info("zzzzz", " 进入定位 startImmediately \n");
        Context applicationContext = App.getInstance().getApplicationContext();
        Intent intent = new Intent(applicationContext, KLocationService.class);
        intent.setAction("com.nortaren.weatherlike.ACTION_LOCATION_UPDATE");
        intent.putExtra("extra_force_location", forceLocation);
        applicationContext.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleLocationIntent(intent);
        // After a sticky restart the intent is null, so the pass is skipped until startImmediately
        // is called again.
        return START_STICKY;
    }

    private void handleLocationIntent(Intent intent) {
        if (intent != null && "com.nortaren.weatherlike.ACTION_LOCATION_UPDATE".equals(intent.getAction())) {
            LogUtils.info("zzzzz", " start Location.......开始定位....... \n");
            // One Handler on the main looper (onStartCommand runs on the main thread), made at the
            // first start, so a later start can cancel the stop an earlier one scheduled.
            // delayStopService and onDestroy use the handler stored here.
            if (this.handler == null) {
                this.handler = new Handler();
            }
            this.forceLocation = intent.getBooleanExtra("extra_force_location", false);
            boolean isCurrentStale = WeatherUtils.isCurrentStale();
            if (!CityPrefs.getPrefs().isAutoLocation()) {
                LogUtils.info("Weather.location", "getAutoLocation false start weather ");
                // With auto-location off, no location is attempted; weather is requested with an
                // empty city code and the service stops in 10 s.
                KWeatherUpdateService.requestUpdate(true, "");
                delayStopService(10000L);
                return;
            }
            LogUtils.info("Weather.location", " .AutoLocation() go \n");
            // Unless forced, fresh weather means no location pass: the stored city code is updated
            // and the service stops.
            if (!this.forceLocation && !isCurrentStale) {
                LogUtils.info("Weather.location", "skip location start weather ");
                KWeatherUpdateService.requestUpdate(true, CityPrefs.getPrefs().getCityCode());
                delayStopService(10000L);
            } else if (this.isLocating) {
                LogUtils.info("Weather.location", "RunningUpdate.........");
                delayStopService(10000L);
                // Posted without sticky, so only current subscribers get the city code with value
                // 1.
                EventBus.getDefault().post(new ValueSource() {
                    @Override
                    public Object getItem() {
                        return cityCode();
                    }

                    @Override
                    public int getValue() {
                        return 1;
                    }

                    public String cityCode() {
                        return CityPrefs.getPrefs().getCityCode();
                    }
                });
            } else if (isLocationEnabled()) {
                // The pending stop is cancelled so the service is not stopped mid-pass. Baidu is
                // tried first and Gms only if Baidu's init fails; if both fail, a stop is
                // scheduled in 10 s.
                this.handler.removeCallbacks(this.stopTask);
                this.isLocating = true;
                boolean requestLocation = requestLocation(1, true);
                if (!requestLocation) {
                    requestLocation = requestLocation(6, true);
                }
                if (!requestLocation) {
                    delayStopService(10000L);
                }
            } else {
                LogUtils.info("Weather.location", "没有网络 ");
                // Posted sticky, so a subscriber that registers later still receives it.
                EventBus.getDefault().postSticky(new CountLabel(8));
                LogUtils.info("Weather.location", "已发送 ");
                delayStopService(10000L);
            }
        } else {
            LogUtils.info("zzzzz", " 无法进入定位 \n");
        }
    }

    private boolean isLocationEnabled() {
        boolean gpsEnabled = false;
        boolean networkEnabled = false;
        try {
            if (this.locationManager == null) {
                this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            }
            gpsEnabled = this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean isWifi = SystemUtils.isWifi(getApplicationContext());
        boolean isMobile = SystemUtils.isMobile(getApplicationContext());
        // True if either provider is enabled or the device is on wifi or mobile data; an exception
        // from the provider checks leaves those two false, but the network checks still count.
        return gpsEnabled || networkEnabled || isWifi || isMobile;
    }

    private void delayStopService(long delayMillis) {
        // Needs the handler, which handleLocationIntent creates before any path can reach here.
        this.isLocating = false;
        LogUtils.info("Weather.location", "delayStopService ");
        // Remove-then-post keeps a single pending stop and moves it back on each call: calls at 0
        // s and 4 s stop the service at 14 s.
        this.handler.removeCallbacks(this.stopTask);
        this.handler.postDelayed(this.stopTask, delayMillis);
    }

    /**
     * Posts CountLabel(5) sticky and stops the controller before stopSelf; onDestroy then releases
     * the controller and posts CountLabel(5) again.
     */
    private final Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            KLocationService.this.isLocating = false;
            LogUtils.info("Weather.location", "stop ");
            EventBus.getDefault().postSticky(new CountLabel(5));
            LocationController controller = KLocationService.this.locationController;
            if (controller != null) {
                controller.stop();
            }
            try {
                KLocationService.this.stopSelf();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    };

    /**
     * Returns false once the fix is handed on, so the caller schedules the stop; a reverse geocode
     * still running then goes on on BackgroundThread. No city (a Gms fix), no saved coordinates
     * for this city (NaN), or updateVersion 1, takes the first-time path, where a fix without a
     * city is reverse geocoded. updateVersion then becomes 2, so the override works only once.
     */
    private boolean handleLocation(final LocationData locationData, final int mode) {
        double latitude = locationData.getLatitude();
        double longitude = locationData.getLongitude();
        this.currentLocation = locationData;
        String city = locationData.getCity();
        double savedLatitude = city == null ? Double.NaN : CityPrefs.getPrefs().getLatitude(city);
        double savedLongitude = city == null ? Double.NaN : CityPrefs.getPrefs().getLongitude(city);
        if (Double.isNaN(savedLatitude) ||
                Double.isNaN(savedLongitude) ||
                SystemUtils.updateVersion == 1) {
            SystemUtils.updateVersion = 2;
            if (city != null && CityPrefs.getPrefs().getLanguageUnit() == 1) {
                saveLocationInfo(locationData);
            } else {
                LogUtils.info("zzzzz", "语言不是中文 ");
                requestCityName(latitude, longitude, 0.0d, 0);
            }
        } else {
            // A known city is saved only when its stored country is CN; otherwise only the weather
            // update below runs.
            if (CityPrefs.getPrefs().getCountry(city).equals("CN")) {
                saveLocationInfo(locationData);
            }
            KWeatherUpdateService.requestUpdate(this.forceLocation, city);
        }
        return false;
    }

    /**
     * Counts down across every requestCityName call for the life of this instance, starting at 10.
     */
    int retryCount = 10;

    private void requestCityName(final double latitude, final double longitude, final double reservedValue, final int reservedMode) {
        // Reverse geocoding runs on BackgroundThread, so saveLocationInfo and the weather request
        // are called from that thread on this route.
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // GeoCoder takes longitude first; the result's coordinates are then set back to
                // the values passed in.
                LocationData reverseGeocode = GeoCoder.reverseGeocode(longitude, latitude, true);
                reverseGeocode.setLongitude(longitude);
                reverseGeocode.setLatitude(latitude);
                KLocationService.this.isLocating = false;
                String city = reverseGeocode.getCity();
                String address = reverseGeocode.getAddress();
                LogUtils.info("Weather.location", city + " cityName: " + address);

                if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(city)) {
                    KLocationService.this.saveLocationInfo(reverseGeocode);
                    LogUtils.info("Weather.location", "requestCity end");
                } else {
                    // 城市名为空时每秒重试，次数用完后保存原始定位结果
                    if (TextUtils.isEmpty(reverseGeocode.getAddress()) && KLocationService.this.retryCount-- >= 0) {
                        BackgroundThread.postDelayed(this, 1000L);
                        LogUtils.info("Weather.location", "request cityName " + KLocationService.this.retryCount);
                    } else {
                        KLocationService.this.saveLocationInfo(KLocationService.this.currentLocation);
                    }
                    LogUtils.info("Weather.location", "requestCity end");
                }
            }
        });
    }


    /**
     * Stores the located city as the current one: CityPrefs values keyed by the new code, the
     * auto-type CityNode row, SystemUtils' previous and current city, and a forced weather update,
     * whether or not the city changed.
     */
    private void saveLocationInfo(LocationData locationData) {

        String oldCityCode = CityPrefs.getPrefs().getCityCode();  //当前城市 oldCityCode
        String newCityCode = locationData.getCity(); //定位到的城市
        LogUtils.warn("Weather.location", " 定位 saveLocationInfo oldCityCode " + oldCityCode + ";newCityCode " + newCityCode + locationData.getAddress());
        LogUtils.warn("aaaaa", " 定位 saveLocationInfo oldCityCode " + oldCityCode + ";newCityCode " + newCityCode + locationData.getAddress());
        CityPrefs.getPrefs().setLongitude(newCityCode, locationData.getLongitude());
        CityPrefs.getPrefs().setLatitude(newCityCode, locationData.getLatitude());
        CityPrefs.getPrefs().setCityName(locationData.getAddress());
        CityPrefs.getPrefs().setCityCode(newCityCode);
        CityPrefs.getPrefs().setCountry(newCityCode, locationData.getCountryCode());
        LogUtils.warn("aaaaa", " 定位 " + CityPrefs.getPrefs().getCityCode());

        CityNode cityNode = new CityNode();
        cityNode.setType(CityNode.TYPE_AUTO);
        cityNode.setCityCode(newCityCode);
        cityNode.setCityName(locationData.getAddress());

        // Rewrites the existing auto-type rows when any exist, otherwise inserts one, so repeated
        // locations do not add further auto rows.
        if (WeatherDbOperate.getInstance().countByType(CityNode.TYPE_AUTO) > 0) {
            cityNode.updateAll("type = ?", CityNode.TYPE_AUTO + "");
        } else {
            WeatherDbOperate.getInstance().saveCity(cityNode);
        }

        SystemUtils.previousLocatedCity = oldCityCode;
        SystemUtils.locatedCity = newCityCode;
        KWeatherUpdateService.requestUpdate(true, newCityCode);   //触发的无论是哪个城市，都强制更新一下
        CityPrefs.getPrefs().setLastLocalUpdateTime(System.currentTimeMillis());  //保存最后一次定位的时间

    }

    @Override
    public void onDestroy() {
        // Cancels any pending stopTask so it cannot run after destruction, then releases the
        // controller.
        EventBus.getDefault().postSticky(new CountLabel(5));
        Handler currentHandler = this.handler;
        if (currentHandler != null) {
            currentHandler.removeCallbacks(this.stopTask);
        }
        Runnable runnable = this.stopRunnable;
        this.stopRunnable = null;
        if (runnable != null) {
            Handler handlerRef = this.handler;
            if (handlerRef != null) {
                handlerRef.removeCallbacks(runnable);
            }
        }
        stopController();
        LogUtils.info("Weather.location", "onDestroy");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Maps the current controller to the mode numbers requestLocation uses, or 0 when there is
     * none.
     */
    private int controllerType() {
        if (this.locationController instanceof BaiduLocationController) {   //百度
            return 1;
        }
        if (this.locationController instanceof GmsLocationController) {   //谷歌
            return 6;
        }
        return 0;
    }

    private void stopController() {
        LocationController controller = this.locationController;
        this.locationController = null;
        if (controller != null) {
            controller.release();
        }
    }

    /**
     * Example: with Baidu active, mode 6 gives controllerType 1 ≠ 6, so Baidu is released and a
     * Gms controller is created and initialised. If init fails it returns false and
     * locationController stays null; a matching mode just calls start on the existing controller.
     */
    private boolean requestLocation(int mode, boolean fallback) {
        locationMode = mode;
        if (controllerType() != mode) {
            stopController();
        }
        LocationController controller = this.locationController;
        if (controller == null) {
            if (mode == 1) {
                LogUtils.info("Weather.location", "requestLocation  BaiduController");
                controller = new BaiduLocationController();
            } else {
                LogUtils.info("Weather.location", "requestLocation  GpscController");
                controller = new GmsLocationController();
            }
            // The listener captures mode and fallback, so this controller's callbacks know which
            // retry path applies.
            if (!controller.init(getApplicationContext(), createListener(mode, fallback))) {
                LogUtils.info("Weather.location", "requestLocation  return false");
                return false;
            }
            this.locationController = controller;
        }
        LogUtils.info("Weather.location", "requestLocation  controller.connect()");
        controller.start();
        return true;
    }

    private LocationCallback createListener(final int mode, final boolean fallback) {
        return new LocationCallback() {
            @Override
            public void onLocationReceived(LocationData locationData) {
                LogUtils.info("Weather.location", "request location end from: " + mode);
                // Cleared before handling, so a start command during handling does not take the
                // RunningUpdate branch.
                KLocationService.this.isLocating = false;
                if (locationData == null) {
                    onLocationError(10086);
                } else if (WeatherUtils.isValidCoordinate(locationData.getLatitude(), locationData.getLongitude())) {
                    // In this class handleLocation returns false, so a stop is always scheduled;
                    // the existing comment on handleLocation explains why.
                    if (!KLocationService.this.handleLocation(locationData, mode)) {
                        KLocationService.this.delayStopService(10000L);
                    }
                } else {
                    // Invalid coordinates are treated as error 10086 too, like a null fix.
                    LogUtils.info("Weather.location", "isValidLocation fail");
                    onLocationError(10086);
                }
            }

            @Override
            public void onLocationError(int errorCode) {
                LogUtils.info("Weather.location", "doBLFailure: " + errorCode + ": " + mode);
                if (fallback) {
                    LogUtils.info("Weather.location", "doBLFailure: 查询失败，尝试用下一种方式 ");
                    // From Gms it retries once with Baidu and fallback false; if Baidu's init fails
                    // again, that ends as the last attempt does. From Baidu it posts CountLabel(11)
                    // and stops in 10 s.
                    if (KLocationService.locationMode == 6) {
                        LogUtils.info("Weather.location", "doBLFailure: 查询失败，尝试用百度定位 ");
                        if (!KLocationService.this.requestLocation(1, false)) {
                            EventBus.getDefault().postSticky(new CountLabel(13));
                            KLocationService.this.delayStopService(10000L);
                        }
                    } else {
                        // Unlike CountLabel(13) and CountLabel(8), this one is not sticky, so only
                        // subscribers registered right now receive it.
                        EventBus.getDefault().post(new CountLabel(11));
                        LogUtils.info("Weather.location", "无法进入下一种方式定位查询 当前失败来自于百度定位失败");
                        KLocationService.this.delayStopService(10000L);
                    }
                } else {
                    // Reached by a listener created with fallback false, which is the Baidu retry
                    // that follows a Gms failure.
                    EventBus.getDefault().postSticky(new CountLabel(13));
                    KLocationService.this.delayStopService(10000L);
                }
            }
        };
    }
}
