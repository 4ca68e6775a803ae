/*
 * Checks the rain alert that MainActivity's background service opens over a locked screen when the
 * screen turns off. Setup places the phone in Hangzhou at noon and adds a home-screen widget. The
 * test waits for the minutely data and the widget icon before simulating screen-off broadcasts.
 * Each broadcast goes through screenOff, which sets the lock state, runs the app briefly and
 * returns the activity it started, if any.
 */
package com.nortaren.weatherlike;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;

import com.nortaren.weatherlike.activites.MainActivity;
import com.nortaren.weatherlike.activites.RainLockScreenActivity;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.data.WeatherManager;
import com.nortaren.weatherlike.service.BackgroundService;
import com.nortaren.weatherlike.widget.KWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rain alert over the lock screen when the screen goes off. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class LockScreenAlertTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phoneInHangzhouAtNoon() throws Exception {
        DayTime.phoneInHangzhouAt(12);
        // A widget on the home screen: its service stores the icon that the alert shows.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(KWidgetProvider.class, R.layout.layout_widget_provider);
    }

    @Test
    public void screenOffOnALockedPhoneShowsTheRainAlertOnceADay() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // All three are needed before the first screen-off: the running service that receives the
        // broadcast, the minutely forecast it checks, and the icon the alert displays.
        assertTrue(Phone.runUntil(() -> Phone.service(BackgroundService.class) != null
                && WeatherManager.getInstance().getMinutely(CityPrefs.getPrefs().getCityCode()) != null
                && CityPrefs.getPrefs().getLastWidgetIcon() != 0, 30000));
        // Clears the activities started so far, so screenOff returns only what a screen-off
        // starts.
        shadowOf(app).clearNextStartedActivities();

        // Rain is due within the hour, but not while the phone is unlocked, nor with a Japanese SIM.
        Phone.sim("46000");
        assertNull(screenOff(false));
        Phone.sim("44010");
        assertNull(screenOff(true));

        Phone.sim("46000");
        Intent alert = screenOff(true);
        assertEquals(RainLockScreenActivity.class.getName(), alert.getComponent().getClassName());
        // An activity started from a service or receiver, outside any activity, needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((alert.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Once a day.
        assertNull(screenOff(true));

        // The phone's default notification sound, which the alert plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        // The activity is built from the alert intent itself, so it sees the extras the service
        // put there.
        Activity screen = Robolectric.buildActivity(RainLockScreenActivity.class, alert).setup().get();
        assertEquals(CityPrefs.getPrefs().getSummaryDescription(), Phone.text(screen, R.id.time_warning));
        assertTrue(Phone.text(screen, R.id.time_warning).startsWith("Rain expected around"));
        // The percent sign is the full-width ％, so an ASCII % would not match.
        assertEquals("Probability of rain: 90％", Phone.text(screen, R.id.lock_screen_rain_prob));
        screen.findViewById(R.id.lock_screen_detail).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), detail.getComponent().getClassName());
        // The fromLockScreen extra lets MainActivity tell this launch apart from a normal one.
        assertTrue(detail.getBooleanExtra("fromLockScreen", false));
        screen.findViewById(R.id.lock_screen_cancel).performClick();
        assertTrue(screen.isFinishing());
    }

    private Intent screenOff(boolean locked) throws Exception {
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(locked);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // With no condition this always runs the full 300 ms, enough for the broadcast to reach
        // the service and the activity to be started.
        Phone.runUntil(null, 300);
        // Returns null when nothing was started, which the suppressed cases rely on.
        return shadowOf(app).getNextStartedActivity();
    }


}
