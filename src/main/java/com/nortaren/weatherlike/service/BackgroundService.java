/*
 * Shows at most one summary notification and at most one rain lock-screen prompt per day, driven
 * by screen broadcasts and forecast events. A receiver registered at runtime handles screen-on by
 * passing a chain of date and city checks and then asking WeatherRequestManager for weather. When
 * a ForecastLoadedEvent arrives, the subscriber builds the summary, reads its text back from
 * CityPrefs and posts the notification. Screen-off with the keyguard locked launches
 * RainLockScreenActivity once gating passes. Timestamps kept in CityPrefs are the shared state
 * that hold each path to once a day, and onCreate/onDestroy pair the EventBus and receiver
 * registrations.
 */
package com.nortaren.weatherlike.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.activites.MainActivity;
import com.nortaren.weatherlike.activites.RainLockScreenActivity;
import com.nortaren.weatherlike.base.LogUtils;
import com.nortaren.weatherlike.event.ForecastLoadedEvent;
import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.data.WeatherManager;
import com.nortaren.weatherlike.holder.SummaryBuilder;
import com.nortaren.weatherlike.network.WeatherRequestManager;
import com.nortaren.weatherlike.util.KeyguardUtils;
import com.nortaren.weatherlike.util.TimeFormatUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BackgroundService extends baseService {

    /**
     * Handles both screen actions in one receiver; every early return leaves the CityPrefs
     * timestamps untouched, so a later broadcast on the same day tries again.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals(Intent.ACTION_SCREEN_ON)) {

                long currentTime = System.currentTimeMillis();
                // Screen-on before the cutoff that TimeFormatUtils.isAfterFourAm checks does
                // nothing at all.
                if (!TimeFormatUtils.isAfterFourAm(currentTime))  return ;

                String cityCode = CityPrefs.getPrefs().getCityCode();
                // An empty city code means no city is stored yet, so there is nothing to request
                // weather for.
                if (cityCode.equals("")) {
                    LogUtils.warn("aaaaa","第一次亮屏幕，定位城市不存在，不显示 summary 通知栏 " + cityCode);
                    return;
                }

                //首次开机时间为 0，没有获取到，返回，不进入
                long appInstallTime = CityPrefs.getPrefs().getFirstStartTime();  //app 安装时间
                if (appInstallTime == 0) {
                    LogUtils.warn("aaaaa","第一次安装时时间没有");
                    return ;
                }

                //同一天，不进入
                if (TimeFormatUtils.isSameDay(currentTime,appInstallTime)) {
                    LogUtils.warn("aaaaa","同一天，不进入 sumarry");
                    return ;
                }

                //如果今天已经显示过了，不进入
                long lastShowTime = CityPrefs.getPrefs().getLastSummaryNotificationTime(); //summary 上次显示的时间
                // In this class the summary timestamp is written only by onEventMainThread after
                // posting, so this check and that handler's own check together cap the summary at
                // once a day.
                boolean isSameday = TimeFormatUtils.isSameDay(lastShowTime,currentTime);
                if (isSameday) {
                    LogUtils.warn("aaaaa","今天显示过了，不进入 sumarry");
                    return ;
                }

                LogUtils.warn("aaaaa","显示 summary 通知栏 --- 现在开始拉取天气数据");
                WeatherRequestManager wm = new WeatherRequestManager();
                // The timestamp is not set here, so each screen-on that passes the checks before
                // the summary is posted starts another request.
                wm.requestWeatherWithNotify(cityCode,true);
                return ;
            }

            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // The prompt is only considered when the screen goes off onto a locked keyguard;
                // an unlocked device returns at once.
                boolean isKeyguardLock = KeyguardUtils.isKeyguardLocked(getApplicationContext());
                if (!isKeyguardLock)
                    return ;
                boolean isAllow = WeatherManager.getInstance().isMccAllowed(getApplicationContext());
                if (!isAllow) {
                    return ;
                }

                boolean shouldShow = WeatherManager.getInstance().shouldShowWarning();
                if (!shouldShow) {
                    LogUtils.warn("aaaaa","锁屏广播触发，判断返回 false，不进入弹窗");
                    return ;
                }

                // A stored widget icon of 0 skips the prompt.
                int type = CityPrefs.getPrefs().getLastWidgetIcon();
                if (type == 0) {
                    return ;
                }


                long currentTime = System.currentTimeMillis();
                long lastShowTime = CityPrefs.getPrefs().getLastRainLockRemindTime();
                boolean isSameday = TimeFormatUtils.isSameDay(currentTime,lastShowTime);
                if (isSameday) {  //如果今天显示过了就无须再显示
                    return ;
                }

                LogUtils.warn("aaaaa","锁屏广播触发，判断返回 true，进入弹窗");
                Intent intentNew = new Intent(context, RainLockScreenActivity.class);
                intentNew.putExtra("desktop", false);  //锁屏
                // NEW_TASK is required to start an activity from a non-activity context, and
                // CLEAR_TASK clears any task the activity already has, so a fresh instance is
                // shown.
                intentNew.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intentNew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentNew);
                // The time is stored as soon as the activity is launched, so another screen-off
                // later the same day returns at the same-day check above.
                CityPrefs.getPrefs().setLastRainLockRemindTime(currentTime);  //默认设置进入，避免锁屏频繁进入
            }
        }
    };

    /**
     * Starts the service from the application context; a repeated call delivers onStartCommand
     * again, while onCreate runs only for a service that is not already running.
     */
    public static void start() {
        Intent intent = new Intent(App.getInstance(), BackgroundService.class);
        App.getInstance().startService(intent);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // EventBus throws when an object is registered twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        startForegroundService();
        // Screen on/off broadcasts reach only receivers registered at runtime. This registration
        // must stay paired with unregisterScreenReceiver in onDestroy.
        registerScreenReceiver();
    }

    @Subscribe
    public void onEventMainThread(ForecastLoadedEvent msg) {

        /* 只有当前时间与上次 summary 显示的时间不是同一天才执行
         */
        long currentTime = System.currentTimeMillis();
        long lastShowTime = CityPrefs.getPrefs().getLastSummaryNotificationTime(); //summary 广播上次显示的时间
        boolean isSameday = TimeFormatUtils.isSameDay(currentTime,lastShowTime); //是否同一天，是的话就不重复
        if (isSameday) return ;

        LogUtils.warn("aaaaa","显示 summary 通知栏 --- 接收到通知，准备计算");
        String cityCode = CityPrefs.getPrefs().getCityCode();
        SummaryBuilder summaryBuilder = new SummaryBuilder(cityCode,WeatherManager.getInstance().getModel(cityCode));
        // The notification text below is read from CityPrefs after this call, not from
        // summaryBuilder.
        summaryBuilder.buildSummary(true,null);

        int icon = CityPrefs.getPrefs().getLastWidgetIcon();
        // The widget rain drawable is swapped for w_warn_rain; any other icon passes through
        // unchanged.
        if (icon == R.drawable.w_warn_rain_widget) {
            icon = R.drawable.w_warn_rain;
        }
        showSummaryNotification(CityPrefs.getPrefs().getSummaryContent(),CityPrefs.getPrefs().getSummarySubContent(),icon);
        // Stamped only after the notification is posted, so an exception earlier leaves today's
        // summary still pending.
        CityPrefs.getPrefs().setLastSummaryNotificationTime(currentTime);  //记录当前的时间
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; registration happens in onCreate, so it is always present here.
        unregisterScreenReceiver();
        EventBus.getDefault().unregister(this);
    }

    void registerScreenReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver,intentFilter);
    }


    void unregisterScreenReceiver() {
        unregisterReceiver(screenReceiver);
    }


    /**
     * START_STICKY lets the system recreate the service after it is killed and call this with a
     * null intent, which the null check covers.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // Only an int extra check_type equal to 17 calls reportStatus; a missing key reads as
            // 0 and does nothing.
            if (extras != null && extras.getInt("check_type", 0) == 17) {
                reportStatus();
            }
        }
        return START_STICKY;
    }


    private void showSummaryNotification(String content,String subContent,int icon) {

        // A fixed id makes each new summary replace one still in the shade instead of stacking.
        int id = 123;
        String ticker = getResources().getString(R.string.app_name);
        showNotification(id, ticker, content, subContent, content, icon, MainActivity.class);
    }

    private void showNotification(int id, String tickerText, String title, String desc, String largeviewDesc, int iconNum, Class cls) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 100 with FLAG_UPDATE_CURRENT reuses one PendingIntent for cls and refreshes
        // its extras on every call.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 100, new Intent(this, cls), PendingIntent.FLAG_UPDATE_CURRENT);   //目标  Activity
        Notification.Builder builder = new Notification.Builder(this);


        Log.e("zzzzz","content " + title + "  subContent " + desc);
        builder.setTicker(largeviewDesc)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true) //点击后收起
                .setWhen(System.currentTimeMillis()) //设置通知时间
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(pendingIntent);


        // On API 25 and up, title and desc stay separate, the city becomes the subtext, and the
        // large icon is decoded from iconNum; older releases put the city in the title and merge
        // the two texts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {

            Bitmap bm  = BitmapFactory.decodeResource(getResources(), iconNum);
            builder.setContentTitle(title);
            builder.setContentText(desc);
            builder.setSubText(CityPrefs.getPrefs().getCityName());
            builder.setLargeIcon(bm);
            builder.setSmallIcon(R.drawable.logoldpi);
        }
        else {

                builder.setContentTitle(CityPrefs.getPrefs().getCityName());
                // Merge rules: title "Rain" with desc " soon" gives "Rain soon"; "Rain" with "  "
                // gives "Rain"; "" with "x" keeps "x"; both empty gives "". The trim only decides
                // the case, and the untrimmed desc is what gets concatenated.
                if (!title.equals("") && !desc.trim().equals("")) {
                    desc = title + desc;
                } else if (!title.equals("") && desc.trim().equals("")) {
                    desc = title;
                } else if (title.equals("") && !desc.trim().equals("")) {
                    desc = desc;
                } else {
                    desc = "";
                }

                builder.setContentText(desc);
                builder.setSmallIcon(R.drawable.ic_launcher);
                Bitmap bm  = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                builder.setLargeIcon(bm);
        }

        // notify with an id already shown replaces that notification.
        notificationManager.notify(id, builder.build());
    }
    
}
