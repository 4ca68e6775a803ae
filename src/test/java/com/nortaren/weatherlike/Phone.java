/*
 * Stands in for the device around Robolectric tests: it starts one local HTTP server per JVM,
 * fakes a GPS fix and its address, sets the SIM operator, and reads text from views. Robolectric
 * only records started services, so runServices creates them and calls onStartCommand. runUntil
 * interleaves that with main-looper time until a condition holds. Tests call serve first, because
 * it resets the map of services.
 */
package com.nortaren.weatherlike;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import webstub.WebServiceStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part under Robolectric: the local web-service stand-in (pointed at through the
 * weatherlike.server setting), a location fix with its address, and the system's running of the
 * services that the app starts. Use with @Config(shadows = GeocoderShadow.class).
 */
public final class Phone {
    /**
     * Shared by every test in the JVM and never stopped.
     */
    private static HttpServer server;
    /**
     * Keyed by the service's class name. A service is kept until it stops itself or serve clears
     * the map.
     */
    private static final Map<String, Service> services = new HashMap<String, Service>();

    private Phone() {
    }

    /** Starts the stand-in server once per JVM from the given places file. */
    public static synchronized void serve(String dataFile) throws IOException {
        if (server == null) {
            // Port 0 lets the system pick a free port, which is then published through the
            // weatherlike.server property.
            server = WebServiceStub.start(dataFile, 0);
            System.setProperty("weatherlike.server", "http://127.0.0.1:" + server.getAddress().getPort());
        }
        // Clears the map even when the server is reused, so one test never sees services created
        // by an earlier one.
        services.clear();
    }

    public static void serve() throws IOException {
        serve("stubs/webstub/places.json");
    }

    /** Gives the phone a GPS fix and the address the Geocoder names for it. */
    public static void locate(double latitude, double longitude, String city, String region, String countryCode) {
        Application app = RuntimeEnvironment.getApplication();
        // Without these permissions the app would not read the location set below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // A current timestamp keeps the fix from being treated as old.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.US);
        address.setLocality(city);
        address.setAdminArea(region);
        address.setCountryCode(countryCode);
        // The country name comes from the locale data, for example "JP" gives "Japan".
        address.setCountryName(new Locale("", countryCode).getDisplayCountry(Locale.US));
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        // Clearing first leaves exactly one address for the geocoder to return.
        GeocoderShadow.addresses.clear();
        GeocoderShadow.addresses.add(address);
    }

    /** Creates (once) and runs each service the app has started since the last call. */
    public static void runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        // The loop keeps draining the queue, so a service started during another's onStartCommand
        // runs in the same call.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            String name = next.getComponent().getClassName();
            Service service = services.get(name);
            // A service that stopped itself is built again through create, as the system would do
            // for a new start.
            if (service == null || shadowOf(service).isStoppedBySelf()) {
                @SuppressWarnings("unchecked")
                Class<Service> cls = (Class<Service>) Class.forName(name);
                service = Robolectric.buildService(cls, next).create().get();
                services.put(name, service);
            }
            // Flags 0 and start id 1 are passed on every start, so the ids never increase.
            service.onStartCommand(next, 0, 1);
        }
    }

    /** The running service of that class, or null. */
    public static Service service(Class<? extends Service> cls) {
        return services.get(cls.getName());
    }

    /** Runs the main looper and the started services until done returns true, or for at most ms. */
    public static boolean runUntil(Callable<Boolean> done, long ms) throws Exception {
        // The deadline is wall-clock time. Each pass also advances the looper's clock 200 ms and
        // sleeps 50 ms, so delayed main-thread work runs up to four times faster than real time
        // while background threads get real time.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            runServices();
            // With done null the loop runs until the time is up and returns false.
            if (done != null && done.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Gives the phone a SIM of that operator (MCC and MNC, such as "310260"). */
    public static void sim(String operator) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(operator);
    }

    /** The text of the activity's TextView with that id, or "" when it has none. */
    public static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returns "" rather than null, so callers can compare or call startsWith directly.
        return view == null ? "" : view.getText().toString();
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Views that are INVISIBLE or GONE are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so the list holds only visible, non-empty strings in
        // depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
