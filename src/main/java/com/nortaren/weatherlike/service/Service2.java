/*
 * An empty started service with no lifecycle code; it refuses binding by returning null.
 */
package com.nortaren.weatherlike.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class Service2 extends Service {
    public Service2() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
