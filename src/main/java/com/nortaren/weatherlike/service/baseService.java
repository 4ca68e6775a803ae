/*
 * Sets up the app's recurring background work when it is created. Ten seconds after creation it
 * logs whether WidgetUpdateService is running, asks that service for a report, and then installs a
 * two-hour alarm. On Lollipop and later it also schedules KJobService, and it starts the widget
 * service if the widget is enabled. Binding is refused with an exception.
 */
package com.nortaren.weatherlike.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.nortaren.weatherlike.base.BackgroundThread;
import com.nortaren.weatherlike.base.LogUtils;
import com.nortaren.weatherlike.data.AppSettings;
import com.nortaren.weatherlike.data.CityPrefs;

public class baseService extends Service {
    public baseService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("baseService", "baseservice.onCreate" );

        scheduleReport();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            KJobService.scheduleJob();
        }


        AppSettings.getInstance().setNotified(true);
        startWidgetService();
    }


    private void startWidgetService() {
        if (CityPrefs.getPrefs().isWidgetWeatherEnabled()) {
            Intent intent = new Intent(getApplicationContext(),
                    WidgetUpdateService.class);
            startService(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    void reportStatus() {
        LogUtils.info("baseService", "report " + WidgetUpdateService.isRunning);
        sendWidgetRefresh();
    }


    private void sendWidgetRefresh(){
        if(CityPrefs.getPrefs().isWidgetWeatherEnabled()){
            Intent intent = new Intent(getApplicationContext(),
                    WidgetUpdateService.class);

            // check_type 17 makes WidgetUpdateService log its report before its usual refresh.
            intent.putExtra("check_type", 17);
            startService(intent);
        }
    }


    private void scheduleReport() {
        // Runs on BackgroundThread after 10000 ms, and the alarm is set only after the first
        // report has been sent.
        BackgroundThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportStatus();
                scheduleAlarm();
            }
        }, 10000L);
    }

    private void scheduleAlarm() {
        try {
            AlarmManager alarmMgr = (AlarmManager) getApplicationContext()
                    .getSystemService("alarm");
            Intent intent = new Intent(getApplicationContext(),
                    BackgroundService.class);
            intent.putExtra("check_type", 17);
            // With request code 0 and the same target, this matches any earlier PendingIntent for
            // BackgroundService, so cancel removes an alarm set by a previous onCreate before the
            // new one is set.
            PendingIntent pintent = PendingIntent.getService(
                    getApplicationContext(), 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            alarmMgr.cancel(pintent);
            // RTC fires by wall-clock time and does not wake the device; the first run comes 10 s
            // from now and the next ones every 2 × 60 × 60 × 1000 = 7,200,000 ms, that is, every
            // two hours.
            alarmMgr.setRepeating(AlarmManager.RTC,
                    System.currentTimeMillis() + 10000L, 2 * 60 * 60 * 1000L, pintent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void startForegroundService() {
        // Acts only below Android N: before JELLY_BEAN_MR2 it goes to the foreground with a bare
        // Notification under id 1220; otherwise EchoService.startForegroundNotification is called
        // and EchoService is started.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                startForeground(1220, new Notification());
            } else {
                try {
                    EchoService.startForegroundNotification(this);
                    startService(new Intent(this, EchoService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
