/*
 * Broadcast receiver with a public no-argument constructor whose onReceive takes no action for any
 * intent.
 */
package com.nortaren.weatherlike.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver1 extends BroadcastReceiver {
    public Receiver1() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
