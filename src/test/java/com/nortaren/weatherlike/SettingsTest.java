/*
 * Drives KSettingActivity's rows through their option dialogs and checks what each choice stores
 * in CityPrefs and shows on screen. For units and language, the test starts from a London main
 * screen and waits for the changes to reach that screen. The language choice also restarts
 * MainActivity, whose recorded intent is built by hand. The rain notice screen is opened for a
 * result and closed with back, and its result is handed to settings the way the system would.
 * Language and locale changes outlive a test, so they are reset after each one.
 */
package com.nortaren.weatherlike;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nortaren.weatherlike.activites.KFeedBackActivity;
import com.nortaren.weatherlike.activites.KSettingActivity;
import com.nortaren.weatherlike.activites.MainActivity;
import com.nortaren.weatherlike.activites.NoticeBeforeRainSetting;
import com.nortaren.weatherlike.data.CityPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen and what each of its choices changes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class SettingsTest {
    /**
     * Robolectric's application, whose record of started activities openSettings reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test, because the stored language and Locale.setDefault would otherwise
     * change the next test's texts and which rows are visible.
     */
    @After
    public void systemLanguage() {
        CityPrefs.getPrefs().setLanguageUnit(0);
        Locale.setDefault(Locale.US);
    }

    @Test
    public void unitsAndLanguageChangeTheMainScreen() throws Exception {
        MainActivity main = londonPage();
        // The screen shows whole degrees, so 14.2 °C shows as "14".
        assertEquals("14", Phone.text(main, R.id.weather_temperature)); // 14.2 °C
        assertEquals("WSW 16 km/h", Phone.text(main, R.id.weather_wind)); // 16.5 km/h
        // Opened through the drawer, so this settings screen changes the same main screen the test
        // keeps checking.
        KSettingActivity settings = openSettings(main);
        // its title bar stays opaque after the page has faded its own status bar
        assertEquals(255, settings.findViewById(R.id.tv_back).getBackground().getAlpha());

        choose(settings, R.id.ln_temperature, "Fahrenheit (°F)");
        assertEquals("Fahrenheit (°F)", Phone.text(settings, R.id.tv_unit));
        // 14.2 °C is 14.2 × 9/5 + 32 = 57.56 °F. It shows as 57, cut rather than rounded to 58.
        // The main screen takes the change without a restart.
        assertTrue(Phone.runUntil(() -> "57".equals(Phone.text(main, R.id.weather_temperature)), 5000));

        choose(settings, R.id.ln_wind_speed, "mph");
        assertEquals("mph", Phone.text(settings, R.id.tv_wind_speed_unit));
        // 16.5 km/h ÷ 1.609 ≈ 10.25 mph, which shows as 10. The direction text stays unchanged.
        assertTrue(Phone.runUntil(() -> "WSW 10 mph".equals(Phone.text(main, R.id.weather_wind)), 5000));

        // the language restarts the main screen in its locale
        View typhoon = main.findViewById(R.id.taifeng);
        // The entry is hidden under the starting English language, so it becoming visible below is
        // caused by the choice.
        assertEquals(View.GONE, typhoon.getVisibility());
        choose(settings, R.id.ln_language, "Simplified Chinese");
        // Choosing a language finishes settings and starts a new MainActivity; its recorded intent
        // is used below.
        assertTrue(settings.isFinishing());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Locale.SIMPLIFIED_CHINESE, app.getResources().getConfiguration().locale);
        // the drawer re-reads the language: its typhoon entry shows for Simplified Chinese
        assertEquals(View.VISIBLE, typhoon.getVisibility());
        // The restart intent is used to build the new screen, because Robolectric only records the
        // start.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(Locale.SIMPLIFIED_CHINESE, restarted.getApplicationContext().getResources().getConfiguration().locale);
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.taifeng).getVisibility());
        // and its texts come from values-zh-rCN
        assertTrue(Phone.runUntil(() -> "阴".equals(Phone.text(restarted, R.id.real_time_sky_description)), 5000));
    }

    @Test
    public void morningNoticeAndWidgetClockAreSaved() {
        KSettingActivity settings = Robolectric.buildActivity(KSettingActivity.class).setup().get();
        // The Off option is stored as the number 1.
        choose(settings, R.id.notice_every_morning_container, "Off");
        assertEquals(1, CityPrefs.getPrefs().getNoticeEveryMorning());
        assertEquals("Off", Phone.text(settings, R.id.notice_every_morning));

        choose(settings, R.id.widget_time_set_container, "24-hour");
        // Choosing 24-hour stores true, and the row shows the chosen label.
        assertTrue(CityPrefs.getPrefs().isWidgetTimeSet());
        assertEquals("24-hour", Phone.text(settings, R.id.widget_time_set));
    }

    @Test
    public void rainNoticeScreenReturnsItsChoice() {
        KSettingActivity settings = Robolectric.buildActivity(KSettingActivity.class).setup().get();
        // Hidden with the default SIM. The rain notice row appears only once the SIM below is set.
        assertEquals(View.GONE, settings.findViewById(R.id.before_rain_container).getVisibility());
        // a US SIM: a country the rain notice serves
        Phone.sim("310260");
        settings = Robolectric.buildActivity(KSettingActivity.class).setup().get();
        // The text shown when no rain notice choice has been saved yet.
        assertEquals("30min,60%", Phone.text(settings, R.id.before_rain));

        NoticeBeforeRainSetting notice = openRainNotice(settings);
        // Fraction 1 on the time bar and 0 on the probability bar select the time bar's last step
        // and the probability bar's first.
        slide(notice, R.id.myCustomSeekBar_1, 1f);
        slide(notice, R.id.myCustomSeekBar_2, 0f);
        assertEquals("Remind me 1.5h before rain", Phone.text(notice, R.id.notice_time));
        assertEquals("30%", Phone.text(notice, R.id.probability_of_rain));
        Intent result = back(notice, settings);
        assertEquals("1.5h", result.getStringExtra("rain"));
        assertEquals("30%", result.getStringExtra("prob"));
        // Both are stored as the numbers 3 and 0, not as minutes or percent; the screen's texts
        // carry the units.
        assertEquals(3, CityPrefs.getPrefs().getRainBeforeTime());
        assertEquals(0, CityPrefs.getPrefs().getProbBeforeTime());
        assertEquals("1.5h,30%", Phone.text(settings, R.id.before_rain));

        // off hides the probability row and comes back as "0"
        notice = openRainNotice(settings);
        // Fraction 0 on the time bar turns the notice off.
        slide(notice, R.id.myCustomSeekBar_1, 0f);
        assertEquals(View.GONE, notice.findViewById(R.id.pro_container).getVisibility());
        result = back(notice, settings);
        assertEquals("0", result.getStringExtra("rain"));
        assertEquals(0, CityPrefs.getPrefs().getRainBeforeTime());
        assertEquals("Off", Phone.text(settings, R.id.before_rain));
    }

    @Test
    public void widgetTipsPageOpensInChina() {
        KSettingActivity settings = Robolectric.buildActivity(KSettingActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.widget_tips_container).getVisibility());
        // Only the default locale changes; the settings screen built next reads it when it is
        // created.
        Locale.setDefault(Locale.CHINA);
        settings = Robolectric.buildActivity(KSettingActivity.class).setup().get();
        View tips = settings.findViewById(R.id.widget_tips_container);
        assertEquals(View.VISIBLE, tips.getVisibility());

        tips.performClick();
        // Read from the activity's own record, because the row starts the page from settings.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(KFeedBackActivity.class.getName(), intent.getComponent().getClassName());
        KFeedBackActivity page = Robolectric.buildActivity(KFeedBackActivity.class, intent).setup().get();
        // Compares the exact address last loaded into the page's WebView.
        assertEquals("http://faq.example/cn/", shadowOf((WebView) page.findViewById(R.id.content_fb)).getLastLoadedUrl());
        // The title bar text comes from the Chinese resources once the locale is CHINA.
        assertEquals("解决方案", Phone.text(page, R.id.tv_back));
    }

    /** The located London page once its weather shows. */
    private static MainActivity londonPage() throws Exception {
        Phone.serve();
        Phone.locate(51.5074, -0.1278, "London", "England", "GB");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An empty temperature text means the weather has not been shown yet; the wait allows 30
        // s.
        assertTrue(Phone.runUntil(() -> !Phone.text(main, R.id.weather_temperature).isEmpty(), 30000));
        return main;
    }

    /** Settings as the drawer's settings entry opens it. */
    private KSettingActivity openSettings(MainActivity main) {
        main.findViewById(R.id.tv_set).performClick();
        Intent intent;
        // Other started activities recorded before settings are skipped until KSettingActivity's
        // intent is found. If none is left, getNextStartedActivity returns null and the loop
        // throws.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(KSettingActivity.class.getName()));
        return Robolectric.buildActivity(KSettingActivity.class, intent).setup().get();
    }

    /** Taps a settings row, then the option of its dialog with that text. */
    private static void choose(Activity settings, int row, String option) {
        settings.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup options = dialog.findViewById(R.id.option_rg);
        // Every dialog checked must have its cancel button hidden, so picking an option is the
        // only way to close it.
        assertEquals(View.GONE, dialog.findViewById(R.id.setting_option_cancel).getVisibility());
        for (int i = 0; i < options.getChildCount(); i++) {
            RadioButton button = (RadioButton) options.getChildAt(i);
            // Matched on the exact visible text, so the expected option names follow the current
            // language.
            if (button.getText().toString().equals(option)) {
                button.performClick();
                // A pick alone must close the dialog.
                assertFalse(dialog.isShowing());
                return;
            }
        }
        fail("no option " + option);
    }

    private static NoticeBeforeRainSetting openRainNotice(KSettingActivity settings) {
        settings.findViewById(R.id.before_rain_container).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(settings).getNextStartedActivityForResult();
        // The request code settings uses for the rain notice; back() delivers the result to
        // settings.
        assertEquals(12, opened.requestCode);
        return Robolectric.buildActivity(NoticeBeforeRainSetting.class, opened.intent).setup().get();
    }

    /** A finger down and up on the bar at that fraction of its width. */
    private static void slide(Activity activity, int bar, float fraction) {
        View view = activity.findViewById(bar);
        // width − 1 keeps fraction 1 on the bar's last pixel, not one past it. A down and up at
        // the same spot act as a tap.
        float x = fraction * (view.getWidth() - 1);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
    }

    /** Presses back on the rain notice screen and hands its result to settings. */
    private static Intent back(NoticeBeforeRainSetting notice, KSettingActivity settings) {
        notice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(notice.isFinishing());
        // The notice screen must set result code 0x02 on back. back() passes the same code on to
        // settings.
        assertEquals(0x02, shadowOf(notice).getResultCode());
        Intent result = shadowOf(notice).getResultIntent();
        // receiveResult calls settings' onActivityResult with the notice's own intent, as the
        // system would after the notice finished.
        shadowOf(settings).receiveResult(notice.getIntent(), 0x02, result);
        return result;
    }

}
