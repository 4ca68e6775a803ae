/*
 * Callback that delivers one integer result to its caller.
 */
package com.nortaren.weatherlike.listener;

public interface IntCallback {
    void onIntResult(int num);
}
