/*
 * Callback that delivers one string result to its caller.
 */
package com.nortaren.weatherlike.listener;

public interface StringCallback {
    void onStringResult(String txt);
}
