// Stands in for the Baidu location SDK (com.baidu.location.LocationClient): the fix comes from android.location.LocationManager, the address from android.location.Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * start and requestLocation read the last known fix (GPS, then network) and its address on a
 * worker thread, and hand the result to the listeners on the main thread. No fix gives
 * TypeCriteriaException; a fix without a city and country from the Geocoder gives TypeServerError.
 * Call these from the main thread.
 */
public class LocationClient {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            requestLocation();
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (!started) {
            started = true;
            requestLocation();
        }
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(scanTask);
    }

    /**
     * Returns 0 when a request was made, 1 when the client is not started.
     */
    public int requestLocation() {
        // Unlike the Baidu SDK, which also returns 2 when no listener is registered and 6 when
        // requests come too often, this stub only ever returns 0 or 1.
        if (!started) {
            return 1;
        }
        mainHandler.removeCallbacks(scanTask);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation location = locate();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(location);
                    }
                });
            }
        }).start();
        return 0;
    }

    private void deliver(BDLocation location) {
        if (!started) {
            return;
        }
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(location);
        }
        if (started && option.scanSpan >= 1000) {
            mainHandler.postDelayed(scanTask, option.scanSpan);
        }
    }

    private BDLocation locate() {
        BDLocation location = new BDLocation();
        Location fix = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Unlike the SDK, which makes a fresh fix, this stub only reads the last fix Android
            // already holds, so a device holding none gives TypeCriteriaException even with
            // location on.
            fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null) {
                fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (RuntimeException e) {
            // no location permission or no location service
        }
        if (fix == null) {
            location.setLocType(BDLocation.TypeCriteriaException);
            return location;
        }
        // The coordinates pass through as Android reports them, so setCoorType has no effect here,
        // while the SDK converts to the requested coordinate type.
        location.setLatitude(fix.getLatitude());
        location.setLongitude(fix.getLongitude());
        Address address = null;
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                address = addresses.get(0);
            }
        } catch (Exception e) {
            // no geocoder backend or no network
        }
        if (address == null || address.getLocality() == null || address.getCountryName() == null) {
            location.setLocType(BDLocation.TypeServerError);
            return location;
        }
        location.setCity(address.getLocality());
        location.setCountry(address.getCountryName());
        location.setDistrict(address.getSubLocality());
        location.setStreet(address.getThoroughfare());
        location.setLocType(LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        return location;
    }
}
