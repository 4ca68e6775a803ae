package com.nortaren.weatherlike.location;

/**
 * Callback for location update
 */
public interface LocationCallback {

    /**
     * Report new location.
     *
     * @param location the new location
     */
    void onLocationReceived(LocationData location);

    /**
     * Report location error.
     *
     * @param errorCode the error code
     */
    void onLocationError(int errorCode);

}
