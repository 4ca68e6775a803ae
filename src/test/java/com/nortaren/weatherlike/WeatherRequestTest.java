/*
 * Calls WeatherRequestManager.requestWeather one city at a time through a ServiceCallback that
 * records each outcome as a string, then reads the parsed realtime and forecast beans back from
 * FileCache. addCity saves a CityNode through WeatherDbOperate and stores coordinates in CityPrefs
 * only when they are not NaN, so New York takes the geocoding path. The second test starts three
 * updates through KWeatherUpdateService at once. It puts this instance on the default EventBus to
 * collect each ValueSource item, and checks that only the two known cities report and that no
 * SystemUtils flag stays true.
 */
package com.nortaren.weatherlike;

import com.nortaren.weatherlike.bean.CityNode;
import com.nortaren.weatherlike.bean.WeatherForecastBean;
import com.nortaren.weatherlike.bean.WeatherRealTimeBean;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.data.FileCache;
import com.nortaren.weatherlike.data.WeatherManager;
import com.nortaren.weatherlike.db.WeatherDbOperate;
import com.nortaren.weatherlike.model.ValueSource;
import com.nortaren.weatherlike.network.WeatherRequestManager;
import com.nortaren.weatherlike.service.KWeatherUpdateService;
import com.nortaren.weatherlike.service.ServiceCallback;
import com.nortaren.weatherlike.util.SystemUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * WeatherRequestManager.requestWeather against the stand-in, called as KWeatherUpdateService
 * calls it; a city without stored coordinates is geocoded first.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherRequestTest {
    /**
     * Holds getItem() of each ValueSource posted while this instance is registered; the second
     * test compares it with a set of city names.
     */
    private final List<Object> updated = new ArrayList<>();

    @Subscribe
    public void onEvent(ValueSource event) {
        updated.add(event.getItem());
    }

    @Test
    public void requestWeatherCachesBothAnswersAndTellsTheCallback() throws Exception {
        Phone.serve();
        CityPrefs prefs = CityPrefs.getPrefs();

        // A city added with its coordinates: realtime and forecast land parsed in FileCache, then onSuccess.
        addCity("Tokyo", 35.6762, 139.6503);
        List<String> calls = request("Tokyo");
        assertEquals("success", calls.get(calls.size() - 1));
        WeatherRealTimeBean now = new FileCache<WeatherRealTimeBean>().loadObject(FileCache.buildCacheKey("Tokyo", "WeatherRealTimeBean"));
        assertEquals(24.3, now.getResult().getTemperature(), 0.01);
        WeatherForecastBean forecast = new FileCache<WeatherForecastBean>().loadObject(FileCache.buildCacheKey("Tokyo", "WeatherForecastBean"));
        assertEquals(15, forecast.getResult().getDaily().getSkycon().size());
        assertEquals(1, forecast.getResult().getAlert().getContent().size()); // the typhoon alert
        // onSuccess reloads WeatherManager from the cache, as KWeatherUpdateService's callback does.
        WeatherManager.getInstance().init();
        assertEquals(24.3, WeatherManager.getInstance().getRealTime("Tokyo").getResult().getTemperature(), 0.01);
        assertEquals(forecast.getResult().getHourly().getSkycon().size(), WeatherManager.getInstance().getHourly("Tokyo").getSkycon().size());

        // No stored coordinates: the city is geocoded by name, and the request goes on with the stored result.
        addCity("New York", Double.NaN, Double.NaN);
        calls = request("New York");
        assertEquals("success", calls.get(calls.size() - 1));
        assertEquals(40.7128, prefs.getLatitude("New York"), 1e-4);
        assertEquals(-74.006, prefs.getLongitude("New York"), 1e-4);
        now = new FileCache<WeatherRealTimeBean>().loadObject(FileCache.buildCacheKey("New York", "WeatherRealTimeBean"));
        assertEquals(19.0, now.getResult().getTemperature(), 0.01);

        // A place the weather server doesn't know (its zone already stored): both answer failure, onError, nothing cached.
        addCity("Nowhere", 10.5, 20.25);
        prefs.setTimeZoneId("Nowhere", "Africa/Ndjamena");
        calls = request("Nowhere");
        // request stops waiting at the first success or "error 1", so any other error code would
        // make its wait time out and fail there.
        assertEquals("error 1", calls.get(calls.size() - 1));
        assertFalse(calls.contains("success"));
        // A null load from FileCache shows that no realtime answer was written for this city.
        assertNull(new FileCache<WeatherRealTimeBean>().loadObject(FileCache.buildCacheKey("Nowhere", "WeatherRealTimeBean")));
    }

    @Test
    public void updatesStartedTogetherEachEndForTheirOwnCity() throws Exception {
        Phone.serve();
        addCity("Tokyo", 35.6762, 139.6503);
        addCity("Nowhere", 10.5, 20.25);
        CityPrefs.getPrefs().setTimeZoneId("Nowhere", "Africa/Ndjamena");
        addCity("London", 51.5074, -0.1278);
        EventBus.getDefault().register(this);
        try {
            // Three updates started before any answer: each success names its own city, and each
            // end, the failure's too, clears its own city's in-progress flag.
            for (String city : new String[] {"Tokyo", "Nowhere", "London"}) {
                KWeatherUpdateService.requestUpdate(true, city);
            }
            // The wait stops at two items, the number of cities expected to succeed; the set
            // comparison below then checks which two they are.
            assertTrue(Phone.runUntil(() -> updated.size() == 2, 15000));
            // flagsByKey maps each key to its in-progress flag. The wait ends once no value is
            // true, and the map's toString becomes the failure message.
            assertTrue(SystemUtils.flagsByKey.toString(), Phone.runUntil(() -> !SystemUtils.flagsByKey.containsValue(true), 5000));
            // Sets ignore order, since the three answers may arrive in any order.
            assertEquals(new HashSet<Object>(Arrays.asList("Tokyo", "London")), new HashSet<Object>(updated));
        } finally {
            // Unregistering in finally keeps this instance off the default bus for later tests,
            // even when an assertion fails.
            EventBus.getDefault().unregister(this);
        }
    }

    /** Stores a city the way AddCityActivity does: its row, and its coordinates under its name. */
    private static void addCity(String name, double latitude, double longitude) {
        CityNode node = new CityNode();
        node.setCityName(name);
        // The name doubles as the city code, and these tests use it as the key for CityPrefs and
        // FileCache.buildCacheKey.
        node.setCityCode(name);
        node.setType(CityNode.TYPE_MANUAL);
        WeatherDbOperate.getInstance().saveCity(node);
        // NaN marks a city with no coordinates: nothing is written, so requestWeather has to
        // geocode the name.
        if (!Double.isNaN(latitude)) {
            CityPrefs.getPrefs().setLatitude(name, latitude);
            CityPrefs.getPrefs().setLongitude(name, longitude);
        }
    }

    /** As KWeatherUpdateService.requestWeather: a new manager, its callback, requestWeather; waits for the end. */
    private static List<String> request(String city) throws Exception {
        List<String> calls = new ArrayList<>();
        // A new manager for each call, so callbacks from one request never land in another
        // request's list.
        WeatherRequestManager manager = new WeatherRequestManager();
        manager.setServiceCallback(new ServiceCallback() {
            @Override
            public void onSuccess() {
                calls.add("success");
            }

            @Override
            public void onError(int code) {
                calls.add("error " + code);
            }
        });
        manager.requestWeather(city);
        // Waits up to 15 s for success or "error 1"; on failure the message shows the city and the
        // calls seen so far.
        assertTrue(city + ": " + calls, Phone.runUntil(() -> calls.contains("success") || calls.contains("error 1"), 15000));
        // Runs 300 ms more so that calls arriving after the first end are in the returned list;
        // callers check its last entry.
        Phone.runUntil(null, 300);
        return calls;
    }
}
