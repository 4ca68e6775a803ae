/*
 * Starts the app once outside a test suite: main runs Host through JUnit, and Host builds the
 * Android environment with Robolectric. Host reads a place from a JSON file or from coordinates
 * given on the command line. It then calls Phone.serve and Phone.locate, starts MainActivity and
 * waits up to 30 s for the real-time and daily forecasts. Afterwards it renders the window into a
 * PNG under target and prints every text the screen shows, so a run can be checked by eye.
 */
package com.nortaren.weatherlike;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nortaren.weatherlike.activites.MainActivity;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.data.WeatherManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.concurrent.Callable;

/**
 * Starts the app the way a phone does, with Robolectric as the host: the web-service stand-in on
 * a free port, the phone located at a place of the data file, core.App from the manifest, then
 * MainActivity until the located city's weather has arrived. Writes a screenshot and prints the
 * screen's texts. Run: mvn -q test-compile exec:exec -Dplace=London [-Ddata=file]
 * A place the file lacks may be given with its coordinates: -Dplace=Nowhere@10.5,20.25
 */
public class Start {

    /**
     * Runs Host through JUnit so its Robolectric runner is used. Each failure's trace is printed,
     * and the exit code is 0 only when the run passed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The qualifiers fix the screen size and density. Native graphics mode makes draw() paint real
     * pixels for the screenshot.
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = GeocoderShadow.class, qualifiers = "w411dp-h891dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host {
        @Test
        public void run() throws Exception {
            String data = System.getProperty("data", "stubs/webstub/places.json");
            // Split on '@': place[0] is the name, and place[1], when given, is "lat,lng".
            String[] place = System.getProperty("place", "London").split("@");
            JsonObject found = null;
            // Every entry is scanned, and the last one whose name matches case-insensitively wins.
            for (com.google.gson.JsonElement e : JsonParser.parseReader(new FileReader(data)).getAsJsonObject().getAsJsonArray("places")) {
                if (e.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(place[0])) {
                    found = e.getAsJsonObject();
                }
            }
            double lat;
            double lng;
            // Country and region stay ZZ and null for a place the file lacks.
            String country = "ZZ";
            String region = null;
            // Coordinates after '@' take precedence over the file's. A matching file entry still
            // supplies the country and region.
            if (place.length > 1) {
                lat = Double.parseDouble(place[1].split(",")[0]);
                lng = Double.parseDouble(place[1].split(",")[1]);
            } else if (found != null) {
                lat = found.get("lat").getAsDouble();
                lng = found.get("lng").getAsDouble();
            } else {
                throw new IllegalArgumentException(place[0] + " is not in " + data + ": give it as name@lat,lng");
            }
            if (found != null) {
                country = found.get("country").getAsString();
                region = found.has("region") ? found.get("region").getAsString() : null;
            }
            Phone.serve(data);
            Phone.locate(lat, lng, place[0], region, country);
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Waits for both the real-time and daily forecasts of the city code stored after
            // locating. arrived only decides the printed message; a miss does not stop the run.
            boolean arrived = Phone.runUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    String code = CityPrefs.getPrefs().getCityCode();
                    return WeatherManager.getInstance().getRealTime(code) != null && WeatherManager.getInstance().getDaily(code) != null;
                }
            }, 30000);
            // A further 2 s lets the screen lay out and draw the weather before the capture.
            Phone.runUntil(null, 2000);
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size from the qualifiers, and draw paints
            // the whole window into it.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/start-screen.png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println(arrived ? "weather arrived" : "no weather arrived within 30 s");
            // Phone.texts collects the texts under the root view, which are printed one per line.
            for (String text : Phone.texts(root)) {
                System.out.println("screen: " + text);
            }
            System.out.println("screenshot: " + file.getAbsolutePath());
        }
    }
}
