package com.nortaren.weatherlike;

import android.telephony.TelephonyManager;

import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.util.WeatherUnits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's first run takes the temperature unit from the SIM's country and stores its MCC. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FirstRunUnitTest.UsSim.class)
public class FirstRunUnitTest {

    @Test
    public void firstRunWithAUsSimShowsFahrenheit() throws Exception {
        // The first run's task runs in the background as the app starts.
        assertTrue(Phone.runUntil(() -> CityPrefs.getPrefs().getMcc() == 310, 5000));
        assertTrue(CityPrefs.getPrefs().isFahrenheit());
        assertEquals("68°", WeatherUnits.formatTemperature(20f, false));
    }

    /** A phone with a US SIM from power-on: the app reads it before any test code runs. */
    @Implements(TelephonyManager.class)
    public static class UsSim extends ShadowTelephonyManager {
        @Implementation
        protected String getSimOperator() {
            return "310260";
        }
    }
}
