/*
 * Enters the foreground with a placeholder notification and at once asks to stop itself. onCreate
 * calls startForegroundNotification, which builds a notification opening MainActivity, then calls
 * stopSelf. onDestroy calls stopForeground(true) so the notification is removed when the service
 * ends. Both helpers are static and take the service or context as a parameter, so they do not
 * depend on this instance.
 */
package com.nortaren.weatherlike.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.activites.MainActivity;

public class EchoService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        startForegroundNotification(this);
        stopSelf();

        Log.e("zyb","onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
        Log.e("zyb","EchoService  ondestroy");
    }

    /**
     * A null service is ignored, and any exception from building the notification or from
     * startForeground is caught and printed, so the call never throws.
     */
    public static void startForegroundNotification(Service service) {
        if (service != null) {
            Notification notification = null;
            try {
                notification = buildNotification(service, R.drawable.ic_launcher);
                if (notification != null) {
                    service.startForeground(1221, notification);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static Notification buildNotification(Context context, int id) {
        Notification.Builder mBuilder = new Notification.Builder(context);
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setContentTitle("My title");
        mBuilder.setContentText("My content");
        // The PendingIntent uses request code 0 and no flags and opens MainActivity when the
        // notification is tapped.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
        mBuilder.setContentIntent(pendingIntent);
        return mBuilder.build();
    }



}
