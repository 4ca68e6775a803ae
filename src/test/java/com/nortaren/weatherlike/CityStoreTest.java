/*
 * Runs WeatherDbOperate's save, count, load and delete calls in one sequence, each step depending
 * on the rows left by the one before. Cities are keyed by code, so saving a stored code replaces
 * that row's fields. loadCities returns stored rows in the order first saved, or a single unstored
 * placeholder when the table is empty. The city helper builds the nodes and sets the country from
 * the code.
 */
package com.nortaren.weatherlike;

import com.nortaren.weatherlike.bean.CityNode;
import com.nortaren.weatherlike.db.WeatherDbOperate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The city store: WeatherDbOperate over the LitePal stand-in, as the app's App sets it up. */
@RunWith(RobolectricTestRunner.class)
public class CityStoreTest {

    @Test
    public void savesUpdatesCountsLoadsAndDeletesCitiesByCode() {
        WeatherDbOperate db = WeatherDbOperate.getInstance();

        // An empty table loads as the one unsaved placeholder city.
        List<CityNode> cities = db.loadCities();
        assertEquals(1, cities.size());
        // The placeholder is not stored: countByType(TYPE_AUTO) stays 0 although it carries the
        // auto type.
        assertEquals("WeatherClear", cities.get(0).getCityCode());
        assertEquals(CityNode.TYPE_AUTO, cities.get(0).getType());
        assertEquals(0, db.countByType(CityNode.TYPE_AUTO));

        // A code with a quote in it is a plain value, not part of the query.
        assertTrue(db.saveCity(city(CityNode.TYPE_AUTO, "Tokyo", "Tokyo, Japan", 35.6895, 139.6917)));
        // The apostrophe in "Xi'an" would end a quoted SQL literal if pasted into query text; a
        // count of 1 shows it is matched as a value.
        assertTrue(db.saveCity(city(CityNode.TYPE_MANUAL, "Xi'an", "Xi'an, Shaanxi", 34.3416, 108.9398)));
        assertEquals(1, db.countByCityCode("Xi'an"));

        // Saving a stored code again updates that row by its code instead of adding one.
        assertTrue(db.saveCity(city(CityNode.TYPE_MANUAL, "Xi'an", "Xi'an, China", 34.25, 108.95)));
        assertEquals(1, db.countByCityCode("Xi'an"));
        assertEquals(1, db.countByType(CityNode.TYPE_AUTO));
        assertEquals(1, db.countByType(CityNode.TYPE_MANUAL));

        cities = db.loadCities();
        assertEquals(2, cities.size());
        assertEquals("Tokyo", cities.get(0).getCityCode());
        assertEquals(139.6917, cities.get(0).getLongitude(), 0);
        CityNode xian = cities.get(1);
        assertEquals("Xi'an, China", xian.getCityName());
        assertEquals(CityNode.TYPE_MANUAL, xian.getType());
        assertEquals(34.25, xian.getLatitude(), 0);
        assertEquals(108.95, xian.getLongitude(), 0);
        assertEquals("CN", xian.getCountry());

        // Deleting by code removes only that city, and says whether anything was removed.
        assertTrue(db.deleteByCityCode("Xi'an"));
        // The second delete finds nothing and returns false.
        assertFalse(db.deleteByCityCode("Xi'an"));
        assertEquals(0, db.countByCityCode("Xi'an"));
        cities = db.loadCities();
        assertEquals(1, cities.size());
        assertEquals("Tokyo", cities.get(0).getCityCode());

        assertTrue(db.deleteByCityCode("Tokyo"));
        // Once the last city is gone, loadCities returns the placeholder again.
        assertEquals("WeatherClear", db.loadCities().get(0).getCityCode());
    }

    private static CityNode city(int type, String code, String name, double lat, double lng) {
        CityNode node = new CityNode();
        node.setType(type);
        node.setCityCode(code);
        node.setCityName(name);
        node.setLatitude(lat);
        node.setLongitude(lng);
        // Only Tokyo gets "JP"; the "CN" checked for Xi'an comes from here.
        node.setCountry(code.equals("Tokyo") ? "JP" : "CN");
        return node;
    }
}
