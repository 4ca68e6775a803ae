/*
 * Callback that delivers one boolean result to its caller.
 */
package com.nortaren.weatherlike.listener;

public interface BoolCallback {
    void onBoolResult(boolean state);
}
