/*
 * Checks that taps on the main and About screens start KFeedBackActivity with the expected URL and
 * title, and that its progress bar follows a page load. tap clicks a view, takes the next started
 * activity from the application's shadow and requires it to be KFeedBackActivity. assertPage
 * builds that activity from the intent, then reads the WebView's last loaded URL and the tv_back
 * text. The @After method resets the language setting and default locale, because the first test
 * switches the app to Simplified Chinese.
 */
package com.nortaren.weatherlike;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nortaren.weatherlike.activites.AboutActivity;
import com.nortaren.weatherlike.activites.KFeedBackActivity;
import com.nortaren.weatherlike.activites.MainActivity;
import com.nortaren.weatherlike.data.CityPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web pages open in KFeedBackActivity with their titles. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class WebPagesTest {
    /**
     * The shadow of this application records activities started from any screen, and both tap and
     * the China check read from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void systemLanguage() {
        // Language unit 0 and Locale.US are restored so that later tests in the same run don't
        // start with the Chinese setting.
        CityPrefs.getPrefs().setLanguageUnit(0);
        Locale.setDefault(Locale.US);
    }

    @Test
    public void drawerAndAqiPagesOpenWithTheirTitles() throws Exception {
        // the user reads the app in Simplified Chinese, so the drawer offers the typhoon map
        CityPrefs.getPrefs().setLanguageUnit(1);
        Phone.serve();
        Phone.locate(51.5074, -0.1278, "London", "England", "GB");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The AQI label reading "AQI 34" shows the realtime data has arrived, and all the taps
        // below come after that.
        assertTrue(Phone.runUntil(() -> Phone.text(main, R.id.tv_aqi_value).equals("AQI 34"), 30000));

        assertPage(tap(main, R.id.tv_feedback), "http://feedback.example/", app.getString(R.string.back_feedback));
        assertPage(tap(main, R.id.taifeng), "http://typhoon.zjwater.gov.cn/wap.htm", "台风实时路径图");
        assertPage(tap(main, R.id.tv_different), "http://www.baidu.com/", "我们为什么不同");
        assertPage(tap(main, R.id.tv_aqi_value), "https://en.wikipedia.org/wiki/Air_quality_index", "AQI");

        // located in China, the AQI value opens nothing
        CityPrefs.getPrefs().setLocationCountry("CN");
        main.findViewById(R.id.tv_aqi_value).performClick();
        // getNextStartedActivity gives null when nothing is queued, and tap has consumed every
        // earlier start, so null means this click started no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void privacyPageOpensFromAbout() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertPage(tap(about, R.id.about_privacy), "http://blog.example/2017/01/privacy-policy.html", "Privacy policy");
    }

    @Test
    public void pageLoadDrivesTheProgressBar() {
        KFeedBackActivity page = Robolectric.buildActivity(KFeedBackActivity.class).setup().get();
        WebView web = page.findViewById(R.id.content_fb);
        View bar = page.findViewById(R.id.ProgressBar);
        WebViewClient client = shadowOf(web).getWebViewClient();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        assertEquals("FeedBackWebViewClient", client.getClass().getSimpleName());

        // The first 100% report, followed by two seconds of main-looper time, hides the bar before
        // any page starts, so the test begins from a known GONE state.
        chrome.onProgressChanged(web, 100);
        shadowOf(page.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, bar.getVisibility());
        // The test calls the clients directly instead of loading a page, so it checks only how
        // they drive the bar: onPageStarted shows it at full opacity.
        client.onPageStarted(web, "http://feedback.example/", null);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(1f, bar.getAlpha(), 0f);
        client.onPageFinished(web, "http://feedback.example/");
        chrome.onProgressChanged(web, 100);
        shadowOf(page.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, bar.getVisibility());
    }

    /** Taps the view and returns the screen it starts. */
    private Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // A tap that starts nothing leaves intent null, and this line then fails with a
        // NullPointerException instead of an assertion message.
        assertEquals(KFeedBackActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void assertPage(Intent intent, String url, String title) {
        KFeedBackActivity page = Robolectric.buildActivity(KFeedBackActivity.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.content_fb)).getLastLoadedUrl());
        assertEquals(title, Phone.text(page, R.id.tv_back));
    }

}
