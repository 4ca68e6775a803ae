/*
 * Keeps the home-screen weather widget's icon, temperature, time and date current by redrawing one
 * shared RemoteViews and pushing it to every KWidgetProvider widget. onCreate builds the views and
 * click intents and subscribes to EventBus. Each start command runs refreshAll, which registers a
 * receiver for minute ticks, clock, date and time-zone changes and the app's own widget broadcast.
 * updateTime advances tempIndex once per hour change, and updateWeather shows the hourly
 * temperature at that index, resetting the index to 0 when the first hourly value changes. When
 * drawing fails, the icon and temperature cached in CityPrefs are shown instead.
 */
package com.nortaren.weatherlike.service;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.RemoteViews;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.activites.MainActivity;
import com.nortaren.weatherlike.AlarmLauncher;
import com.nortaren.weatherlike.base.LogUtils;
import com.nortaren.weatherlike.event.SummaryReadyEvent;
import com.nortaren.weatherlike.event.WidgetClockEvent;
import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.data.WeatherManager;
import com.nortaren.weatherlike.util.SystemUtils;
import com.nortaren.weatherlike.util.TimeFormatUtils;
import com.nortaren.weatherlike.util.WeatherResourceHelper;
import com.nortaren.weatherlike.util.WeatherSnapshot;
import com.nortaren.weatherlike.util.WeatherUnits;
import com.nortaren.weatherlike.widget.KWidgetProvider;

import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WidgetUpdateService extends Service {

    public static boolean isEnabled = false;
    /**
     * True between onCreate and onDestroy; baseService logs it in its status report.
     */
    public static boolean isRunning = false;

    /**
     * The app's own widget broadcast redraws only the weather; every other registered action, such
     * as the minute tick, redraws the weather and then the time.
     */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.nortaren.weather.widget")){
                updateWeather();
            }else {
                updateWeather();
                updateTime();
            }
        }
    };
    /**
     * Stops repeated refreshAll calls from registering the receiver twice, and tells onDestroy
     * whether there is a receiver to unregister.
     */
    private boolean timeReceiverRegistered = false;
    /**
     * Created once in onCreate and shared by updateWeather and updateTime; each push sends the
     * whole views, so one method's push also carries the other's last values.
     */
    private RemoteViews views;
    AlarmLauncher alarmLauncher;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // 动态注册广播接收者 (once; onDestroy unregisters it)
    private void registerTimeReceiver() {
        if (timeReceiverRegistered) {
            return;
        }
        // 初始化过滤器
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nortaren.weather.widget");
        filter.addAction(Intent.ACTION_TIME_TICK); // 每一分钟发送
        filter.addAction("android.intent.action.TIME_CHANGED"); // 时间改变
        filter.addAction(Intent.ACTION_TIME_CHANGED); // 时间被设置
        filter.addAction(Intent.ACTION_DATE_CHANGED); // 日期改变
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED); // 时区改变
        // 注册
        registerReceiver(timeReceiver, filter);
        timeReceiverRegistered = true;
    }


    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        // An extra check_type of 17, which baseService sends, only adds a log report; every path
        // still ends in refreshAll.
        if (startIntent != null) {
            Bundle bundle = startIntent.getExtras();
            if (bundle != null) {
                int checkType = bundle.getInt("check_type", 0);
                if (checkType == 17) {
                    reportAction();
                }
            } else {
                refreshAll();
            }
        } else {
            // A null intent comes from the system restarting the service, and START_STICKY asks
            // for another such restart if the service is killed again.
            refreshAll();
            return START_STICKY;
        }
        refreshAll();
        return super.onStartCommand(startIntent, flags, startId);
    }

    /**
     * Registers the time receiver if it is not yet, then draws time before weather.
     */
    void refreshAll() {
        registerTimeReceiver();
        // Time goes first so that an hour change has already advanced tempIndex when the
        // temperature is drawn.
        updateTime();
        updateWeather();
    }

    void reportAction() {
        LogUtils.info("WidgetUpdateService", "widget_act report");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The check avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);


        views = new RemoteViews(getApplication().getPackageName(), R.layout.layout_widget_provider);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("fromServer", true);

        // Tapping the whole widget opens MainActivity with the fromServer extra set.
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 1);
        views.setOnClickPendingIntent(R.id.weather_widget_layout, pi);




        alarmLauncher = new AlarmLauncher();
        // Whenever the launcher delivers an intent, it becomes the click target of linearLayout; a
        // failure is only logged and leaves the earlier target in place.
        alarmLauncher.setCallback(new AlarmLauncher.LaunchCallback() {
            @Override
            public void onLaunchIntent(Intent launchIntent) {
                try {
                    PendingIntent pi = PendingIntent.getActivity(App.getInstance(), 0, launchIntent, 0);
                    views.setOnClickPendingIntent(R.id.linearLayout, pi);
                } catch (Exception e) {
                    LogUtils.warn("ccccc" , "进入 " + e.toString());
                }
            }
        });
        isRunning = true;

        Log.e("WidgetUpdateService", " onCreate true");

    }

    @Subscribe
    public void onEventMainThread(SummaryReadyEvent event) {
        updateWeather();
    }

    @Subscribe
    public void onEventMainThread(WidgetClockEvent event) {
        updateTime();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // EventBus and the receiver are released here so that no further callbacks reach the
        // stopped service.
        EventBus.getDefault().unregister(this);
        if (timeReceiverRegistered) {
            unregisterReceiver(timeReceiver);
        }
        isRunning = false;
        Log.e("WidgetUpdateService", " onDestroy false");
    }

    /**
     * Last temperature text drawn; the error path shows it when CityPrefs holds no cached
     * temperature.
     */
    private String lastTemp = "";
    /**
     * -123 marks that no temperature has been recorded yet; otherwise it holds the
     * hourlyTemperatures[0] value last seen.
     */
    private int lastTempValue = -123;
    /**
     * Offset into hourlyTemperatures; updateTime raises it by one per hour change up to 23, and
     * updateWeather resets it when the data changes.
     */
    private int tempIndex = 0;

    /**
     * -1 means no hour seen yet, so the first updateTime records the hour without advancing
     * tempIndex.
     */
    private int lastHour = -1;

    private void updateWeather(){
        Bitmap bitmap;
        //定义图标
        int mIcon = 0;


        try{

            //摘要有预警  则使用 摘要图标 作为 天气图标
            if (SystemUtils.summaryHasWarning) {

                // With a warning, SystemUtils.summaryIconRes holds a drawable id. The two warning
                // icons are swapped for their widget variants; any other id is drawn as is.
                if(R.drawable.w_warn_rain ==SystemUtils.summaryIconRes){
                    mIcon = R.drawable.w_warn_rain_widget;
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.w_warn_rain_widget);
                }else if(R.drawable.w_warn_humidity ==SystemUtils.summaryIconRes){
                    mIcon = R.drawable.w_warn_humidity_widget;
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.w_warn_humidity_widget);
                }else{
                    mIcon = SystemUtils.summaryIconRes;
                    bitmap = BitmapFactory.decodeResource(getResources(), SystemUtils.summaryIconRes);
                }

                //使用 系统 更新到 的 天气图标
                views.setImageViewBitmap(R.id.widget_icon, bitmap);

            } else {
                // Without a warning, the icon is chosen from the default sky condition.
                mIcon = WeatherResourceHelper.getSkyIcon(SystemUtils.defaultSkycon);

                bitmap = BitmapFactory
                .decodeResource(getResources(), mIcon);
                views.setImageViewBitmap(R.id.widget_icon, bitmap);

            }

            //缓存  小图标
            if(mIcon!=0){
                // Only a non-zero id is cached, because the error path treats 0 as nothing cached.
                CityPrefs.getPrefs().setLastWidgetIcon(mIcon);
                LogUtils.warn("aaaaa" , "桌面控件图标保存到缓存 " + mIcon);
            }





            WeatherManager manager = WeatherManager.getInstance();

            // A missing model, or an hourly array too short for tempIndex, throws into the catch
            // below.
            WeatherSnapshot calc = manager.getModel(CityPrefs.getPrefs().getCityCode()).mDataCalc;

            //如果 数据出现变化值那么下标就为0 防止数据卡住
            if(lastTempValue != calc.hourlyTemperatures[0] && lastTempValue != -123){
                // Example: if hourlyTemperatures[0] was 18 and is now 20, the index returns to 0
                // and 20 is recorded, so a new forecast is read from its first hour.
                tempIndex = 0;
                lastTempValue = calc.hourlyTemperatures[0];
            }

            //首次记录温度时
            if(lastTempValue == -123) {
                // On the first run the value is only recorded and tempIndex is left as it is.
                lastTempValue = calc.hourlyTemperatures[0];
            }

            // Reads the slot for the hour changes since the last reset; for example, three hour
            // changes after a reset show hourlyTemperatures[3].
            String hourlyTemperature = WeatherUnits.formatTemperature( calc.hourlyTemperatures[tempIndex],false);

            lastTemp = hourlyTemperature;


            views.setTextViewText(R.id.widget_temp, hourlyTemperature);
            LogUtils.warn("aaaaa" , "桌面控件成功 updateWeather");

            //缓存  小图标 温度
            CityPrefs.getPrefs().setLastWidgetTemp(hourlyTemperature);

        }catch (Exception e) {
            // On any failure above, the cached icon id is used, or the clear-sky drawable if none
            // is cached.
            int lastWidgetIcon = CityPrefs.getPrefs().getLastWidgetIcon();
            if(lastWidgetIcon != 0){
                bitmap = BitmapFactory.decodeResource(getResources(), lastWidgetIcon);
                views.setImageViewBitmap(R.id.widget_icon, bitmap);
            }else{
                LogUtils.warn("aaaaa" , "桌面控件 小图标使用默认的 太阳");
                views.setImageViewResource(R.id.widget_icon, R.drawable.w_clear);
            }
            
            //温度
            String tempCacheWidget = CityPrefs.getPrefs().getLastWidgetTemp();

            // With nothing cached, lastTemp is shown, which keeps its initial value until one draw
            // has succeeded.
            if(tempCacheWidget.equals("")){
                views.setTextViewText(R.id.widget_temp, lastTemp);
            }else{
                views.setTextViewText(R.id.widget_temp, tempCacheWidget);
            }

            Log.e("aaaaa", e.toString());
        }

        // The views are pushed even after a failure, so the fallback values reach the widget.
        ComponentName componentName = new ComponentName(getApplication(), KWidgetProvider.class);

        try {
            AppWidgetManager manager = AppWidgetManager
                    .getInstance(getApplication());
            manager.updateAppWidget(componentName, views);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    private void updateTime() {

        LogUtils.warn("aaaaa" , "进入 更新时间 ");
        long time = System.currentTimeMillis();
        // When isWidgetTimeSet is true, H:mm gives 24-hour text such as 15:05; otherwise h:mm
        // gives 12-hour text such as 3:05.
        String string = CityPrefs.getPrefs().isWidgetTimeSet() ? new SimpleDateFormat("H:mm").format(Long.valueOf(time)) : new SimpleDateFormat("h:mm").format(Long.valueOf(time));

        LogUtils.warn("aaaaa" , "进入 更新时间 1 - 1");

        String[] str1 = string.split(":");
        try{
            // The hour is parsed from the formatted text, so in 12-hour mode the step from 12 to 1
            // also counts as a change.
            int hour = Integer.parseInt(str1[0]);

            // Example: lastHour 14 and a current hour of 15 raise tempIndex from 2 to 3; the first
            // call only records the hour, and the index stops at 23.
            if (hour != lastHour){
                if(lastHour!=-1){
                    //更新时间 就更新 温度
                    tempIndex++;
                }
                lastHour = hour;

                if(tempIndex >= 24)
                    tempIndex = 23;
            }

        }catch (Exception e){
            LogUtils.warn("aaaaa" , "widget 更新时间异常 " + e.toString());
        }
        LogUtils.warn("aaaaa" , "进入 更新时间 1 - 2");
        views.setTextViewText(R.id.widget_time, string);


        String dateString = TimeFormatUtils.formatTimeWithPreferredPattern(time);
        // EEEE gives the full weekday name in the default locale, appended after the date with a
        // space.
        String week = new SimpleDateFormat("EEEE").format(Long.valueOf(time));
        views.setTextViewText(R.id.widget_date, new StringBuilder().append(dateString).append(" ").append(week).toString());


        // The time is pushed on its own because updateTime also runs without updateWeather, for
        // example from WidgetClockEvent.
        ComponentName componentName = new ComponentName(getApplication(), KWidgetProvider.class);
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(getApplication());
            manager.updateAppWidget(componentName, views);
        } catch (Exception e) {
            LogUtils.warn("aaaaa" , "widget 更新时间异常 " + e.toString());
        }


        LogUtils.warn("aaaaa" , "widget 更新时间 === 完毕 ");
    }

}
