/*
 * Callback that TimeTickMonitor invokes on start and on each clock tick.
 */
package com.nortaren.weatherlike.broadcast;

public interface TimeTickListener {
    void onTimeTick();
}
