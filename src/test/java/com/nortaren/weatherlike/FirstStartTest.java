/*
 * Drives the app's first start on a phone placed in Hangzhou and checks the screen it builds: one
 * city page, its texts and fonts, a screenshot, and the order and holder classes of its cards. Two
 * smaller tests build the parallax background and the cards' custom views directly, without
 * MainActivity. Phone supplies the local web service, the location fix and the running of started
 * services, and GeocoderShadow supplies the address. NATIVE graphics mode makes draw calls produce
 * real pixels, which the screenshot and text-baseline checks need.
 */
package com.nortaren.weatherlike;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortaren.weatherlike.activites.MainActivity;
import com.nortaren.weatherlike.adapter.WeatherCardAdapt;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.data.WeatherManager;
import com.nortaren.weatherlike.effect.CrossfadeImage;
import com.nortaren.weatherlike.effect.ParallaxOffset;
import com.nortaren.weatherlike.holder.CurrentSummaryHolder;
import com.nortaren.weatherlike.holder.DailyChartHolder;
import com.nortaren.weatherlike.holder.DetailCardHolder;
import com.nortaren.weatherlike.holder.HourlyChartHolder;
import com.nortaren.weatherlike.holder.SunTimesHolder;
import com.nortaren.weatherlike.holder.TodayTomorrowHolder;
import com.nortaren.weatherlike.holder.WeatherAirQualityCardHolder;
import com.nortaren.weatherlike.holder.WeatherHumidityCardHolder;
import com.nortaren.weatherlike.holder.WeatherRealTimeCardHolder;
import com.nortaren.weatherlike.holder.WeatherWeeklyCardHolder;
import com.nortaren.weatherlike.holder.WeatherWindSpeedCardHolder;
import com.nortaren.weatherlike.util.TimeFormatUtils;
import com.nortaren.weatherlike.view.CityMainLayout;
import com.nortaren.weatherlike.view.CurveView;
import com.nortaren.weatherlike.view.ExpandTextView;
import com.nortaren.weatherlike.view.HourPoint;
import com.nortaren.weatherlike.view.WeeklyWeatherPaintView;
import com.nortaren.weatherlike.view.WeeklyWindPaintView;
import com.nortaren.weatherlike.view.hourly.MultiWeatherView;
import com.nortaren.weatherlike.view.hourly.WeatherInfoPaintView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first start on a located phone, its screenshot and its card layouts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstStartTest {

    @Test
    public void firstStartShowsTheLocatedCityPageWithItsCards() throws Exception {
        // The web service has to be up before the activity starts, because the weather is fetched
        // from it during startup.
        Phone.serve();
        Phone.locate(30.2741, 120.1551, "Hangzhou", "Zhejiang", "CN");
        TimeZone phone = TimeZone.getDefault();
        // A zone five hours off GMT makes the phone's clock visibly different from GMT's, so the
        // next assertion can tell which zone the clock used.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before the city's zone is known, the clock shows the phone's time, not GMT's.
        assertNotEquals(TimeFormatUtils.formatNowInZone("GMT"), Phone.text(activity, R.id.tv_time));
        // The phone's zone is restored before waiting, so the rest of the test and later tests run
        // in the usual zone.
        TimeZone.setDefault(phone);
        // Polls for up to 30 s of wall time until both the realtime and the daily data for the
        // located city are stored.
        assertTrue("weather arrived", Phone.runUntil(() -> WeatherManager.getInstance().getRealTime("Hangzhou") != null
                && WeatherManager.getInstance().getDaily("Hangzhou") != null, 30000));
        // With no condition this always runs the full second, which lets the views lay out and
        // bind after the data arrives.
        Phone.runUntil(null, 1000);

        // One page, the located city's, titled with its name; the realtime card shows the data file's weather.
        ViewPager pager = activity.findViewById(R.id.main_view_page);
        assertEquals(1, pager.getAdapter().getCount());
        // The pager's only child is the located city's page, because the count was just checked to
        // be 1.
        CityMainLayout page = (CityMainLayout) pager.getChildAt(0);
        assertEquals("Hangzhou", CityPrefs.getPrefs().getCityCode());
        TextView title = page.findViewById(R.id.tv_local_city);
        // startsWith allows the title to carry more text after the city name.
        assertTrue(title.getText().toString(), title.getText().toString().startsWith("Hangzhou"));
        // The title and the clock, set while the cards are laid out, are drawn with a width.
        assertTrue(title.getWidth() > 0 && page.findViewById(R.id.tv_time).getWidth() > 0);
        TextView temperature = page.findViewById(R.id.weather_temperature);
        assertEquals("21", temperature.getText().toString()); // 21.4 °C
        assertEquals("Overcast", ((TextView) page.findViewById(R.id.real_time_sky_description)).getText().toString());
        // The temperature is drawn thin and the clock light, as their classes say.
        assertEquals(100, temperature.getTypeface().getWeight());
        assertEquals(300, ((TextView) page.findViewById(R.id.tv_time)).getTypeface().getWeight());

        // The card list, in WeatherCardAdapt's order of types.
        WeatherCardAdapt adapter = page.getAdapter();
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        // The list holds 11 entries, one of each type. The AQI card (type 8) is included because
        // the city's country is CN.
        assertEquals(Arrays.asList(1, 12, 5, 4, 6, 7, 8, 11, 10, 13, 9), types);

        // Screenshot: the realtime card's background placeholder fills the top, its white temperature is drawn.
        View root = activity.getWindow().getDecorView();
        // Draws the whole decor view into a bitmap as large as the window, so pixels can be
        // compared against the background artwork.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        Bitmap art = BitmapFactory.decodeResource(activity.getResources(), CityPrefs.getPrefs().getRealTimeBgImageId());
        // The reference colour is the artwork's centre pixel, so the placeholder has to show one
        // flat colour for the corner checks to pass.
        int background = art.getPixel(art.getWidth() / 2, art.getHeight() / 2);
        int[] at = new int[2];
        temperature.getLocationInWindow(at);
        // The hex string in the message shows the expected colour if the check fails. The pixel at
        // (2, 2) is the top-left corner of the window.
        assertEquals(Integer.toHexString(background), background, shot.getPixel(2, 2));
        // Same check at the left edge, level with the top of the temperature, so the background
        // reaches down behind the text.
        assertEquals(Integer.toHexString(background), background, shot.getPixel(2, at[1]));
        int white = 0;
        for (int x = at[0]; x < at[0] + temperature.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + temperature.getHeight(); y++) {
                int c = shot.getPixel(x, y);
                // A pixel counts as white only when all three channels are above 0xF0 (240), which
                // allows for anti-aliasing.
                white += Color.red(c) > 0xF0 && Color.green(c) > 0xF0 && Color.blue(c) > 0xF0 ? 1 : 0;
            }
        }
        // A threshold of 100 pixels inside the temperature's box separates drawn glyphs from stray
        // light pixels.
        assertTrue("white temperature pixels: " + white, white > 100);

        // Scrolling through the list binds every card type with its own layout (AQI too: the city is in CN).
        RecyclerView list = page.recyclerView;
        Map<Integer, Class<?>> bound = new TreeMap<>();
        // Scrolls 200 px at a time for up to 60 steps and stops early once every type has been
        // seen. Keys repeat as holders are recycled, and put overwrites them, so each type ends up
        // with the last class bound to it.
        for (int step = 0; step < 60 && bound.size() < types.size(); step++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
                // A child with zero height would mean its card layout was never measured with
                // content.
                assertTrue(holder.itemView.getHeight() > 0);
                bound.put(holder.getItemViewType(), holder.getClass());
            }
            list.scrollBy(0, 200);
        }
        Map<Integer, Class<?>> expected = new TreeMap<>();
        expected.put(1, WeatherRealTimeCardHolder.class);
        expected.put(4, HourlyChartHolder.class);
        expected.put(5, TodayTomorrowHolder.class);
        expected.put(6, WeatherWeeklyCardHolder.class);
        expected.put(7, DetailCardHolder.class);
        expected.put(8, WeatherAirQualityCardHolder.class);
        expected.put(9, DailyChartHolder.class);
        expected.put(10, WeatherHumidityCardHolder.class);
        expected.put(11, WeatherWindSpeedCardHolder.class);
        expected.put(12, CurrentSummaryHolder.class);
        expected.put(13, SunTimesHolder.class);
        // Map equality compares entries only, so any holder class that differs for a type fails
        // the test.
        assertEquals(expected, bound);
    }

    /** The realtime card's background follows the phone's tilt, after a pause too, and stops asking for it when let go. */
    @Test
    public void backgroundFollowsTheTiltAfterAPauseAndLetsTheGyroscopeGo() {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric's SensorManager has no sensors by default, so a gyroscope is added for
        // ParallaxOffset to register with.
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensors).addSensor(gyroscope);
        ImageView front = new ImageView(app);
        ParallaxOffset parallax = new ParallaxOffset(app, front);
        // Resume, pause and resume again, so the event below only moves the view if listening
        // starts again after a pause.
        parallax.resume();
        parallax.pause();
        parallax.resume();
        // One gyroscope event with a rate of 5 on the y axis and 0 on the others.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[]{0, 5, 0}).build());
        // A delta of 0 requires the exact value −90, so the first event has to move X from −99 by
        // 9.
        assertEquals(-99 + 9, front.getX(), 0); // 99 px * 5 * 0.02
        // Pausing here leaves only CrossfadeImage's own listeners, if any, to be counted after
        // release.
        parallax.pause();

        // A second background for the back view, then let go: nothing listens to the gyroscope.
        CrossfadeImage background = new CrossfadeImage(app, front).setFrontImage(R.drawable.clear_bg);
        ImageView back = new ImageView(app);
        // The same back view is given a second image, so release has to handle a background that
        // has been replaced.
        background.setBackImage(back, R.drawable.overcast_bg).setBackImage(back, R.drawable.fog_bg);
        background.release();
        // Zero listeners after release shows that nothing is left registered with the sensor
        // manager.
        assertEquals(0, shadowOf(sensors).getListeners().size());
    }

    /** The cards' own views, drawn before their data and given it after their first layout. */
    @Test
    public void cardViewsDrawBeforeTheirDataAndTakeItAfterTheirLayout() {
        // A plain Activity gives the views a themed Context and a window to lay out in, without
        // the app's startup.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // The 15-day rows drawn before their data, then with no days
        WeeklyWeatherPaintView days = new WeeklyWeatherPaintView(activity);
        WeeklyWindPaintView winds = new WeeklyWindPaintView(activity);
        // Drawing before setData must not throw, so the views need to handle data that has not
        // arrived yet.
        days.draw(canvas);
        winds.draw(canvas);
        // Empty arrays are the zero-day case, and the draws after them must also complete.
        days.setData(new String[0], new String[0], new String[0]);
        winds.setData(new String[0], new String[0]);
        days.draw(canvas);
        winds.draw(canvas);

        // The minutes strip, laid out before its data, widens to its 120 columns when the data comes.
        MultiWeatherView strip = (MultiWeatherView) View.inflate(activity, R.layout.weather_card_minutes_layout, null);
        activity.setContentView(strip);
        // Idling the main looper runs the first layout, before any data, so the next step tests
        // the re-layout.
        shadowOf(Looper.getMainLooper()).idle();
        // The 120 elements are all null. Only the array's length matters for the width checked
        // below.
        strip.setDataCompact(new HourPoint[120], true);
        // A second idle lets the re-layout triggered by the data run before the width is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(120 * WeatherInfoPaintView.COLUMN_WIDTH, strip.scrollView.getChildAt(0).getWidth());

        // The 15-day curve given its temperatures without animation, then laid out, is not flat.
        CurveView curve = new CurveView(activity);
        int[] highs = new int[15];
        for (int i = 0; i < 15; i++) {
            // The highs cycle through 20, 21, 22, so the first two values differ by one degree.
            highs[i] = 20 + i % 3;
        }
        curve.setTemperature(highs, highs, false);
        // The curve is never attached to a window, so it is laid out by hand at 1500 × 470 to give
        // it a size to draw in.
        curve.layout(0, 0, 1500, 470);
        final List<Float> baselines = new ArrayList<>();
        // The anonymous Canvas records the baseline y of each drawText call with a char array.
        // Draws through other overloads are not recorded.
        curve.draw(new Canvas(Bitmap.createBitmap(1500, 470, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
                baselines.add(y);
            }
        });
        // The first two labels belong to 20 and 21 degrees, so equal baselines would mean a flat
        // curve.
        assertNotEquals(baselines.get(0), baselines.get(1));

        // The summary built in code folds back to its 3 lines on the second tap.
        ExpandTextView summary = new ExpandTextView(activity);
        // The first tap expands the text and the second folds it again.
        summary.performClick();
        summary.performClick();
        assertEquals(3, summary.getContentText().getMaxLines());
    }
}
