/*
 * Edits the served places data so London's first hourly slot is rainy, opens the main screen
 * located in London, and waits until WeatherManager holds a daily forecast for it. It then expects
 * checkRainSoon to return false and, within ten seconds, a different daily forecast object and a
 * sticky ForecastUpdatedEvent. Last, it takes the forecast FileCache stored, sets minutely
 * precipitation from minute ten onward to 0.3, passes it back through updateForecast, and expects
 * checkRainSoon to return true.
 */
package com.nortaren.weatherlike;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.nortaren.weatherlike.activites.MainActivity;
import com.nortaren.weatherlike.bean.WeatherForecastBean;
import com.nortaren.weatherlike.data.FileCache;
import com.nortaren.weatherlike.data.WeatherManager;
import com.nortaren.weatherlike.event.ForecastUpdatedEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * WeatherManager's forecast refresh timer stores a new forecast for the current
 * city, asked for at its (lat, lon) (swapped, the stand-in knows no such place).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class TimerRefreshTest {

    @Test
    public void rainDueInTheHoursAheadStartsTheTimerThatStoresANewForecast() throws Exception {
        // The data file with London's current hour rainy, so the hourly check finds rain whatever the hour of the day.
        JsonObject data = JsonParser.parseReader(new FileReader("stubs/webstub/places.json")).getAsJsonObject();
        for (JsonElement place : data.getAsJsonArray("places")) {
            if (place.getAsJsonObject().get("name").getAsString().equals("London")) {
                JsonObject hourly = place.getAsJsonObject().getAsJsonObject("hourly");
                hourly.getAsJsonArray("skycon").set(0, new JsonPrimitive("RAIN"));
                hourly.getAsJsonArray("precipitation").set(0, new JsonPrimitive(1.5));
            }
        }
        // The edited JSON goes to a temporary file that is deleted when the JVM exits, so the
        // shared data file stays as it was for other tests.
        File file = File.createTempFile("places", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        Phone.serve(file.getPath());
        Phone.locate(51.5074, -0.1278, "London", "England", "GB");
        Robolectric.buildActivity(MainActivity.class).setup();
        WeatherManager weather = WeatherManager.getInstance();
        assertTrue(Phone.runUntil(() -> weather.getDaily("London") != null, 30000));
        // Another 1.5 s of running lets startup work settle before the baseline is taken, so a
        // later change in getDaily comes from the timer and not from startup.
        Phone.runUntil(null, 1500);
        WeatherForecastBean.ResultBean.DailyBean before = weather.getDaily("London");
        // The sticky event must be absent here, so the one found after the check can only come
        // from the store that follows it.
        assertNull(EventBus.getDefault().getStickyEvent(ForecastUpdatedEvent.class));

        // No rain in the next two hours by the minute, rain in the hours ahead: checkRainSoon says no
        // and starts the timer, whose first run fetches the current city's forecast at once.
        assertFalse(weather.checkRainSoon("London"));
        // This compares references: any newly stored DailyBean passes, even one with equal
        // content.
        assertTrue("timer stored a new forecast", Phone.runUntil(() -> weather.getDaily("London") != before, 10000));
        assertNotNull(EventBus.getDefault().getStickyEvent(ForecastUpdatedEvent.class));

        // A forecast stored later, with rain in ten minutes, is what the next check reads.
        WeatherForecastBean rainy = new FileCache<WeatherForecastBean>().loadObject(FileCache.buildCacheKey("London", "WeatherForecastBean"));
        List<Float> minutes = rainy.getResult().getMinutely().getPrecipitation_2h();
        // subList is a view, so fill writes 0.3 into the bean's own list at every index from 10
        // on; for a list of n entries that is n minus 10 values, and minutes 0 to 9 keep what was
        // loaded.
        Collections.fill(minutes.subList(10, minutes.size()), 0.3f);
        weather.updateForecast("London", "London", rainy);
        assertTrue(weather.checkRainSoon("London"));
    }
}
