/*
 * Drives MainActivity with London as the located city and Hangzhou and Tokyo added by searching in
 * AddCityActivity. In one ordered sequence it checks the page adapter, each page's card holders,
 * the drawer list, jumping to a city, deleting in edit mode, the location switch, the drawer
 * ListView's row types and event-bus registration after destroy. Helpers read pages by the code
 * each CityMainLayout reports and rows by their texts. click runs the drawer's scroll frames so
 * the drawer's open and closed states settle before each assert.
 */
package com.nortaren.weatherlike;

import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.nortaren.weatherlike.activites.AddCityActivity;
import com.nortaren.weatherlike.activites.MainActivity;
import com.nortaren.weatherlike.adapter.MainPageAdapt;
import com.nortaren.weatherlike.bean.CityNode;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.data.WeatherManager;
import com.nortaren.weatherlike.db.WeatherDbOperate;
import com.nortaren.weatherlike.view.CityMainLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The drawer, over the pages of the located city and two cities added by search, with their
 * pages and card lists and the drawer's row types. One method, as the city registry
 * (DataRegistry) and the prefs are static and would carry over between methods.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class DrawerTest {
    private static final String HANGZHOU = "Hangzhou, Zhejiang, China";
    private static final String TOKYO = "Tokyo, Tokyo, Japan";

    @Test
    public void drawerListsJumpsDeletesAndSwitchesTheLocatedCity() throws Exception {
        Phone.serve();
        Phone.locate(51.5074, -0.1278, "London", "England", "GB");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        // The located city's code is the plain "London", while cities added by search use their
        // full names as codes (HANGZHOU, TOKYO).
        assertTrue(Phone.runUntil(() -> WeatherManager.getInstance().getRealTime("London") != null, 30000));
        addCity("Hangzhou");
        addCity("Tokyo");
        ViewPager pager = main.findViewById(R.id.main_view_page);
        // Three pages exist, but only pages built as children count here; two children means the
        // pager has built its pages around the current one.
        assertTrue(Phone.runUntil(() -> pager.getChildCount() == 2, 5000));

        // One page per city, the located one first; each page lists its cards in type order
        // (air quality only for a city in China).
        assertEquals(Arrays.asList("London", HANGZHOU, TOKYO), pages(pager));
        // The empty name at index 6 is the holder for the air-quality slot outside China;
        // getSimpleName returns "" for an anonymous class.
        List<String> cards = new ArrayList<>(Arrays.asList("WeatherRealTimeCardHolder", "CurrentSummaryHolder",
                "TodayTomorrowHolder", "HourlyChartHolder", "WeatherWeeklyCardHolder", "DetailCardHolder", "",
                "WeatherWindSpeedCardHolder", "WeatherHumidityCardHolder", "SunTimesHolder", "DailyChartHolder"));
        assertEquals(cards, cards(pager, "London"));
        // Hangzhou is in China, so only slot 6 differs and holds the air-quality card.
        cards.set(6, "WeatherAirQualityCardHolder");
        assertEquals(cards, cards(pager, HANGZHOU));

        // The drawer (opened from the page's menu icon) lists the added cities; a tap jumps to one.
        click(page(pager, "London").findViewById(R.id.iv_drawer_home));
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        RecyclerView list = main.findViewById(R.id.city_recycle_view);
        assertEquals(Arrays.asList(HANGZHOU, TOKYO), Phone.texts(list));
        click(row(list, TOKYO).findViewById(R.id.item_city_name));
        // Tokyo's page is index 2, so tapping its row jumps there and closes the drawer.
        assertEquals(2, pager.getCurrentItem());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // Edit mode: a city's delete button removes it from the list, the store and the pages.
        TextView edit = main.findViewById(R.id.drawer_edit);
        click(edit);
        assertEquals("Done", edit.getText().toString());
        // Edit mode shows each row's close button; this one is in Tokyo's row.
        click(row(list, TOKYO).findViewById(R.id.close_btn));
        assertEquals("City deleted", toast());
        assertEquals(Arrays.asList(HANGZHOU), Phone.texts(list));
        // The store is checked by Tokyo's full code.
        assertEquals(0, WeatherDbOperate.getInstance().countByCityCode(TOKYO));
        assertEquals(Arrays.asList("London", HANGZHOU), pages(pager));

        // The location switch takes the located city off, and after locating puts it back first.
        Switch location = main.findViewById(R.id.location_switch);
        assertTrue(location.isChecked());
        // Turning location off removes the TYPE_AUTO row from the store and London's page from the
        // pager.
        click(location);
        assertFalse(CityPrefs.getPrefs().isAutoLocation());
        assertEquals(0, WeatherDbOperate.getInstance().countByType(CityNode.TYPE_AUTO));
        assertEquals(Arrays.asList(HANGZHOU), pages(pager));
        click(location);
        assertTrue(CityPrefs.getPrefs().isAutoLocation());
        // London returns at index 0 at once; its weather is fetched again, hence the wait for
        // "Overcast".
        assertEquals(Arrays.asList("London", HANGZHOU), pages(pager));
        // places.json: London now 14 degrees, overcast.
        assertTrue(Phone.runUntil(() -> pager.getChildCount() == 2 && Phone.texts(page(pager, "London")).contains("Overcast"), 10000));
        assertTrue(Phone.texts(page(pager, "London")).contains("14"));

        // With the located city alone, the switch stays on.
        click(row(list, HANGZHOU).findViewById(R.id.close_btn));
        assertEquals(Arrays.asList("London"), pages(pager));
        // With Hangzhou gone London is the only city, so the switch refuses to turn off and shows
        // a toast.
        click(location);
        assertTrue(location.isChecked());
        assertTrue(CityPrefs.getPrefs().isAutoLocation());
        assertEquals("Keep at least one city", toast());
        assertEquals(Arrays.asList("London"), pages(pager));

        // The drawer's ListView recycles its rows (head, tail) on a new layout: their view types
        // must lie within 0..getViewTypeCount()-1.
        ListView rows = main.findViewById(R.id.left_drawer);
        ((BaseAdapter) rows.getAdapter()).notifyDataSetChanged();
        // Exact 600x1200 specs force a layout pass that builds and recycles the head and tail
        // rows.
        rows.measure(makeMeasureSpec(600, EXACTLY), makeMeasureSpec(1200, EXACTLY));
        rows.layout(0, 0, 600, 1200);
        assertEquals(2, rows.getChildCount());

        // Once the screen is gone, the bus keeps none of its drawer rows.
        View tail = rows.getChildAt(1);
        // Destroying the screen must unregister the tail row from the default EventBus.
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(tail));
    }

    /** Adds a city as a user does: a search in AddCityActivity and a tap on its one result. */
    private static void addCity(String search) throws Exception {
        AddCityActivity add = Robolectric.buildActivity(AddCityActivity.class).setup().get();
        ListView results = add.findViewById(R.id.lv_search_city);
        ((EditText) add.findViewById(R.id.search_city_edit_tv)).setText(search);
        // Waits up to 15000 ms for the search to show exactly one result.
        assertTrue(Phone.runUntil(() -> results.getChildCount() == 1, 15000));
        results.performItemClick(results.getChildAt(0), 0, 0);
        Phone.runUntil(null, 400);
    }

    /** Clicks, then runs the looper with the frames that move the drawer (its computeScroll). */
    private static void click(View view) throws Exception {
        assertTrue(view.performClick());
        DrawerLayout drawer = view.getRootView().findViewById(R.id.drawer_layout);
        Phone.runUntil(() -> {
            // Always false, so the condition never ends the wait early; it only calls
            // computeScroll each time it is checked, for 500 ms.
            drawer.computeScroll();
            return false;
        }, 500);
    }

    private static List<String> pages(ViewPager pager) {
        MainPageAdapt pages = (MainPageAdapt) pager.getAdapter();
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < pages.getCount(); i++) {
            // Codes come from the adapter, so pages not yet built as pager children are included.
            codes.add(pages.getCityCode(i));
        }
        return codes;
    }

    private static CityMainLayout page(ViewPager pager, String city) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Only built children are searched, so a city whose page is not a current child fails
            // here.
            if (city.equals(((CityMainLayout) pager.getChildAt(i)).getCity())) {
                return (CityMainLayout) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page for " + city);
    }

    /** The card holders of a city's page, by position, with its list laid out tall enough for all. */
    private static List<String> cards(ViewPager pager, String city) {
        RecyclerView cards = page(pager, city).recyclerView;
        // 40000 px tall so every holder is laid out at once; holders for rows off screen would be
        // null.
        cards.measure(makeMeasureSpec(720, EXACTLY), makeMeasureSpec(40000, EXACTLY));
        cards.layout(0, 0, 720, 40000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            names.add(cards.findViewHolderForAdapterPosition(i).getClass().getSimpleName());
        }
        return names;
    }

    private static View row(RecyclerView list, String city) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row matches when any of its texts equals the city name.
            if (Phone.texts(list.getChildAt(i)).contains(city)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + city);
    }

    private static String toast() {
        // Reads the text view in the custom layout of the latest toast only.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
    }
}
