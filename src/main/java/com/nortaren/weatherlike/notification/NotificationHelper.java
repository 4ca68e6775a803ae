/*
 * Posts the once-a-day rain warning, and any alert passed to showNotification, to the status bar,
 * using values stored in CityPrefs and WeatherManager. showDailyRainTips checks the day and the
 * warning flag, then picks an icon and text and goes through showNotification into buildAndNotify.
 * buildAndNotify lays the text out differently before and after API 25. Callers reach it through
 * one shared instance.
 */
package com.nortaren.weatherlike.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.activites.MainActivity;
import com.nortaren.weatherlike.base.LogUtils;
import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.data.WeatherManager;
import com.nortaren.weatherlike.util.TimeFormatUtils;

public class NotificationHelper {

    /**
     * Holder idiom: the instance is created the first time instance() touches this nested class,
     * and class initialisation makes that happen once across threads.
     */
    private static class InstanceHolder {
        private static final NotificationHelper instance = new NotificationHelper();
    }

    public static NotificationHelper instance() {
        return InstanceHolder.instance;
    }


    public void showDailyRainTips() {
        long now = System.currentTimeMillis();
        // 同一天只显示一次
        if (TimeFormatUtils.isSameDay(now, CityPrefs.getPrefs().getLastRainTipsNotificationTime())) {
            LogUtils.warn("KRemindNotify","今天显示过下雨提醒通知栏了，不再显示");
            return;
        }

        // The time is stored before the warning check, so a day with no warning due still counts
        // as shown, and later calls that day return early.
        CityPrefs.getPrefs().setLastRainTipsNotificationTime(now);

        if(!WeatherManager.getInstance().shouldShowWarning()){
            return;
        }
        // The shared flag is set before the icon check, so it stays set even when the method then
        // returns for a missing icon.
        WeatherManager.getInstance().cancelled = true;

        int icon = CityPrefs.getPrefs().getLastWidgetIcon();
        // The widget-specific warning drawable is swapped for the plain warning drawable, which is
        // then decoded as the large icon.
        if(icon == R.drawable.w_warn_rain_widget){
            icon = R.drawable.w_warn_rain;
        }

        // 0 means no icon resource was stored, so nothing is posted.
        if (icon == 0) {
            return;
        }

        //有警告首先显示警告栏
        CityPrefs.getPrefs().setLastRainTipsNotificationTime(now);

        String content = CityPrefs.getPrefs().getSummaryOnlyRainContent();
        // For example, a stored maximum of 80 gives the label, a colon and "80％" with a full-width
        // percent sign.
        String subContent = App.getInstance().getString(R.string.rain_pop_Probability)+":"+CityPrefs.getPrefs().getRainMaxProb()+"％";
        // The id is fixed at 456, so a later call replaces this notification and
        // cancelNotification(456) removes it.
        showNotification(456, content,subContent,icon);
    }

    public void cancelNotification(int notificationId){
        NotificationManager nm = (NotificationManager)App.getInstance().
                getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificationId);
    }

    public void showNotification(final int notificationId, String content, String subContent,int icon) {
        final String appName = App.getInstance().getResources().getString(R.string.app_name);
        //点击天气提醒栏，直接跳转到首页，不显示详情
        final Class activityClass = MainActivity.class;
        final String tickerText = content;

        buildAndNotify(notificationId, appName, content, subContent, tickerText, icon, activityClass);
    }

    private void buildAndNotify(int notificationId, String appName, String content, String subContent, String tickerText,int icons, Class activityClass) {
        final NotificationManager nm = (NotificationManager)App.getInstance().
                getSystemService(Context.NOTIFICATION_SERVICE);
        final int requestCode = 100;
        Intent intent = new Intent(App.getInstance(), activityClass);
        // Every notification uses request code 100 and the same MainActivity intent;
        // FLAG_CANCEL_CURRENT drops the previous PendingIntent, so a tap uses the newest one.
        PendingIntent p = PendingIntent.getActivity(App.getInstance(), requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification.Builder builder = new Notification.Builder(App.getInstance());
        //content为顶部字符串内容
        //subcontnret为中部，短，用于直接打开图标特别显示的内容
        //text为顶部通知内容
        Log.e("zzzzz","content "+content+"  subContent "+subContent);
        builder.setTicker(tickerText).
                setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE).
                setAutoCancel(true).
                setWhen(System.currentTimeMillis()).
                        setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(p);
        // From API 25 on, the alert is the title, the probability line is the body and the city is
        // the subtext. Earlier levels use the city as the title and merge both strings into the
        // body.
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.N_MR1){
            Bitmap bitmap = BitmapFactory.decodeResource(App.getInstance().getResources(),icons);
            builder.setContentTitle(content);
            builder.setContentText(subContent);
            builder.setSubText(CityPrefs.getPrefs().getCityName());
            builder.setLargeIcon(bitmap);
            builder.setSmallIcon(R.drawable.logoldpi);
        }else {
            builder.setContentTitle(CityPrefs.getPrefs().getCityName());
            //顶部显示提醒信息
            if (!content.equals("") && !subContent.trim().equals("")){
                // The two strings are joined with no separator, so "Rain soon" and
                // "Probability:80％" become "Rain soonProbability:80％". content is compared
                // untrimmed, while subContent is trimmed.
                content+=subContent;
            }else if (!content.equals("") && subContent.trim().equals("")){
                content = content;
            }else if (content.equals("") && !subContent.trim().equals("")){
                content = subContent;
            }else {
                content = "";
            }
            builder.setContentText(content);
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setLargeIcon(BitmapFactory.decodeResource(App.getInstance().getResources(),R.drawable.ic_launcher));
        }

        nm.notify(notificationId, builder.build());
    }

}
