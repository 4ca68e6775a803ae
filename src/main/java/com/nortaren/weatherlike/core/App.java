/*
 * Application entry point that records itself as a static instance in its constructor. In onCreate
 * it sets up LitePal, detects which process it runs in, and queues a background job. The job
 * depends on that process detection: only in the main process does it seed the wind-speed unit,
 * the Fahrenheit flag and the MCC from the SIM. In every process it sets up logging and stores the
 * start time. It also offers a cached locale and an external data directory path.
 */
package com.nortaren.weatherlike.core;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.nortaren.weatherlike.base.AsyncTaskExecutor;
import com.nortaren.weatherlike.base.LogUtils;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.util.LogConfig;
import com.nortaren.weatherlike.util.ProcessNameUtil;
import com.nortaren.weatherlike.util.SystemUtils;
import com.nortaren.weatherlike.util.WeatherUtils;
import com.nortaren.weatherlike.util.WindSpeedConverter;

import java.io.File;
import java.util.Locale;

import org.litepal.LitePalApplication;

/**
 * Application 类中初始化功能不要做得太复杂，只做个框架，其他的功能用异步加载来完成。
 */
public class App extends Application {

    public static boolean debugFlag = false;
    private static App instance = null;

    public Context appContext;
    private String processName;
    private Locale locale   = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // initServices must finish first, because the background job reads AppProcessState.isMain.
        initServices();
        scheduleBackgroundTasks();
    }

    private void initServices() {

        appContext = getApplicationContext();
        LitePalApplication.initialize(appContext);
        processName = ProcessNameUtil.getProcessName(appContext);
        AppProcessState.detectProcess(processName);
    }

    void scheduleBackgroundTasks() {
        AsyncTaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                if(AppProcessState.isMain()){

                    //风速计算单位保存
                    if(CityPrefs.getPrefs().getWindSpeedUnit() == -1) {
                        int MCC       = SystemUtils.getSimMcc(appContext);
                        int unitGroup = WindSpeedConverter.getRegionGroup(MCC);
                        CityPrefs.getPrefs().setWindSpeedUnit(unitGroup);//group
                        CityPrefs.getPrefs().setFahrenheit(WeatherUtils.isRainyCode(MCC));
                        CityPrefs.getPrefs().setMcc(MCC);
                    }

                   // A stored MCC of 100 is replaced with a fresh read from the SIM.
                   if(CityPrefs.getPrefs().getMcc() == 100){
                       int MCC = SystemUtils.getSimMcc(appContext);
                       CityPrefs.getPrefs().setMcc(MCC);
                   }

                }

                // Runs in every process, after the main-process settings.
                LogUtils.init(LogConfig.getInstance());

                //记录启动时间
                CityPrefs.getPrefs().setAppBootTime(System.currentTimeMillis());
            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Caches the first default locale it sees, so later changes to the default are not picked up.
     */
    public Locale getLocale() {
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale;
    }

    public boolean isChinaLocale() {
       // Fills the cached locale before reading it directly.
       getLocale();
       return "CN".equalsIgnoreCase(locale.getCountry()) || "cn".equalsIgnoreCase(locale.getCountry());
    }

    public App() {
        super();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * Prefers the app-specific external files directory, and falls back to a WeatherClear folder
     * on shared storage when that is null. The directory is created if it is missing, and the
     * returned path always ends with a separator. App must already be constructed before this is
     * called.
     */
    public static String getExternalDataDir() {

        File path;

        App app = App.getInstance();

        File file = app.getExternalFilesDir(null);
        if (file == null) {
            path = new File(Environment.getExternalStorageDirectory(), "WeatherClear");
        } else {
            path = file;
        }

        String pathStr = path.getAbsolutePath() + File.separator;

        File pathFile = new File(pathStr);
        if (!pathFile.exists()) {
            boolean ok = pathFile.mkdirs();
            LogUtils.info("App", "getExternalStorageDirectory " + ok);
        }

        return pathStr;
    }

}
