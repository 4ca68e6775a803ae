/*
 * Checks the daily summary notification, id 123, that a screen-on broadcast can bring up. The test
 * waits for BackgroundService and the current city's daily forecast. It then sends
 * ACTION_SCREEN_ON under different conditions: on the first-start day, before and after 4 am on
 * the next day, and again once a summary has been shown. The first-start time stored in CityPrefs
 * and the phone's zone are changed between sends. Finally, a summary is built directly with
 * SummaryBuilder for the night case.
 */
package com.nortaren.weatherlike;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.nortaren.weatherlike.activites.MainActivity;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.data.WeatherManager;
import com.nortaren.weatherlike.holder.SummaryBuilder;
import com.nortaren.weatherlike.service.BackgroundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily summary notification when the screen comes on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class SummaryNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phoneInHangzhouAtNoon() throws Exception {
        DayTime.phoneInHangzhouAt(12);
    }

    @Test
    public void screenOnShowsTheDaysSummaryOnceButNotOnInstallDayNorBefore4am() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The service must be running to receive the screen-on broadcast, and the daily forecast
        // must exist for a summary to be built.
        assertTrue(Phone.runUntil(() -> Phone.service(BackgroundService.class) != null
                && WeatherManager.getInstance().getDaily(CityPrefs.getPrefs().getCityCode()) != null, 30000));

        // Not on the day the app was first started.
        assertFalse(screenOnBringsSummary());

        // Started yesterday: not before 4 am ...
        CityPrefs.getPrefs().setFirstStartTime(System.currentTimeMillis() - 24 * 3600 * 1000L);
        // 3 o'clock falls before the 4 am limit, so no summary may appear.
        DayTime.zoneAt(3);
        assertFalse(screenOnBringsSummary());

        // ... but after, with the summary of a fresh forecast: the rain ahead, then the rest.
        DayTime.zoneAt(12);
        assertTrue(screenOnBringsSummary());
        Notification summary = shadowOf(notifications()).getNotification(123);
        String title = summary.extras.getString(Notification.EXTRA_TITLE);
        assertTrue(title, title.startsWith("Rain expected around"));
        assertEquals("It will be humid. ", summary.extras.getString(Notification.EXTRA_TEXT));
        // The shown title is also stored as the summary content.
        assertEquals(title, CityPrefs.getPrefs().getSummaryContent());

        // Once a day.
        notifications().cancel(123);
        assertFalse(screenOnBringsSummary());

        // At night the summary speaks of tomorrow's hours, their humidity too (85% at 0:00).
        String city = CityPrefs.getPrefs().getCityCode();
        // Built straight from the city's model, with no broadcast, to check the night text on its
        // own.
        String night = new SummaryBuilder(city, WeatherManager.getInstance().getModel(city)).buildSummary(false, null);
        assertTrue(night, night.contains("It will be humid."));
    }

    private boolean screenOnBringsSummary() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Waits up to 2 s for id 123; a false result means no summary was posted in that time.
        return Phone.runUntil(() -> shadowOf(notifications()).getNotification(123) != null, 2000);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
