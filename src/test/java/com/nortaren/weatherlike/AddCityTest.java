/*
 * Runs a full add-city flow on the app's activities. MainActivity shows the located city, a search
 * lists matches, and tapping one must save the city, add a pager page and show its weather.
 * Offline taps and taps on a city already saved must add nothing. Phone.runUntil waits take
 * timeouts in milliseconds.
 */
package com.nortaren.weatherlike;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nortaren.weatherlike.activites.AddCityActivity;
import com.nortaren.weatherlike.activites.MainActivity;
import com.nortaren.weatherlike.adapter.MainPageAdapt;
import com.nortaren.weatherlike.bean.CityNode;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.data.WeatherManager;
import com.nortaren.weatherlike.db.WeatherDbOperate;
import com.nortaren.weatherlike.view.ICityCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a city by a search in AddCityActivity, over the stand-in's Google geocoding. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class AddCityTest {
    /**
     * Serves as both the list text and the city code: the full matched text becomes the key
     * checked in the database and in CityPrefs.
     */
    private static final String TOKYO = "Tokyo, Tokyo, Japan";

    @Test
    public void searchListsMatchesAndTappingOneAddsItsPageWithWeather() throws Exception {
        Phone.serve();
        Phone.locate(51.5074, -0.1278, "London", "England", "GB");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The located city's code is "London", the name given to locate, and its weather has to
        // load before the add screen opens.
        assertTrue(Phone.runUntil(() -> WeatherManager.getInstance().getRealTime("London") != null, 30000));

        // Built separately from main; the page count checked later shows that main still learns
        // about the new city.
        AddCityActivity add = Robolectric.buildActivity(AddCityActivity.class).setup().get();
        TextView noMatch = add.findViewById(R.id.no_matched_city_tv);
        ListView results = add.findViewById(R.id.lv_search_city);
        // Typed while "N" (three places) is searched, "New York" is searched after it.
        type(add, "N");
        type(add, "New York");
        // Exactly one row starting with "New York" shows that the earlier "N" answer neither
        // replaced nor joined these results.
        assertTrue(Phone.runUntil(() -> results.getCount() == 1 && Phone.texts(results).get(0).startsWith("New York"), 15000));
        type(add, "Atlantis");
        assertTrue(Phone.runUntil(() -> noMatch.getVisibility() == View.VISIBLE, 15000));
        assertEquals("No matching city found", noMatch.getText().toString());
        // With no match both views flip: the message is shown and the list is hidden.
        assertEquals(View.GONE, results.getVisibility());

        type(add, "Tokyo");
        assertTrue(Phone.runUntil(() -> results.getVisibility() == View.VISIBLE, 15000));
        assertEquals(View.GONE, noMatch.getVisibility());
        assertEquals(1, results.getCount());
        assertEquals(TOKYO, Phone.texts(results).get(0));

        // Position 0 and id 0 select the first and only row.
        results.performItemClick(results.getChildAt(0), 0, 0);
        assertTrue(add.isFinishing());
        assertEquals(TOKYO + " added", toast());
        assertEquals(1, WeatherDbOperate.getInstance().countByCityCode(TOKYO));
        // A single manual node means the located London is not stored as TYPE_MANUAL.
        assertEquals(1, WeatherDbOperate.getInstance().countByType(CityNode.TYPE_MANUAL));
        assertEquals(35.6762, CityPrefs.getPrefs().getLatitude(TOKYO), 1e-9);
        assertEquals(139.6503, CityPrefs.getPrefs().getLongitude(TOKYO), 1e-9);
        assertEquals("JP", CityPrefs.getPrefs().getCountry(TOKYO));

        // The main screen gets Tokyo's page after the located city's, with Tokyo's weather on it.
        ViewPager pager = main.findViewById(R.id.main_view_page);
        MainPageAdapt pages = (MainPageAdapt) pager.getAdapter();
        // Page 0 is the located city and page 1 is Tokyo.
        assertEquals(2, pages.getCount());
        assertEquals(TOKYO, pages.getCityCode(1));
        assertTrue(Phone.runUntil(() -> WeatherManager.getInstance().getRealTime(TOKYO) != null, 30000));
        pager.setCurrentItem(1);
        // Not asserted and given no condition; it serves as a wait of up to a second after the
        // page change.
        Phone.runUntil(null, 1000);
        View page = null;
        // ViewPager children need not be in page order, so the page is found by its city, and the
        // last match wins.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (TOKYO.equals(((ICityCard) pager.getChildAt(i)).getCity())) {
                page = pager.getChildAt(i);
            }
        }
        // places.json: Tokyo now 24.3 degrees, partly cloudy, AQI 36.
        assertTrue(Phone.texts(page).containsAll(Arrays.asList("24", "AQI 36", TOKYO)));

        // Tapping a result with no network, or a city already added, adds nothing.
        AddCityActivity again = Robolectric.buildActivity(AddCityActivity.class).setup().get();
        ListView list = again.findViewById(R.id.lv_search_city);
        type(again, "Tokyo");
        // Waits on getChildCount rather than getCount, because performItemClick below needs the
        // row's view laid out.
        assertTrue(Phone.runUntil(() -> list.getChildCount() == 1, 15000));
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the connection can be restored after the offline tap.
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Tokyo is already saved, yet the offline tap gets the network message, so the network
        // check runs before the duplicate check.
        assertEquals("Network unavailable, please check your connection", toast());
        shadowOf(net).setActiveNetworkInfo(online);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(TOKYO + " is already in your list", toast());
        assertFalse(again.isFinishing());
        assertEquals(1, WeatherDbOperate.getInstance().countByCityCode(TOKYO));
        Phone.runUntil(null, 400);
        // Still two pages after a short wait, so no duplicate page appeared.
        assertEquals(2, pages.getCount());
    }

    /** Types into the search box as a user does: the text change starts the search. */
    private static void type(AddCityActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.search_city_edit_tv)).setText(text);
    }

    /**
     * Reads the latest toast's text through the app's toast_tv view, so each check must directly
     * follow the action it tests.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
    }
}
