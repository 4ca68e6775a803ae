/*
 * Simulates app launches by destroying and rebuilding MainActivity, and follows the launch count
 * kept in CityPrefs. The count starts again at 1 when the stored version differs from the app's.
 * The feedback dialog must appear on the launch after the count reaches 3, lead through the rate
 * dialog to the store intent, and not appear on a later launch.
 */
package com.nortaren.weatherlike;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.nortaren.weatherlike.activites.MainActivity;
import com.nortaren.weatherlike.data.CityPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feedback dialog after the third counted launch, once. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class FeedbackDialogTest {
    /**
     * The activity from the previous launch, torn down by the next one.
     */
    private ActivityController<MainActivity> running;

    @Test
    public void feedbackDialogShowsOnceAfterTheThirdCountedLaunch() throws Exception {
        Phone.serve();
        launch();
        launch();
        assertEquals(2, CityPrefs.getPrefs().getStartTimes());
        // an update from another version starts the count again
        CityPrefs.getPrefs().setVersion("0.9");
        launch();
        assertEquals("1.0", CityPrefs.getPrefs().getVersion());
        assertEquals(1, CityPrefs.getPrefs().getStartTimes());
        launch();
        launch();
        assertEquals(3, CityPrefs.getPrefs().getStartTimes());
        // Reaching 3 shows nothing yet; the dialog opens on the launch after.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        launch();
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback.isShowing());
        assertTrue(Phone.texts(feedback.getWindow().getDecorView()).contains("Enjoying Weatherlike?"));
        // "I like it" leads to the rate dialog, whose OK opens the store page
        feedback.findViewById(R.id.button_ok).performClick();
        assertFalse(feedback.isShowing());
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.button_ok).performClick();
        // The rate dialog's OK starts an activity, taken here from the application's
        // started-activity queue, carrying the store page's URI.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.nortaren.weatherlike"), store.getData());

        launch();
        // Two dialogs in all, the feedback and the rate dialog, so this launch showed no new one.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    /** The user closes the app (if open) and starts it again. */
    private void launch() {
        if (running != null) {
            // Full teardown, so each launch runs the activity's lifecycle from onCreate as a fresh
            // start would.
            running.pause().stop().destroy();
        }
        running = Robolectric.buildActivity(MainActivity.class).setup();
    }
}
