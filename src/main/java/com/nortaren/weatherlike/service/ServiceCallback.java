/*
 * Callback through which a weather request reports success, or failure with an integer code.
 */
package com.nortaren.weatherlike.service;

public interface ServiceCallback {

    void onSuccess();
    void onError(final int code);
}
