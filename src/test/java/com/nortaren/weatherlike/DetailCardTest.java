/*
 * Serves the default data to a phone located in Hangzhou, waits for the daily forecast, then
 * scrolls MainActivity's card list to the first WeatherDetailCardView. It reads eight value and
 * description texts from that card, tying the forecast's raw indexes to what the card shows.
 */
package com.nortaren.weatherlike;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nortaren.weatherlike.activites.MainActivity;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.data.WeatherManager;
import com.nortaren.weatherlike.view.WeatherDetailCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The detail card of a city page: today's humidity, UV, car-wash and cold-risk indexes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class DetailCardTest {

    @Test
    public void detailCardShowsTodaysIndexesFromTheForecast() throws Exception {
        Phone.serve();
        Phone.locate(30.2741, 120.1551, "Hangzhou", "Zhejiang", "CN");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Up to 30000 ms for the selected city's daily forecast, which the detail card reads.
        assertTrue(Phone.runUntil(() -> WeatherManager.getInstance().getDaily(CityPrefs.getPrefs().getCityCode()) != null, 30000));

        RecyclerView list = activity.findViewById(R.id.weather_recycler_View);
        View card = null;
        // Stops at the first detail card found while scrolling.
        for (int position = 0; card == null && position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            // Idling lets the layout bind the holder at the scrolled-to position.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View item = list.findViewHolderForAdapterPosition(position).itemView;
            card = item instanceof WeatherDetailCardView ? item : null;
        }
        // Hangzhou today (stubs/webstub/places.json): humidity 0.86, UV 1, car wash 4, cold risk 2;
        // the car-wash index shows as its chance of rain (4 is 10%), not as 400%
        assertEquals(Arrays.asList("86%", "Humid", "10%", "Weak", "10%", "Not suitable", "30%", "Moderate"),
                texts(card, R.id.detail_humidity_value, R.id.detail_humidity_description,
                        R.id.detail_uv_value, R.id.detail_uv_description,
                        R.id.detail_car_wash_value, R.id.detail_car_wash_description,
                        R.id.detail_cold_risk_value, R.id.detail_cold_risk_description));
    }

    private static List<String> texts(View card, int... ids) {
        List<String> texts = new ArrayList<String>();
        for (int id : ids) {
            // Each id is cast to TextView, so every id passed must name a TextView inside the
            // card.
            texts.add(((TextView) card.findViewById(id)).getText().toString());
        }
        return texts;
    }
}
