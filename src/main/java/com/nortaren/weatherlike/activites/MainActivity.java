/*
 * Main weather screen: it applies the stored language, builds a WeatherMainWrap over the window,
 * and attaches a MainPresenter. City add, remove, change and edit callbacks, and drawer clicks,
 * are forwarded to the wrap. It registers with EventBus in onCreate and unregisters in onDestroy,
 * so ForecastUpdatedEvents reach it only in between. It clears WidgetUpdateService.isEnabled on
 * resume and on back or home keys. A new intent either leaves the screen alone, jumps to the first
 * page, or recreates the activity.
 */
package com.nortaren.weatherlike.activites;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.nortaren.weatherlike.BasePresenter;
import com.nortaren.weatherlike.MVPBaseActivity;
import com.nortaren.weatherlike.MainPresenter;
import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.base.LogUtils;
import com.nortaren.weatherlike.data.AppSettings;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.event.ForecastUpdatedEvent;
import com.nortaren.weatherlike.listener.IntCallback;
import com.nortaren.weatherlike.notification.NotificationHelper;
import com.nortaren.weatherlike.service.KLocationService;
import com.nortaren.weatherlike.service.WidgetUpdateService;
import com.nortaren.weatherlike.util.LocaleMapper;
import com.nortaren.weatherlike.util.SystemUtils;
import com.nortaren.weatherlike.view.WeatherCardCallback;
import com.nortaren.weatherlike.view.WeatherMainWrap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends MVPBaseActivity implements IntCallback, WeatherCardCallback {

    private WeatherMainWrap wrap;

    @Override
    protected BasePresenter getPresenter() {
        return createPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView so the layout is first laid out without
        // the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A stored language of 0 keeps the system locale. Any other value is applied before the
        // layout is inflated, so its strings load in that language.
        int language = CityPrefs.getPrefs().getLanguageUnit();
        if (language != 0) {
            LocaleMapper.applyLocale(language, getApplicationContext(), false);
        }
        setContentView(R.layout.activity_main);
        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // this instance is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The wrap takes the window, so it must be built after setContentView has inflated the
        // views it looks up.
        wrap = new WeatherMainWrap(getWindow(), this);
        initWindow(savedInstanceState);
    }

    @Subscribe
    public void onEventMainThread(ForecastUpdatedEvent event) {
        // Every ForecastUpdatedEvent triggers the rain reminder. The event's own contents are not
        // read.
        NotificationHelper.instance().showDailyRainTips();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static flag is cleared on every resume. The same happens in onKeyDown for back and
        // home.
        WidgetUpdateService.isEnabled = false;
        // This cancels the notification posted under id 123. Any other notification is left in
        // place.
        NotificationHelper.instance().cancelNotification(123);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            // Back and home only clear the flag. The key then falls through to super, so default
            // handling still runs.
            case KeyEvent.KEYCODE_HOME: {
                WidgetUpdateService.isEnabled = false;
                break;
            }

        }
        return super.onKeyDown(keyCode, event);
    }


    private void initWindow(Bundle savedInstanceState) {
        View decorView = getWindow().getDecorView();
        decorView.setBackgroundResource(0);
        decorView.setBackgroundColor(Color.WHITE);
        ((MainPresenter) presenter).attachActivity(this);
        // restored after a configuration change such as a language switch
        if (savedInstanceState != null && savedInstanceState.getBoolean("changeLanguage")) {
            // onSaveInstanceState always writes true under this key, so any recreation that
            // carries saved state takes this branch, not only a language switch.
            SystemUtils.updateVersion = 1;
            KLocationService.startImmediately(true);
        }
        // A time of 0 means none has been stored yet, so the install time is written once and kept
        // on later launches.
        if (CityPrefs.getPrefs().getFirstInstallTime() == 0) {
            CityPrefs.getPrefs().setFirstInstallTime(System.currentTimeMillis());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("changeLanguage", true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // "fromLockScreen" returns with no change, and "fromServer" selects page 0. Any other
        // intent, including null, recreates the activity.
        if (intent != null) {
            if (intent.getBooleanExtra("fromLockScreen", false)) return;

            if (intent.getBooleanExtra("fromServer", false)) {
                wrap.getViewPager().setCurrentItem(0);
                return;
            }
        }
        recreate();
    }

    protected MainPresenter createPresenter() {
        return new MainPresenter(this);
    }

    /**
     * Both change and removal hand the city to updateWeather. The selected city from AppSettings
     * is logged only for comparison.
     */
    @Override
    public void onCityChanged(String city) {
        LogUtils.warn("Weather.main", "onWeatherChange " + city + ":::  " + AppSettings.getInstance().getSelectedCity());
        wrap.updateWeather(city);

    }

    @Override
    public void onCityRemoved(String city) {
        LogUtils.warn("Weather.", "onCityChange " + city + ":::  " + AppSettings.getInstance().getSelectedCity());
        wrap.updateWeather(city);
    }

    @Override
    public void onCityChangedAt(String rawCity, int toIndex) {
        LogUtils.warn("Weather.", "onAddCity " + rawCity + ":::  " + AppSettings.getInstance().getSelectedCity());
        wrap.addCity(rawCity, toIndex);
    }

    @Override
    public void onCityEdited(String editedCityCode) {
        // An edited city code is passed to removeCity, so the wrap drops that entry.
        wrap.removeCity(editedCityCode);
    }

    @Override
    public void onRefresh() {
        wrap.closeDrawer();
    }

    @Override
    public void onIntResult(int id) {
        // Only the drawer home id is acted on. Other ids are ignored.
        switch (id) {
            case R.id.iv_drawer_home:
                wrap.openDrawer();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This unregister pairs with the guarded register in onCreate.
        EventBus.getDefault().unregister(this);
        ((MainPresenter) presenter).release();
    }


}
