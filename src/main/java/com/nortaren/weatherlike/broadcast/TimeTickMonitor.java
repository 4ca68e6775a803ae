/*
 * Relays the system minute-tick broadcast to a set of listeners. The first start registers a
 * receiver on the application object. Every start, and every tick after that, calls each
 * registered listener once. Listeners are held in a HashSet, so adding one twice has no effect and
 * the order of calls is not fixed.
 */
package com.nortaren.weatherlike.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.nortaren.weatherlike.core.App;

import java.util.HashSet;
import java.util.Set;

public class TimeTickMonitor {

    private Set<TimeTickListener> listeners;
    private TimeTickReceiver      receiver;

    private boolean  started = false;

    /**
     * started is set before registering, so a failed registration is not retried. The listeners
     * are still notified once.
     */
    public void start() {
        if (started) {
            notifyListeners();
        } else {
            started = true;
            try {
                receiver = new TimeTickReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_TIME_TICK);
                App.getInstance().registerReceiver(receiver, filter);
            } catch (Throwable e) {
            }
            notifyListeners();
        }
    }

    public void addListener(TimeTickListener listener) {
        if (listeners == null) {
            // Created lazily. clearListeners sets it back to null, so the next add starts a fresh
            // set.
            listeners = new HashSet<>();
        }
        if (null != listener) {
            listeners.add(listener);
        }
    }

    public void removeListener(TimeTickListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void clearListeners() {
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
    }

    /**
     * Does nothing when no listener was ever added, or after clearListeners.
     */
    public void notifyListeners() {
        if (listeners != null) {
            for (TimeTickListener listener : listeners) {
                listener.onTimeTick();
            }
        }
    }


    private class TimeTickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                notifyListeners();
            }
        }
    }
}
