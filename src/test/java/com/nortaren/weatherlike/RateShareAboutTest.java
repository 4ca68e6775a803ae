/*
 * Clicks the main screen's drawer entries and reads the intents that Robolectric records instead
 * of launching other apps. Each test starts from mainScreen, which calls Phone.serve and places
 * the phone in London before building MainActivity. Rating is checked twice: first with nothing
 * restricting which activity can start, then with only a registered browser able to take the link.
 * Sharing and About are each checked from the intent recorded after one click.
 */
package com.nortaren.weatherlike;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.net.Uri;
import android.widget.TextView;

import com.nortaren.weatherlike.activites.AboutActivity;
import com.nortaren.weatherlike.activites.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's "Rate us", "Share" and "About". */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class RateShareAboutTest {
    private static final String STORE = "details?id=com.nortaren.weatherlike";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void rateOpensTheStorePage() throws Exception {
        MainActivity main = mainScreen();
        // a store app takes market:// links
        main.findViewById(R.id.tv_five_start).performClick();
        // getNextStartedActivity removes the intent from Robolectric's list, so each click is
        // checked once. The final null then proves the second click started nothing more.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://" + STORE), store.getData());
        // Tested as a bit mask, because other flags may be set alongside NEW_TASK.
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // no store app: only a browser takes the link, so the web store page opens
        shadowOf(app).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        // Implicit startActivity intents only match filters in CATEGORY_DEFAULT, so without this
        // line the browser would not take the link either.
        web.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("browser", "browser.Browser"));
        // The fake browser is added only if absent, then given the https filter, so it is the sole
        // activity that resolves.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("browser", "browser.Browser"), web);
        main.findViewById(R.id.tv_five_start).performClick();
        store = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("https://play.google.com/store/apps/" + STORE), store.getData());
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void shareOpensATextChooserWithThePlayLink() throws Exception {
        mainScreen().findViewById(R.id.tv_share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Weatherlike", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The chooser wraps the real send intent in EXTRA_INTENT, so its type and text are read
        // from there.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://play.google.com/store/apps/" + STORE, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() throws Exception {
        mainScreen().findViewById(R.id.tv_about).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the start, so the recorded intent is used to build
        // AboutActivity here.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("Weatherlike", ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
        // Compared as exact strings, so any prefix or suffix added to the version text fails it.
        assertEquals("1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }

    /** The main screen with its drawer; the weather need not have come. */
    private static MainActivity mainScreen() throws Exception {
        // Nothing waits for weather here: the drawer's views exist as soon as setup() returns.
        Phone.serve();
        Phone.locate(51.5074, -0.1278, "London", "England", "GB");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}
