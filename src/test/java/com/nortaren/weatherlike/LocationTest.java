/*
 * Tests how KLocationService turns a location fix into the saved located city and a request for
 * its weather, and how it reports a failed fix on EventBus. The tests start the service the way
 * the app does and let Phone create and run it. They then poll KWeatherUpdateService's city and
 * the prefs and database. The last test reaches the service's private listener factory by
 * reflection, because the fused-location path cannot be wired in this environment.
 */
package com.nortaren.weatherlike;

import android.location.Location;
import android.os.Looper;

import com.nortaren.weatherlike.bean.CityNode;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.db.WeatherDbOperate;
import com.nortaren.weatherlike.location.LocationCallback;
import com.nortaren.weatherlike.location.gms.GmsLocationListener;
import com.nortaren.weatherlike.model.CountLabel;
import com.nortaren.weatherlike.service.KLocationService;
import com.nortaren.weatherlike.service.KWeatherUpdateService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Locating the phone: KLocationService started as the app starts it, with the Baidu stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class LocationTest {
    /**
     * Collects the codes of CountLabel events. It is filled only while the test is registered with
     * EventBus.
     */
    private final List<Integer> errors = new ArrayList<Integer>();

    @Subscribe
    public void onEvent(CountLabel label) {
        errors.add(label.getCode());
    }

    @Test
    public void fixSavesTheLocatedCityAndAsksForItsWeather() throws Exception {
        Phone.serve();
        Phone.locate(35.6762, 139.6503, "Tokyo", "Tokyo", "JP");
        // The true argument is the forced start, which locates even though no recent update is on
        // record.
        KLocationService.startImmediately(true);

        assertTrue(Phone.runUntil(() -> updatedCity().equals("Tokyo"), 20000));
        CityPrefs prefs = CityPrefs.getPrefs();
        assertEquals("Tokyo", prefs.getCityCode());
        // A delta of 1e-9 requires the saved coordinates to match the fix exactly, with no
        // rounding on the way through the prefs.
        assertEquals(35.6762, prefs.getLatitude("Tokyo"), 1e-9);
        assertEquals(139.6503, prefs.getLongitude("Tokyo"), 1e-9);
        assertEquals("JP", prefs.getCountry("Tokyo"));
        assertOneLocatedCity("Tokyo");
        // The fix handled, the service stops itself 10 s later.
        assertTrue(Phone.runUntil(() -> shadowOf(Phone.service(KLocationService.class)).isStoppedBySelf(), 20000));
    }

    @Test
    public void noFixPostsTheLocationError() throws Exception {
        Phone.serve();
        // Registration is undone in finally, so a failed assertion does not leave this instance
        // subscribed for later tests.
        EventBus.getDefault().register(this);
        try {
            // Fresh data: a start only asks for the weather and stops 10 s later, unless a forced
            // start (8 s on) locates meanwhile.
            CityPrefs.getPrefs().setLastLocalUpdateTime(System.currentTimeMillis());
            KLocationService.startImmediately(false);
            // Runs the unforced start right away, so its 10 s self-stop timer starts before the
            // clock is moved.
            Phone.runServices();
            // Advances the main looper's clock 8 s, 2 s short of the unforced start's stop, so the
            // forced start arrives while the service is still running.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            KLocationService.startImmediately(true);
            // The stand-in ignores the first failure and reports the second, one scan (5 s) later.
            assertTrue(Phone.runUntil(() -> errors.contains(11), 20000));
            // The service then stops itself.
            assertTrue(Phone.runUntil(() -> shadowOf(Phone.service(KLocationService.class)).isStoppedBySelf(), 20000));
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void fixWestOfMinus90AndFixWithoutCityAreLocated() throws Exception {
        Phone.serve();
        // With simplified Chinese chosen (language 1) the Baidu city is saved as it comes; Los
        // Angeles is not in the stand-in's data, so only that path can name it.
        CityPrefs.getPrefs().setLanguageUnit(1);
        try {
            Phone.locate(34.0522, -118.2437, "Los Angeles", "California", "US");
            KLocationService.startImmediately(true);
            assertTrue(Phone.runUntil(() -> updatedCity().equals("Los Angeles"), 20000));
            // A longitude west of −90 has to be stored unchanged.
            assertEquals(-118.2437, CityPrefs.getPrefs().getLongitude("Los Angeles"), 1e-9);
            assertOneLocatedCity("Los Angeles");
        } finally {
            CityPrefs.getPrefs().setLanguageUnit(0);
        }

        // A Google fix carries no city: it is named by the reverse geocode (the stand-in's London).
        // Play services are absent here, so the fused-location listener is wired by hand to the
        // service's own callback, as GmsLocationController.init wires it.
        KLocationService service = (KLocationService) Phone.service(KLocationService.class);
        // createListener is private, so it is reached by reflection. Its arguments are passed as
        // the code needs them.
        Method createListener = KLocationService.class.getDeclaredMethod("createListener", int.class, boolean.class);
        createListener.setAccessible(true);
        GmsLocationListener google = new GmsLocationListener();
        // The null first argument leaves the listener without whatever configure's first parameter
        // supplies. Only the callback is used here.
        google.configure(null, (LocationCallback) createListener.invoke(service, 6, true));
        Location fix = new Location("fused");
        fix.setLatitude(51.5074);
        fix.setLongitude(-0.1278);
        google.onLocationChanged(fix);
        // The fix carries only coordinates, so the city name and the GB country checked below have
        // to come from the reverse geocode.
        assertTrue(Phone.runUntil(() -> updatedCity().equals("London"), 20000));
        assertEquals(51.5074, CityPrefs.getPrefs().getLatitude("London"), 1e-9);
        assertEquals("GB", CityPrefs.getPrefs().getCountry("London"));
        assertOneLocatedCity("London");
    }

    /** The city of the last weather update the app started (KWeatherUpdateService's city extra). */
    private static String updatedCity() {
        KWeatherUpdateService update = (KWeatherUpdateService) Phone.service(KWeatherUpdateService.class);
        // Returns "" instead of null, so the polling lambdas can call equals without a null check.
        return update == null || update.cityName == null ? "" : update.cityName;
    }

    private static void assertOneLocatedCity(String code) {
        WeatherDbOperate db = WeatherDbOperate.getInstance();
        // Exactly one automatic city row and one row for the code, so repeated fixes must replace
        // the located city rather than add to it.
        assertEquals(1, db.countByType(CityNode.TYPE_AUTO));
        assertEquals(1, db.countByCityCode(code));
        assertEquals(code, CityPrefs.getPrefs().getCityCode());
    }
}
