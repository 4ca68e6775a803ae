/*
 * Implements LocationController on Google Play services. init checks that the services are
 * available, builds a GoogleApiClient for the location API with a GmsLocationListener as its
 * connection callbacks, and hands the listener the client and callback. start connects the client,
 * which leads to the listener's onConnected, or asks the listener for updates once connected. stop
 * detaches the listener and disconnects, and release also clears both fields.
 */
package com.nortaren.weatherlike.location.gms;

import android.content.Context;
import android.util.Log;

import com.nortaren.weatherlike.location.LocationCallback;
import com.nortaren.weatherlike.location.LocationController;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public class GmsLocationController implements LocationController {

    private GoogleApiClient apiClient;
    private GmsLocationListener listener;

    public GmsLocationController() {
    }

    @Override
    public boolean init(Context context, LocationCallback callback) {
        if (context == null || callback == null) {
            return false;
        }
        // Already initialized: returns true and keeps the earlier callback.
        if (apiClient != null) {
            return true;
        }
        try {
            try {
                Context ctx = context.getApplicationContext();
                if (com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx) != ConnectionResult.SUCCESS) {
                    throw new RuntimeException("no google play services!");
                }
                GmsLocationListener myListener = new GmsLocationListener();

                GoogleApiClient client = new GoogleApiClient.Builder(ctx)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(myListener)
                        .addOnConnectionFailedListener(myListener)
                        .build();
                myListener.configure(client, callback);
                this.listener = myListener;
                this.apiClient = client;
                return true;
            } catch (Exception e) {
                return false;
            }
        } catch (NoClassDefFoundError error) {
            error.printStackTrace();
            return false;
        }
    }

    @Override
    public void start() {
        try {
            // Before init or after release, apiClient is null and the exception is swallowed.
            if (apiClient.isConnected()) {
                Log.d("zzzzz","GpscController requestUpdateLocation");
                listener.requestUpdates();
            } else {
                Log.d("zzzzz","BaiduController connect()");
                apiClient.connect();
            }
        } catch (Throwable t) {
        }
    }

    @Override
    public void stop() {
        try {
            apiClient.unregisterConnectionCallbacks(listener);
            apiClient.unregisterConnectionFailedListener(listener);
            if (apiClient.isConnected()) {
                apiClient.disconnect();
            }
        } catch (Throwable t) {
        }
    }

    @Override
    public void release() {
        // stop runs only while a client exists. Both fields are then cleared, so init builds a new
        // client.
        if (apiClient != null) {
            stop();
        }
        listener = null;
        apiClient = null;
    }
}
