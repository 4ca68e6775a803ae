/*
 * Receives Play services connection and location events for GmsLocationController and forwards
 * them to a LocationCallback as LocationData. configure must run first to supply the client,
 * request and callback; until then, results are dropped. On connect it reports the last known
 * location, and requestUpdates subscribes it to continuous updates. The country code it reports
 * comes from the app locale, "CN" or "-1", not from the location itself, and the same value is
 * written to CityPrefs.
 */
package com.nortaren.weatherlike.location.gms;

import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.location.LocationCallback;
import com.nortaren.weatherlike.location.LocationData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class GmsLocationListener implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    // errors are only reported once
    private int errorCount = 0;
    private GoogleApiClient apiClient;
    private LocationRequest request;

    private LocationCallback callback;

    public void configure(GoogleApiClient apiClient, LocationCallback callback) {
        this.apiClient = apiClient;
        // Uses a 20000 ms normal interval, a 2000 ms fastest interval and high accuracy.
        // requestUpdates rebuilds the same request if it is missing.
        this.request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(20000L)
                .setFastestInterval(2000L);

        this.callback = callback;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        int errCode = 0;
        if (connectionResult != null) {
            errCode = connectionResult.getErrorCode();
        }
        // errorCount is shared with onConnected, so a connection failure and a missing last
        // location together produce one error. The first check sees 0 and reports; later checks
        // see 1 or more and return.
        if (callback == null || errorCount++ != 0) {
            return;
        }
        callback.onLocationError(errCode);
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (apiClient == null) {
            return;
        }
        Location lastLocation = null;
        try {
            // If neither fine nor coarse location permission is granted, the method returns
            // without reporting anything, not even an error.
            if (ActivityCompat.checkSelfPermission(App.getInstance(),
                    "android.permission.ACCESS_FINE_LOCATION")
                    != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(App.getInstance(),
                    "android.permission.ACCESS_COARSE_LOCATION")
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (lastLocation == null) {
            if (callback == null || errorCount++ != 0) {
                return;
            }
            // 10010 is the fixed code passed when no last known location is available.
            callback.onLocationError(10010);
            return;
        }

        boolean isChina = App.getInstance().isChinaLocale();

        // Written before reporting, so a callback that reads CityPrefs already sees the current
        // location country.
        CityPrefs.getPrefs().setLocationCountry(isChina ? "CN" : "-1");
        reportLocation(new LocationData(lastLocation.getLongitude(), lastLocation.getLatitude(), isChina ? "CN" : "-1"));
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    private void reportLocation(LocationData data) {
        if (callback == null) {
            return;
        }

        callback.onLocationReceived(data);
    }

    public void requestUpdates() {
        if (apiClient == null) {
            return;
        }
        if (request == null) {
            request = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(20000L)
                    .setFastestInterval(2000L);
        }
        try {
            if (ActivityCompat.checkSelfPermission(App.getInstance(),
                    "android.permission.ACCESS_FINE_LOCATION")
                    == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(App.getInstance(),
                    "android.permission.ACCESS_COARSE_LOCATION")
                    == PackageManager.PERMISSION_GRANTED) {
                // The request is issued only when at least one of the two permissions is granted;
                // otherwise the call is skipped silently.
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, this);
            }
        } catch (Throwable t) {
            Log.d("zzzzz","GpsListenerImp " + t.toString());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        boolean isChina = App.getInstance().isChinaLocale();

        CityPrefs.getPrefs().setLocationCountry(isChina ? "CN" : "-1");
        // A null location is reported as coordinates 0, 0 rather than being dropped.
        reportLocation(new LocationData(location == null ? 0 : location.getLongitude(),
                location == null ? 0 : location.getLatitude(), isChina ? "CN" : "-1"));
    }
}
