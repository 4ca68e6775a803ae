/*
 * Opens the main screen located in London, waits for its realtime weather, then sends connectivity
 * and Wi-Fi broadcasts and checks the status-bar network icon after each one. send first sets the
 * ConnectivityManager's active network and only then broadcasts, so anything that queries
 * ConnectivityManager sees the network the broadcast describes. It then idles the main looper so
 * the icon is updated before the assertion. network builds NetworkInfo values whose detailed state
 * matches their state.
 */
package com.nortaren.weatherlike;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.nortaren.weatherlike.activites.MainActivity;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.data.WeatherManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The status bar's network icon on a city page follows the connectivity broadcasts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class WifiViewTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void statusBarShowsWifiOrMobileDataIconAsTheNetworkChanges() throws Exception {
        Phone.serve();
        Phone.locate(51.5074, -0.1278, "London", "England", "GB");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for realtime data for the current city gives the city page time to be built
        // before the icon is looked up.
        assertTrue(Phone.runUntil(() -> WeatherManager.getInstance().getRealTime(CityPrefs.getPrefs().getCityCode()) != null, 30000));
        ImageView icon = activity.findViewById(R.id.status_bar_wifi);

        NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION), mobile);
        assertIcon(R.drawable.ico_data_data, icon);

        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        // The Wi-Fi broadcast carries its NetworkInfo as an extra and also makes it the active
        // network, so the extra and the manager agree.
        send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi), wifi);
        assertIcon(R.drawable.ico_wifi, icon);

        NetworkInfo wifiLost = network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifiLost), wifiLost);
        // When the active network is a disconnected Wi-Fi, the icon is hidden rather than switched
        // to the data icon.
        assertEquals(View.GONE, icon.getVisibility());

        // Wi-Fi turned off while mobile data is on: the data icon comes back
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED), mobile);
        assertIcon(R.drawable.ico_data_data, icon);
    }

    private static NetworkInfo network(int type, NetworkInfo.State state) {
        // Only CONNECTED maps to DetailedState.CONNECTED; every other state becomes DISCONNECTED.
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        // Subtype 0 and available true are fixed here; only the type and state differ between
        // calls.
        return ShadowNetworkInfo.newInstance(detailed, type, 0, true, state);
    }

    /** Makes active the network the broadcast tells of, and sends it. */
    private void send(Intent broadcast, NetworkInfo active) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(active);
        app.sendBroadcast(broadcast);
        // Idling the main looper runs the receivers, and anything they post, before the caller
        // checks the icon.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertIcon(int drawable, ImageView icon) {
        assertEquals(View.VISIBLE, icon.getVisibility());
        // The check compares the resource the drawable was created from, not the image content.
        assertEquals(drawable, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
