/*
 * Puts the Baidu location SDK behind LocationController. init builds one LocationClient with a
 * high-accuracy, address-enabled option set and attaches a private listener that turns each result
 * into LocationData for the supplied callback. start either starts the client or asks an already
 * running one for a new location. The listener stops the client after one usable result or after
 * the second failed one, and it writes the normalized country code into CityPrefs before calling
 * back. release drops both references, so a later init rebuilds the client.
 */
package com.nortaren.weatherlike.location.baidu;

import android.content.Context;
import android.util.Log;

import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.location.LocationCallback;
import com.nortaren.weatherlike.location.LocationController;
import com.nortaren.weatherlike.location.LocationData;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BaiduLocationController implements LocationController {

    private LocationClient mClient;
    private BDLocationListener mListener;

    public BaiduLocationController() {
    }

    @Override
    public boolean init(Context context, LocationCallback callback) {
        if (context == null || callback == null) {
            return false;
        }
        // A second init on a live controller returns true and keeps the first callback; the new
        // callback is ignored.
        if (mClient != null) {
            return true;
        }
        try {
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("gcj02");
            // 60 * 1000 gives a 60000 ms timeout. The client also gets a 5000 ms scan span and
            // address data, but no POI list or location description.
            option.setTimeOut(60 * 1000);
            option.setIsNeedAddress(true);
            option.setScanSpan(5000);
            option.setOpenGps(true);
            option.setLocationNotify(false);
            option.setIgnoreKillProcess(false);
            option.setIsNeedLocationPoiList(false);
            option.setIsNeedLocationDescribe(false);

            LocationClient client = new LocationClient(context.getApplicationContext());
            BaiduLocationListener listener = new BaiduLocationListener(client, callback);
            client.setLocOption(option);
            client.registerLocationListener(listener);
            // Fields are assigned only after every call above has succeeded, so a thrown exception
            // leaves mClient null and a later init starts from scratch.
            mListener = listener;
            mClient = client;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void start() {
        // Before init, or after release, mClient is null; the resulting exception is swallowed, so
        // start silently does nothing.
        try {
            if (mClient.isStarted()) {
                Log.d("zzzzz", "BaiduController requestLocation");
                mClient.requestLocation();
            } else {
                Log.d("zzzzz", "BaiduController mClient.start()");
                mClient.start();
            }
        } catch (Throwable t) {
        }
    }

    @Override
    public void stop() {
        try {
            mClient.unRegisterLocationListener(mListener);
            if (mClient.isStarted()) {
                mClient.stop();
            }
        } catch (Throwable t) {
        }
    }

    @Override
    public void release() {
        try {
            if (mClient.isStarted()) {
                stop();
            }
            // stop already unregisters the listener when the client was started; this call covers
            // a client that never started. Any exception is swallowed, so the fields below are
            // always cleared.
            mClient.unRegisterLocationListener(mListener);
        } catch (Throwable t) {
        }
        mListener = null;
        mClient = null;
    }


    private static class BaiduLocationListener implements BDLocationListener {

        /**
         * Counts failed results across the listener's whole lifetime; a successful result never
         * resets it.
         */
        private int callCount = 0;

        private final LocationClient client;

        private final LocationCallback callback;

        public BaiduLocationListener(LocationClient client, LocationCallback callback) {
            this.client = client;
            this.callback = callback;
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location maps to locType 0, which falls into the default failure branch.
            int locType = location != null ? location.getLocType() : 0;
            switch (locType) {
                case BDLocation.TypeGpsLocation:
                case BDLocation.TypeNetWorkLocation:
                case BDLocation.TypeOffLineLocation:
                case BDLocation.TypeCacheLocation: {
                    if (callback != null) {
                        LocationData data = new LocationData();
                        data.setLongitude(location.getLongitude());
                        data.setLatitude(location.getLatitude());
                        data.setAddress(location.getDistrict() + " , " + location.getStreet());
                        data.setCity(location.getCity());

                        Log.d("zzzzz","百度定位的国家是 " + location.getCountry() + " --- " +  location.getCity());

                        String cCode = location.getCountry();

                        // Four exact spellings of the country name are normalized to "CN"; any
                        // other country string is stored unchanged as the country code.
                        boolean isChina = false;
                        if (cCode.equals("中国")) {
                            isChina = true;
                        } else if (cCode.equals("CHINA")) {
                            isChina = true;
                        } else if (cCode.equals("China")) {
                            isChina = true;
                        } else if (cCode.equals("china")) {
                            isChina = true;
                        }

                        if (isChina) {
                            cCode = "CN";
                        }

                        data.setCountryCode(cCode);
                        CityPrefs.getPrefs().setCountry(location.getCity(), cCode);
                        CityPrefs.getPrefs().setLocationCountry(cCode);
                        callback.onLocationReceived(data);
                    }
                    // The client is stopped after reporting, so another result needs another
                    // start().
                    if (client != null) {
                        client.stop();
                    }
                    break;
                }

                default: {
                    // the first failure is ignored, only the second one is reported
                    if (callCount == 0) {
                        callCount++;
                        break;
                    }
                    // Trace: the first failure sets callCount to 1 and leaves the client running.
                    // The second sees 1, reports locType and stops the client. Later failures only
                    // stop the client, because callCount is already past 1.
                    if (callback != null && callCount++ == 1) {
                        callback.onLocationError(locType);
                    }
                    if (client != null) {
                        client.stop();
                    }
                    break;
                }
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }

    }

}
