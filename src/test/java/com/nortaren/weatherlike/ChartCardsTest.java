/*
 * Opens MainActivity on a Hangzhou page served from a patched copy of places.json, then checks the
 * air, wind and humidity cards by drawing each chart into a bitmap. The drawing goes through a
 * Canvas subclass that records every text and icon rectangle. openHangzhou patches the data and
 * waits for real-time and daily weather, card scrolls the list to the wanted card, and shownChart
 * picks the pager page on screen. checkBarAndIcon then reads pixel colours, and checkTabs reads
 * labels before and after switching to the daily tab. Native graphics mode makes the pixels real,
 * which the colour checks need.
 */
package com.nortaren.weatherlike;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nortaren.weatherlike.activites.MainActivity;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.data.WeatherManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.view.LineChartView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The air quality, humidity and wind cards of a Hangzhou page (AQI only shows in CN), their
 * 24-hour and 5-day tabs, and the charts they draw. The data is stubs/webstub/places.json with
 * Hangzhou's live wind set to 0 (a calm reading), which the wind card's "now" point must survive.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartCardsTest {

    /**
     * Holds the patched places.json; JUnit deletes the folder after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void chartCardsDrawTheForecastByTheHourThenByTheDay() throws Exception {
        MainActivity activity = openHangzhou();
        // card idles one second after finding the card, so its first tab's delayed self-click has
        // happened before any chart is drawn.
        View air = card(activity, R.string.air_24hours_today);
        // AQI 58 now and under 100 all day: the level bar is light green down to 50, then green
        checkBarAndIcon(shownChart(air), asList(R.color.color_line_Char_green_low, R.color.color_line_Char_green),
                R.drawable.ico_others_current_lightgreen);
        // Hangzhou's hourly AQI at hours 5 and 11, then its daily AQI of days 1 to 4
        checkTabs(air, asList("40", "42"), asList("55", "62", "70", "74"));

        View wind = card(activity, R.string.wind_speed_24hours_title);
        // winds under 20 km/h: one band
        checkBarAndIcon(shownChart(wind), asList(R.color.color_line_wind_green_0_5), R.drawable.ico_others_current_green);
        // the live wind is 0: "now" takes the forecast's wind now (9.4 km/h), not its AQI now (58)
        List<String> texts = draw(shownChart(wind)).texts;
        // The three conditions together show the "now" point took 9.4, the forecast's current
        // wind, rather than the AQI value or the zeroed live reading.
        assertTrue(texts.toString(), texts.contains("9.4") && !texts.contains("58") && !texts.contains("0.0"));
        checkTabs(wind, asList("8.6", "10"), asList("10", "8.5", "7.2", "6.8"));

        View humidity = card(activity, R.string.humidity_24hours_title);
        checkTabs(humidity, asList("85%", "88%"), asList("80%", "72%", "65%", "63%"));
    }

    private void checkTabs(View card, List<String> hourly, List<String> daily) throws Exception {
        List<String> texts = draw(shownChart(card)).texts;
        // The hourly tab must show "Now" and clock labels for forecast hours 5 and 11 but not
        // "Today"; after the tab switch the reverse must hold.
        assertTrue(texts.toString(), texts.containsAll(asList("Now", hourLabel(5), hourLabel(11)))
                && texts.containsAll(hourly) && !texts.contains("Today"));
        TabLayout tabs = card.findViewById(R.id.community_tab_layout);
        // The click goes to the tab's custom view; idling one second lets the pager settle on the
        // daily page before shownChart looks for it.
        tabs.getTabAt(1).getCustomView().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        texts = draw(shownChart(card)).texts;
        assertTrue(texts.toString(), texts.contains("Today") && texts.containsAll(daily) && !texts.contains("Now"));
    }

    private void checkBarAndIcon(LineChartView chart, List<Integer> bandColors, int iconRes) {
        Drawn drawn = draw(chart);
        // The first drawn bitmap is taken as the "now" icon, and the bar is searched only in
        // columns left of its left edge, so the icon itself is never counted.
        Rect now = drawn.icons.get(0);
        List<Integer> colors = new ArrayList<Integer>();
        for (int res : bandColors) {
            colors.add(chart.getResources().getColor(res));
        }
        // the bar: the column left of the points with the most pixels in band colours
        int bar = 0;
        int most = 0;
        for (int x = 0; x < now.left; x++) {
            int count = 0;
            for (int y = 0; y < drawn.bitmap.getHeight(); y++) {
                // Exact ARGB equality with the packed colour ints, so antialiased pixels of any
                // other shade do not count.
                count += colors.contains(drawn.bitmap.getPixel(x, y)) ? 1 : 0;
            }
            if (count > most) {
                most = count;
                bar = x;
            }
        }
        assertTrue("bar of " + most + " px", most > drawn.bitmap.getHeight() / 2);
        List<Integer> down = new ArrayList<Integer>();
        for (int y = 0; y < drawn.bitmap.getHeight(); y++) {
            int pixel = drawn.bitmap.getPixel(bar, y);
            // Collapses runs: a band colour is noted only when it differs from the last noted one,
            // and other colours are skipped without breaking a run, so light green above green
            // gives [light green, green].
            if (colors.contains(pixel) && (down.isEmpty() || down.get(down.size() - 1) != pixel)) {
                down.add(pixel);
            }
        }
        // Order matters: the bands must appear top to bottom exactly as listed, and a band that
        // comes back after another would fail.
        assertEquals(colors, down);
        Bitmap icon = BitmapFactory.decodeResource(chart.getResources(), iconRes);
        // Only the centre pixel is compared, so the drawn icon and the resource need only agree
        // there.
        assertEquals(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2), drawn.bitmap.getPixel(now.centerX(), now.centerY()));
    }

    private MainActivity openHangzhou() throws Exception {
        // A relative path, read from the working directory the tests run in.
        JsonObject data = JsonParser.parseReader(new FileReader("stubs/webstub/places.json")).getAsJsonObject();
        for (JsonElement place : data.getAsJsonArray("places")) {
            if (place.getAsJsonObject().get("name").getAsString().equals("Hangzhou")) {
                // Only Hangzhou's live wind is zeroed; its forecast keeps its values, so the wind
                // card must fall back to the forecast's current wind.
                place.getAsJsonObject().getAsJsonObject("now").addProperty("windSpeed", 0);
            }
        }
        File places = tmp.newFile("places.json");
        Files.write(places.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // Served before the activity is built, so its first fetch already gets the patched data.
        Phone.serve(places.getPath());
        Phone.locate(30.2741, 120.1551, "Hangzhou", "Zhejiang", "CN");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to 30000 ms for both real-time and daily data for the selected city's code,
        // since the cards draw from WeatherManager.
        assertTrue(Phone.runUntil(() -> WeatherManager.getInstance().getRealTime(CityPrefs.getPrefs().getCityCode()) != null
                && WeatherManager.getInstance().getDaily(CityPrefs.getPrefs().getCityCode()) != null, 30000));
        return activity;
    }

    /** The card whose first tab has that title, scrolled into view and settled (its first tab clicks itself after 0.5 s). */
    private static View card(MainActivity activity, int title) {
        RecyclerView list = activity.findViewById(R.id.weather_recycler_View);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            // 100 ms of looper time lets the layout pass bind the scrolled-to holder, so
            // findViewHolderForAdapterPosition returns it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View card = list.findViewHolderForAdapterPosition(position).itemView;
            TabLayout tabs = card.findViewById(R.id.community_tab_layout);
            // Cards without a tab layout are skipped; a card matches when its first tab's text
            // equals the given string resource.
            if (tabs != null && ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.text)).getText().toString().equals(activity.getString(title))) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return card;
            }
        }
        throw new AssertionError("no card " + activity.getString(title));
    }

    /** The chart of the pager's current page. */
    private static LineChartView shownChart(View card) {
        ViewPager pager = card.findViewById(R.id.community_view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager keeps neighbour pages as children laid side by side; the current page
            // starts at currentItem times the pager width, e.g. item 1 of a 720 px pager at 720.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i).findViewById(R.id.line_chart);
            }
        }
        throw new AssertionError("no current page");
    }

    /** The label the 24-hour charts give the forecast's hour i (12-hour clock in en_US). */
    private static String hourLabel(int i) throws Exception {
        String datetime = WeatherManager.getInstance().getHourly(CityPrefs.getPrefs().getCityCode()).getAqi().get(i).getDatetime();
        // Parses the forecast's "yyyy-MM-dd HH:mm" time and formats it as e.g. "5 PM" for 17:00;
        // the hour comes from the AQI series, and the same labels are expected on all three cards.
        return new SimpleDateFormat("h a", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(datetime));
    }

    private static List<String> asList(String... items) {
        return Arrays.asList(items);
    }

    private static List<Integer> asList(Integer... items) {
        return Arrays.asList(items);
    }

    /** Draws the chart into a bitmap, noting the texts and the bitmaps (point icons) it draws. */
    private static Drawn draw(LineChartView chart) {
        final Drawn drawn = new Drawn();
        // Sized from the chart's current layout, so the chart must already be laid out;
        // createBitmap rejects a zero width or height.
        drawn.bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(drawn.bitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.texts.add(text);
                // Still drawn, so the bitmap's pixels are those of a normal draw.
                super.drawText(text, x, y, paint);
            }

            @Override
            public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
                drawn.texts.add(new String(text, index, count));
                super.drawText(text, index, count, x, y, paint);
            }

            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                // Copied so that a dst rectangle reused by the caller cannot change the recorded
                // one.
                drawn.icons.add(new Rect(dst));
                super.drawBitmap(bitmap, src, dst, paint);
            }
        });
        return drawn;
    }

    private static class Drawn {
        Bitmap bitmap;
        final List<String> texts = new ArrayList<String>();
        final List<Rect> icons = new ArrayList<Rect>();
    }
}
