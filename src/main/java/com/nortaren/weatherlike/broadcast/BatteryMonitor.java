/*
 * Process-wide singleton that listens for the sticky battery-changed broadcast and forwards the
 * level and charging state to one listener. register keeps the context it registered with, so
 * unregister can use that same context. The static registered flag blocks a second registration.
 * The inner receiver remembers the last values and calls the listener only when one of them
 * changes.
 */
package com.nortaren.weatherlike.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryMonitor {

    private Context         appContext;
    private BatteryListener listener;
    private static boolean  registered = false;

    private static BatteryMonitor instance = null;

    /**
     * Lazily creates the single instance under the class lock on the first call.
     */
    public static BatteryMonitor getInstance() {
        if (instance == null) {
            synchronized (BatteryMonitor.class) {
                if (instance == null) {
                    instance = new BatteryMonitor();
                }
            }
        }
        return instance;
    }

    private BatteryMonitor() {

    }

    public void setListener(BatteryListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    private final BroadcastReceiver receiver = new BatteryReceiver();

    /**
     * Does nothing when already registered or when given a null context. A failure during
     * registration is swallowed and leaves registered false, so a later call can try again.
     */
    public void register(Context context) {
        if (registered || context == null) {
            return;
        }
        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            context.registerReceiver(receiver, filter);
            appContext = context;
            registered = true;
        } catch (Throwable e) {
        }
    }

    /**
     * Acts only after a successful register, and drops the stored context afterwards.
     */
    public void unregister() {
        if (registered && appContext != null) {
            try {
                appContext.unregisterReceiver(receiver);
                registered = false;
            } catch (Throwable e) {
            }
            appContext = null;
        }
    }

    private class BatteryReceiver extends BroadcastReceiver {

        /**
         * Starts at -1, so the first broadcast that carries a normal level counts as a change.
         */
        private int     lastLevel  = -1;
        private boolean lastPlugged = false;

        @Override
        public void onReceive(Context context, Intent intent) {

            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int    level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int    plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                // Any nonzero plug type counts as charging. For example, level 80 plugged in after
                // level 80 unplugged notifies (true, 80).
                boolean charging = plugged != 0;

                // notify only when the level or the charging state changed
                if (lastLevel != level || lastPlugged != charging) {
                    if (listener != null) listener.onBatteryChanged(charging, level);
                    // These values are stored even when no listener is set, so a listener set
                    // later hears only changes that come after it.
                    lastLevel  = level;
                    lastPlugged = charging;
                }
            }
        }
    }

    public interface BatteryListener {
        void onBatteryChanged(boolean plugged, int level);
    }

}
