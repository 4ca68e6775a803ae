/*
 * Tests pull-to-refresh on the main screen's city pages against the five-minute throttle kept in
 * CityPrefs per city code. The test waits for London's first forecast, then moves the stored
 * refresh time back to make a pull count. It reads which service the pull started through
 * Robolectric's record of started services. A second city is added through AddCityActivity's
 * search to check that a named city goes to KWeatherUpdateService. Lastly, the same page is
 * switched to London to check that the pull follows the page's current city. pull() fakes the drag
 * and calls the refresh listener itself.
 */
package com.nortaren.weatherlike;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.nortaren.weatherlike.activites.AddCityActivity;
import com.nortaren.weatherlike.activites.MainActivity;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.data.WeatherManager;
import com.nortaren.weatherlike.service.KLocationService;
import com.nortaren.weatherlike.service.KWeatherUpdateService;
import com.nortaren.weatherlike.view.CityMainLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pull to refresh on a city page, and its five-minute throttle. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class RefreshTest {
    /**
     * 300 000 ms. Refresh times are set back by this plus 1 s, so they lie clearly past the
     * throttle.
     */
    private static final long FIVE_MINUTES = 5 * 60 * 1000L;

    @Test
    public void pullFetchesTheCitysWeatherAgainOnlyAfterFiveMinutes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CityPrefs prefs = CityPrefs.getPrefs();
        Phone.serve();
        Phone.locate(51.5074, -0.1278, "London", "England", "GB");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The located city's code is London here, so its daily forecast marks the first fetch as
        // done.
        assertTrue(Phone.runUntil(() -> WeatherManager.getInstance().getDaily("London") != null, 30000));
        ViewPager pager = main.findViewById(R.id.main_view_page);
        // At this point the pager holds one page, the located London city.
        CityMainLayout london = (CityMainLayout) pager.getChildAt(0);

        // A pull within five minutes of the last refresh asks for nothing; the spinner goes after 1.5 s.
        long londonTime = prefs.getLastRefreshTime("London");
        SwipeRefreshLayout spinner = pull(london);
        // peek leaves any recorded service in place; null means the throttled pull started no
        // service at all.
        assertNull(shadowOf(app).peekNextStartedService());
        assertTrue(Phone.runUntil(() -> !spinner.isRefreshing(), 3000));
        assertEquals(londonTime, prefs.getLastRefreshTime("London"));

        // Over five minutes later (the stored refresh time set back), the located city locates again and fetches.
        prefs.setLastRefreshTime("London", londonTime - FIVE_MINUTES - 1000);
        pull(london);
        // The located city refreshes by locating again through KLocationService, not by a fetch by
        // name.
        assertEquals(KLocationService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        // A refresh time later than the old one means the new fetch has completed and been stored.
        assertTrue("London fetched again", Phone.runUntil(() -> prefs.getLastRefreshTime("London") > londonTime, 15000));
        assertTrue(Phone.runUntil(() -> !spinner.isRefreshing(), 5000));

        // Another city's page (added by a search in AddCityActivity) goes to KWeatherUpdateService for that city.
        AddCityActivity add = Robolectric.buildActivity(AddCityActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.search_city_edit_tv)).setText("Tokyo");
        ListView found = add.findViewById(R.id.lv_search_city);
        // Search results fill in asynchronously; the wait ends at the first hit.
        assertTrue(Phone.runUntil(() -> found.getAdapter().getCount() > 0, 10000));
        // The click passes a real row view and position 0, the way ListView reports a pick to its
        // listener.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        // A second page means the picked city was added next to London.
        assertTrue(Phone.runUntil(() -> pager.getChildCount() == 2, 10000));
        pager.setCurrentItem(1, false);
        CityMainLayout tokyo = (CityMainLayout) pager.getChildAt(0); // the pages are built anew once a city is added
        // The child order need not follow the page order, so the page is chosen by its city code
        // instead.
        if (tokyo.cityCode.equals("London")) {
            tokyo = (CityMainLayout) pager.getChildAt(1);
        }
        String code = tokyo.cityCode;
        // Only the prefix is checked, because the code may carry more after the name. The code
        // itself is the failure message.
        assertTrue(code, code.startsWith("Tokyo"));
        // Waits for Tokyo's first fetch to store a time, which the throttle then measures from.
        assertTrue(Phone.runUntil(() -> prefs.getLastRefreshTime(code) > 0, 10000));
        long tokyoTime = prefs.getLastRefreshTime(code);
        prefs.setLastRefreshTime(code, tokyoTime - FIVE_MINUTES - 1000);
        SwipeRefreshLayout tokyoSpinner = pull(tokyo);
        Intent update = shadowOf(app).peekNextStartedService();
        assertEquals(KWeatherUpdateService.class.getName(), update.getComponent().getClassName());
        // The city travels to the service in the city_name extra, holding the page's code.
        assertEquals(code, update.getStringExtra("city_name"));
        assertTrue("Tokyo fetched again", Phone.runUntil(() -> prefs.getLastRefreshTime(code) > tokyoTime, 15000));
        assertTrue(Phone.runUntil(() -> !tokyoSpinner.isRefreshing(), 5000));

        // Switched to another city (the located one), the page's pull refreshes that city, not Tokyo.
        tokyo.changeCity("London");
        // Set from the clock rather than from the stored time, so London is past the throttle
        // whatever its last refresh was.
        prefs.setLastRefreshTime("London", System.currentTimeMillis() - FIVE_MINUTES - 1000);
        pull(tokyo);
        assertEquals(KLocationService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
    }

    /**
     * Drags the page's MySwipeRefreshLayout down past its trigger, as a finger does. The real view
     * then calls its OnRefreshListener when the spinner's move-in animation ends (View.onAnimationEnd
     * of its circle), which Robolectric's animation runner does not call, so the listener is called here.
     */
    private static SwipeRefreshLayout pull(CityMainLayout page) throws Exception {
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipe);
        // Touches land in the middle of the view's width. Every event shares the down time, so
        // they form one gesture.
        float x = swipe.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 20, 0));
        // Moves from y 20 to 420 in 30 px steps (30, 60 … 420), far enough down for this view to
        // start refreshing, as the assert below confirms.
        for (int y = 30; y <= 420; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 420, 0));
        assertTrue("the pull started the spinner", swipe.isRefreshing());
        // Reads SwipeRefreshLayout's private mListener field by reflection to reach the listener
        // the page set.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return swipe;
    }
}
