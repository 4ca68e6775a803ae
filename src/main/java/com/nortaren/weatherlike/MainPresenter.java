/*
 * Presenter for the main weather screen: it creates a WeatherModelImpl data source, subscribes
 * itself to EventBus at construction, and forwards city changes and refresh events to the
 * WeatherCardCallback view. attachActivity must run before anything that uses the activity; it
 * updates the feedback-prompt launch counter, records display metrics and the first-start time,
 * and installs the data-source callback. release unregisters from EventBus and finishes the data
 * source, balancing the constructor.
 */
package com.nortaren.weatherlike;

import android.app.Activity;
import android.text.TextUtils;

import com.nortaren.weatherlike.base.UiThread;
import com.nortaren.weatherlike.base.VersionUtils;
import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.data.ResultListener;
import com.nortaren.weatherlike.data.WeatherManager;
import com.nortaren.weatherlike.data.WeatherModelImpl;
import com.nortaren.weatherlike.model.ValueSource;
import com.nortaren.weatherlike.notification.NotificationHelper;
import com.nortaren.weatherlike.util.SystemUtils;
import com.nortaren.weatherlike.util.WeatherUtils;
import com.nortaren.weatherlike.view.WeatherCardCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainPresenter extends BasePresenter<WeatherCardCallback> {

    Activity activity;
    private ResultListener dataSource;
    private WeatherCardCallback view;

    public MainPresenter(WeatherCardCallback view) {
        this.dataSource = new WeatherModelImpl();
        this.view = view;
        EventBus.getDefault().register(this);
    }

    private void updateLaunchCount() {
        // Counting runs only while this preference flag is true; showing the dialog sets it false,
        // which stops further counting.
        if (CityPrefs.getPrefs().isNeverShowDlg()) {
            String version = CityPrefs.getPrefs().getVersion();
            String currVersion = VersionUtils.getVersionName(activity.getApplicationContext());
            // An empty stored version leaves the count as it is.
            if (!TextUtils.isEmpty(version) && !version.trim().equals(currVersion.trim())) {
                // if version changed, reset the launcher times
                CityPrefs.getPrefs().setStartTimes(0);
            }
            CityPrefs.getPrefs().setVersion(currVersion);
            int startCount = CityPrefs.getPrefs().getStartTimes();
            // Only exactly 3 triggers the dialog: starting from 0, the first three counted
            // launches store 1, 2 and 3, and the fourth shows it.
            if (startCount == 3) {
                SystemUtils.showFeedbackDialog(activity);
                CityPrefs.getPrefs().setNeverShowDlg(false);
            } else {
                startCount++;
                CityPrefs.getPrefs().setStartTimes(startCount);
            }

        }
    }

    /**
     * The activity is stored first because updateLaunchCount and initDisplay both dereference it.
     */
    public void attachActivity(Activity activity){
    this.activity=activity;
        updateLaunchCount();
        initDisplay();
        if (dataSource != null) {
            dataSource.setCallback(new ResultListener.ResultCallback() {
                @Override
                public void onResult(String city, int state) {
                    // State codes from the data source map to view calls; 1 and 5 both report a
                    // city change, at positions 0 and 1, and unknown codes are ignored.
                    switch (state) {
                        case 1:
                            view.onCityChangedAt(city, 0);
                            break;
                        case 2:
                            view.onCityRemoved(city );
                            break;
                        case 3:
                            view.onCityChanged(city );
                            break;
                        case 4:
                            view.onCityEdited(city);
                            break;
                        case 5:
                            view.onCityChangedAt(city, 1);
                            break;
                    }
                }
            });
        }
    }
    private void initDisplay() {

        WeatherUtils.sendWeatherWidgetUpdate();

        // Runs after 1000 ms, and the rain notification is shown only when isMccAllowed returns
        // true for the application.
        UiThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (WeatherManager.getInstance().isMccAllowed(App.getInstance()))
                    NotificationHelper.instance().showDailyRainTips();
            }
        },1000);

        // The first start-up time
        if (CityPrefs.getPrefs().getFirstStartTime() == 0) {
            // Zero means unset, so the timestamp is written once and later starts leave it alone.
            CityPrefs.getPrefs().setFirstStartTime(System.currentTimeMillis());
        }
        // Display width in pixels; chartWidth is three times it, e.g. 1080 gives 3240.
        SystemUtils.screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        SystemUtils.chartWidth = SystemUtils.screenWidth * 3;

        App.debugFlag = true;
    }
    @Subscribe
    public  void onEventMainThread(ValueSource event) {
        // With a bare @Subscribe, EventBus delivers on the posting thread; only value 4 reaches
        // the view, as onRefresh.
        switch (event.getValue()) {
            case 4:
                view.onRefresh();
                break;
        }
    }


    public void release(){
        EventBus.getDefault().unregister(this);
        dataSource.onFinished();
    }
}
