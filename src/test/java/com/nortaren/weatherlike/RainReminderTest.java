/*
 * Checks the rain reminder notification, which is looked up under id 456. Before the test, the
 * phone is put at noon in Hangzhou and a home-screen widget is created. The test first waits for
 * the minutely forecast and the widget icon. It then restarts MainActivity under two SIM codes and
 * drives later checks by posting ForecastUpdatedEvent on the EventBus. The once-a-day rule runs
 * through the last tip time kept in CityPrefs, which the test moves back a day. A tip left over
 * from one step must be cancelled before the next absence check.
 */
package com.nortaren.weatherlike;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.nortaren.weatherlike.activites.MainActivity;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.data.WeatherManager;
import com.nortaren.weatherlike.event.ForecastUpdatedEvent;
import com.nortaren.weatherlike.widget.KWidgetProvider;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rain reminder notification when rain is due in an allowed country, once a day. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class RainReminderTest {
    /**
     * Robolectric's application, through which notifications() and tip() reach the
     * NotificationManager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phoneInHangzhouAtNoon() throws Exception {
        // Runs before each test, so the tip's day boundary falls at the same place on every run.
        DayTime.phoneInHangzhouAt(12);
        // A widget on the home screen: its service stores the icon that the tip needs.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(KWidgetProvider.class, R.layout.layout_widget_provider);
    }

    @Test
    public void rainTipShowsOnceADayInAnAllowedCountry() throws Exception {
        Phone.sim("44010");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Both conditions must hold before any tip is checked: the current city's minutely
        // forecast carries the rain, and the widget must have stored a non-zero icon. After 30 s
        // the wait gives up and the assert fails.
        assertTrue(Phone.runUntil(() -> {
            String code = CityPrefs.getPrefs().getCityCode();
            return WeatherManager.getInstance().getMinutely(code) != null && CityPrefs.getPrefs().getLastWidgetIcon() != 0;
        }, 30000));

        // Rain is due within the hour, but a Japanese SIM gets no tip 1 s after the app starts.
        main = restart(main);
        // The restart has already waited 1.5 s, so a null here means the screen's start-up ran
        // without showing a tip.
        assertNull(tip());

        // With a Chinese SIM it does: the rain summary and its highest probability.
        Phone.sim("46000");
        // The SIM is changed before the restart, so the new screen sees it when it starts.
        main = restart(main);
        Notification tip = tip();
        assertNotNull(tip);
        // The title doubles as the assert message, so a failure prints the actual title.
        assertTrue(tip.extras.getString(Notification.EXTRA_TITLE), tip.extras.getString(Notification.EXTRA_TITLE).startsWith("Rain expected around"));
        // Compared exactly, including the full-width percent sign, so any change in wording or
        // spacing fails it.
        assertEquals("Probability of rain:90％", tip.extras.getString(Notification.EXTRA_TEXT));

        // Not twice the same day: the timer's refreshed forecast brings no second tip ...
        notifications().cancel(456);
        // A sticky post stays on the bus, so a subscriber also receives it if it registers after
        // the post.
        EventBus.getDefault().postSticky(new ForecastUpdatedEvent());
        // With nothing to wait for, this only gives the event's handler 400 ms, after which the
        // absence of a tip can be checked.
        Phone.runUntil(null, 400);
        assertNull(tip());

        // ... but it does the day after yesterday's tip.
        CityPrefs.getPrefs().setLastRainTipsNotificationTime(System.currentTimeMillis() - 24 * 3600 * 1000L);
        EventBus.getDefault().postSticky(new ForecastUpdatedEvent());
        assertTrue(Phone.runUntil(() -> tip() != null, 2000));
    }

    private ActivityController<MainActivity> restart(ActivityController<MainActivity> main) throws Exception {
        // Pause, stop and destroy run in the order Android uses, so the screen's bus
        // unregistration has run before the next assert.
        main.pause().stop().destroy();
        // The bus lets the old screen go, so it brings no tip of its own.
        assertFalse(EventBus.getDefault().isRegistered(main.get()));
        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).setup();
        // 1.5 s lets the new screen's start-up work, including any tip it would raise, finish
        // before the caller looks.
        Phone.runUntil(null, 1500);
        return next;
    }


    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification tip() {
        // Returns null when no notification with id 456 is showing, and the absence checks rely on
        // that.
        return shadowOf(notifications()).getNotification(456);
    }
}
