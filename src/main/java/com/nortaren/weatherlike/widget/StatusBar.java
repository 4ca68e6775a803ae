/*
 * Runs the status-bar row inside a root view: a clock, a Wi-Fi/data icon and a charge icon. attach
 * registers with EventBus and binds the views once; onResume starts the icon monitors, refreshes
 * the clock and subscribes to minute ticks and battery updates, and onPause undoes those
 * subscriptions. The clock uses the city's time zone, taken from a CityEvent or read once from
 * CityPrefs, and falls back to device local time. isPublishTimeStale compares the displayed hour
 * with a publish hour in Asia/Shanghai time.
 */
package com.nortaren.weatherlike.widget;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.base.LogUtils;
import com.nortaren.weatherlike.broadcast.BatteryMonitor;
import com.nortaren.weatherlike.broadcast.TimeTickListener;
import com.nortaren.weatherlike.broadcast.TimeTickMonitor;
import com.nortaren.weatherlike.model.CityEvent;
import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.util.TimeFormatUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class StatusBar implements BatteryMonitor.BatteryListener, TimeTickListener{
    /**
     * Read by isPublishTimeStale, which parses the hour back out of its text.
     */
    public TextView timeView;


    private View rootView;
    private RelativeLayout statusBarLayout;

    private WifiView wifiView;
    private ChargeSmallIcon chargeIcon;
    /**
     * Key for the cached zone in CityPrefs and the filter for CityEvent; it must be non-null
     * because the event handler calls equals on it.
     */
    private String cityCode = null;

    /**
     * Null or empty means no zone known yet, and refreshTimeText then tries the cache or local
     * time.
     */
    private String timeZone = null;
    private boolean timeFetched = false;  // 是否已经从缓存中读取过

    private TimeTickMonitor broadcastRegistry;

    public StatusBar(View mRootView, String cityCode){
        this.cityCode = cityCode;
        attach(mRootView);
    }


    /**
     * Undoes attach and initViews: views are unbound so a later attach binds them again, the tick
     * listeners are cleared and the EventBus subscription is dropped.
     */
    public void release() {
        if(statusBarLayout != null){
            statusBarLayout.removeAllViews();
            statusBarLayout = null;
        }
        rootView = null;
        wifiView = null;
        chargeIcon = null;
        timeView = null;

        if(broadcastRegistry != null) {
            broadcastRegistry.clearListeners();
            broadcastRegistry = null;
        }
        EventBus.getDefault().unregister(this);
    }

    public void attach(View mRootView) {
        this.rootView = mRootView;
        // Checked first because EventBus throws if the same subscriber registers twice, and attach
        // may run again on the same instance.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        initViews();
    }

    private void initViews(){
        // Binds views and starts the tick monitor only once, so onResume can call this every time
        // without duplicating the monitor.
        if(statusBarLayout == null) {
            statusBarLayout = (RelativeLayout) rootView.findViewById(R.id.ll_status_bar);
            statusBarLayout.setVisibility(View.VISIBLE);
            wifiView = (WifiView) rootView.findViewById(R.id.status_bar_wifi);
            timeView = (TextView) rootView.findViewById(R.id.tv_time);
            chargeIcon = (ChargeSmallIcon) rootView.findViewById(R.id.status_bar_charge);

            broadcastRegistry = new TimeTickMonitor();
            broadcastRegistry.start();
        }
    }

    /**
     * Returns false on any failure (no clock view, empty text, unparsable hour), since the
     * exception is caught and stale keeps its initial value.
     */
    public boolean isPublishTimeStale(long publishTimestamp) {
        boolean stale = false;
        try {
            if(timeView != null){
                // Refreshed first so the hour read back is the current one, not the last tick's.
                refreshTimeText();
                String statusTimeStr = timeView.getText().toString();
                if(!statusTimeStr.equals("")){
                    Log.e("zzzzz", "顶部时间 "+statusTimeStr);
                    // Takes the text before the first colon, so the clock format must begin with
                    // the hour for this to parse.
                    int localHour = Integer.parseInt(statusTimeStr.split(":")[0]);

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH");
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
                    int publishHour = Integer.parseInt(simpleDateFormat.format(new Date(publishTimestamp)));
                    Log.e("zzzzz", "发布小时 "+publishHour+" timeZone " + timeZone);

                    // Example: clock 15:04 with a 13:00 publish gives 15 - 13 = 2, so stale; a
                    // displayed hour of 12 or a publish hour of 0 is never stale, and a publish
                    // hour later than the clock hour gives a negative difference and is not stale.
                    if(localHour - publishHour >= 2 && localHour != 12 && publishHour != 0){
                        stale = true;
                    }
                }
                else {
                    Log.e("zzzzz", "statusTimeStr 内容空白 ");
                }
            }else{
                Log.e("zzzzz", "mStatusBar.mTvTime 是null ");
            }
        }catch (Exception e){
            LogUtils.info("zzzzz", "时间转换异常 "+e.toString());
        }
        return stale;
    }


    @Subscribe
    public void onEventMainThread(CityEvent v) {
        Log.d("zzzzz", "KStatusBar 接收到时区更新消息 " +v.cityCode+" ---- "+ v.timeZone);
        // Another city's zone changes nothing. A null or blank zone for this city clears it.
        // Because timeFetched stays true, later refreshes show device local time rather than the
        // cached zone.
        if (!cityCode.equals(v.cityCode)){
            Log.d("zzzzz", "KStatusBar 接收到时区更新消息 "+"!cityCode.equals(v.cityName) ");
        }
        else if (v.timeZone == null) {
            timeZone = null;
        } else if (v.timeZone.trim().equals("")) {
            timeZone = null;
        }
        else {
            timeZone = v.timeZone;
            // Writes the zoned time at once instead of waiting for the next minute tick.
            if(timeView != null){
                timeView.setText(TimeFormatUtils.formatNowInZone(timeZone));
            }
        }
    }


    public void onResume() {

        // Binds the views if that has not happened yet, before any of them are used.
        initViews();
        if (wifiView != null) {
            wifiView.startListening();
        }
        if (chargeIcon != null) {
            chargeIcon.startMonitoring();
        }
        if (statusBarLayout != null) {
            statusBarLayout.setVisibility(View.VISIBLE);
        }
        if (timeView != null) {
            refreshTimeText();
        }

        // Tick and battery listeners are added only when the tick monitor exists, i.e. after
        // initViews has bound the row.
        if(broadcastRegistry != null){
            broadcastRegistry.addListener(this);
            BatteryMonitor.getInstance().register(App.getInstance());
            BatteryMonitor.getInstance().setListener(this);
        }

    }

    public void onPause() {
        // The listener is cleared before the receiver is unregistered, so no callback arrives
        // after pause.
        BatteryMonitor.getInstance().clearListener();
        BatteryMonitor.getInstance().unregister();
        if(broadcastRegistry != null){
            broadcastRegistry.removeListener(this);
        }

        if (wifiView != null) {
            wifiView.stopListening();
        }
        if (chargeIcon != null) {
            chargeIcon.stopMonitoring();
        }
        if (statusBarLayout != null) {
            statusBarLayout.setVisibility(View.VISIBLE);
        }

    }



    @Override
    public void onTimeTick() {
        refreshTimeText();
    }

    /**
     * Priority order: a known zone; then, once per instance, the zone cached for cityCode; then
     * device local time. timeFetched keeps the cache from being read on every tick.
     */
    private void refreshTimeText(){
        if (timeView != null) {
            if(!TextUtils.isEmpty(timeZone)){
                timeView.setText(TimeFormatUtils.formatNowInZone(timeZone));
            }
            else {
                // 第一次读取：从缓存中获取时区
                 if (!timeFetched) {
                     timeFetched = true;
                     // An empty zone from the cache (none stored) falls through to device local
                     // time.
                     timeZone = CityPrefs.getPrefs().getTimeZoneId(cityCode);
                     if (!TextUtils.isEmpty(timeZone)) {
                         timeView.setText(TimeFormatUtils.formatNowInZone(timeZone));
                         return;
                     }
                 }
                timeView.setText(TimeFormatUtils.formatTimeWithPattern(System.currentTimeMillis()));
            }
        }
    }

    @Override
    public void onBatteryChanged(boolean isCharing, int level) {
        if(chargeIcon != null){
            // Forwards the charging flag and level unchanged to the icon.
            chargeIcon.updateBattery(isCharing, level);
        }
    }
}
