/*
 * Creates a KWidgetProvider widget through the shadow AppWidgetManager, runs pending services, and
 * checks the clock, date, icon and temperature the widget shows as time moves on. The @Before
 * method sets the phone to Hangzhou at 15:00 and installs a system desk clock app with a launcher
 * activity, so the clock tap has somewhere to go. HomeScreen routes provider-wide updates to the
 * created widget id. The test edits WeatherManager's hourly temperature array in place and steps
 * the widget with ACTION_TIME_TICK broadcasts, each followed by a short run. Last, a disable
 * broadcast clears the widget flag and stops WidgetUpdateService.
 */
package com.nortaren.weatherlike;

import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.nortaren.weatherlike.activites.KSettingActivity;
import com.nortaren.weatherlike.activites.MainActivity;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.data.WeatherManager;
import com.nortaren.weatherlike.service.WidgetUpdateService;
import com.nortaren.weatherlike.widget.KWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widget. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GeocoderShadow.class, WidgetTest.HomeScreen.class})
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // The package and activity the widget's clock tap is expected to open.
    private final ComponentName deskClock = new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock");

    @Before
    public void phoneInHangzhouAt3pmWithAClockApp() throws Exception {
        DayTime.phoneInHangzhouAt(15);
        PackageInfo clock = new PackageInfo();
        clock.packageName = deskClock.getPackageName();
        clock.applicationInfo = new ApplicationInfo();
        clock.applicationInfo.packageName = clock.packageName;
        // FLAG_SYSTEM marks the package as a system app, and the MAIN/LAUNCHER filter added below
        // lets launcher queries find its activity.
        clock.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(clock);
        packages.addActivityIfNotPresent(deskClock);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(deskClock, launcher);
    }

    @Test
    public void widgetShowsClockAndWeatherAndOpensTheAppAndTheClock() throws Exception {
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(app));
        int id = home.createWidget(KWidgetProvider.class, R.layout.layout_widget_provider);
        // Creating the widget has already enabled the weather flag in CityPrefs before any service
        // runs.
        assertTrue(CityPrefs.getPrefs().isWidgetWeatherEnabled());
        Phone.runServices();
        // assertClock accepts the current or the previous minute, so a minute turning between
        // drawing and checking doesn't fail the test; h:mm is the 12-hour form, showing 3:07 at
        // 15:07.
        assertClock("h:mm", text(home.getViewFor(id), R.id.widget_time));
        // d/M EEEE is day/month followed by the weekday name, formatted from the current time.
        assertEquals(new SimpleDateFormat("d/M EEEE").format(new Date()), text(home.getViewFor(id), R.id.widget_date));

        // The located city's summary, once ready, turns the icon into the rain warning ...
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Phone.runUntil(() -> CityPrefs.getPrefs().getSummaryDescription().startsWith("Rain"), 30000));
        assertEquals(R.drawable.w_warn_rain_widget, iconOf(home.getViewFor(id)));
        // ... and once the page has shown its 24 hours, the next minute's tick adds the first hour's temperature.
        ((RecyclerView) main.findViewById(R.id.weather_recycler_View)).scrollToPosition(3);
        Phone.runUntil(null, 500);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // The result of this wait is not asserted; if it times out, the equality check below
        // reports the empty text instead.
        Phone.runUntil(() -> !text(home.getViewFor(id), R.id.widget_temp).isEmpty(), 3000);
        assertEquals("21°", text(home.getViewFor(id), R.id.widget_temp));

        // 24 hours in the settings: 3 pm shows as 15:xx.
        KSettingActivity settings = Robolectric.buildActivity(KSettingActivity.class).setup().get();
        settings.findViewById(R.id.widget_time_set_container).performClick();
        Dialog clockDialog = ShadowDialog.getLatestDialog();
        // Clicks the dialog's view with id 1; the check below expects the H:mm pattern afterwards,
        // showing 15:07 instead of 3:07.
        clockDialog.findViewById(1).performClick();
        assertClock("H:mm", text(home.getViewFor(id), R.id.widget_time));

        // New hourly data (its first hour the old second) shows from its first hour, and the next
        // hour on the clock (16:xx) moves the widget on to its second.
        int[] hours = WeatherManager.getInstance().getModel(CityPrefs.getPrefs().getCityCode()).mDataCalc.hourlyTemperatures;
        // Copies indices 1 to 23 down by one: temperatures 21, 19, 18 become 19, 18, ..., and
        // index 23 keeps its old value. The array needs at least 24 entries or arraycopy throws.
        System.arraycopy(hours, 1, hours, 0, 23);
        tick();
        assertEquals(hours[0] + "°", text(home.getViewFor(id), R.id.widget_temp));
        // After the clock moves to 16:00, two ticks with a 300 ms run each follow, and the check
        // then expects index 1 of the shifted array.
        DayTime.zoneAt(16);
        tick();
        tick();
        assertEquals(hours[1] + "°", text(home.getViewFor(id), R.id.widget_temp));

        // A tap opens the app at its first page; a tap on the clock opens the clock app.
        shadowOf(app).clearNextStartedActivities();
        home.getViewFor(id).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("fromServer", false));
        home.getViewFor(id).findViewById(R.id.linearLayout).performClick();
        assertEquals(deskClock.getPackageName(), shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // The last widget removed: the flag is cleared and the service stopped.
        home.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertFalse(CityPrefs.getPrefs().isWidgetWeatherEnabled());
        assertEquals(WidgetUpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    private void tick() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Phone.runUntil(null, 300);
    }

    /** The home screen's part: an update for a provider reaches each of its widgets, as the system's does. */
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Passes the provider-wide update to the id-based overload with every id registered
            // for that provider, so the widget created in the test receives it.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /** The clock shows now in that pattern (or a minute ago, when the minute has just turned). */
    private static void assertClock(String pattern, String shown) {
        long now = System.currentTimeMillis();
        // Subtracting 60000 ms gives the previous minute, for example 3:06 when it is now 3:07,
        // which is what a widget drawn just before the turn would still show.
        String earlier = new SimpleDateFormat(pattern).format(new Date(now - 60000));
        assertTrue(shown, shown.equals(new SimpleDateFormat(pattern).format(new Date(now))) || shown.equals(earlier));
    }

    private static int iconOf(View widget) {
        ImageView icon = widget.findViewById(R.id.widget_icon);
        // getCreatedFromResId gives the resource the bitmap was decoded from; any other drawable,
        // or no drawable, gives 0, so the assertion fails.
        return icon.getDrawable() instanceof BitmapDrawable
                ? shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId() : 0;
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }
}
