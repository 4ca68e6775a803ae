package com.nortaren.weatherlike.location;

import android.content.Context;

/**
 * An interface of location controller
 */
public interface LocationController {

    /**
     * Start location update
     */
    void start();

    /**
     * Prepare the controller, returns false when it can't be set up
     */
    boolean init(Context context, LocationCallback callback);

    /**
     * Stop location update
     */
    void stop();

    /**
     * Release the resource
     */
    void release();

}
