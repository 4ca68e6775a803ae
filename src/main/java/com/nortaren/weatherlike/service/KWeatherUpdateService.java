/*
 * Runs one weather request per start command for a city code and broadcasts the outcome on
 * EventBus. The static requestUpdate builds the start intent, and skips the start unless it is
 * forced or the forecast is stale. onStartCommand passes the intent to handleIntent, which marks
 * the city as updating in SystemUtils.flagsByKey, picks the city and calls requestWeather. The
 * request's callback clears that flag when it finishes, and onDestroy clears it for the last
 * handled city.
 */
package com.nortaren.weatherlike.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.nortaren.weatherlike.base.LogUtils;
import com.nortaren.weatherlike.bean.CityNode;
import com.nortaren.weatherlike.model.CountLabel;
import com.nortaren.weatherlike.model.ValueSource;
import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.data.RequestErrorHolder;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.data.WeatherManager;
import com.nortaren.weatherlike.db.WeatherDbOperate;
import com.nortaren.weatherlike.network.WeatherRequestManager;
import com.nortaren.weatherlike.util.SystemUtils;
import com.nortaren.weatherlike.util.WeatherUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 天气更新请求服务
 */

public class KWeatherUpdateService extends Service{
    /**
     * Code of the city most recently handled; onDestroy uses it as the key whose updating flag it
     * clears.
     */
    public String cityName;


    private Handler handler = new Handler();

    /**
     * Callable from anywhere because it takes the context from App; a null or empty cityCode makes
     * handleIntent fall back to the first stored city.
     */
    public static void requestUpdate(boolean force,String cityCode){
        if(!(force||WeatherUtils.isForecastStale())){
            return;
        }


        Context context = App.getInstance().getApplicationContext();
        Intent updateService = new Intent(context,KWeatherUpdateService.class);
        updateService.setAction("com.nortaren.weatherlike.service.ACTION_WEATHER_UPDATE");
        updateService.putExtra("extre_force_update",force);
        updateService.putExtra("city_name",cityCode);


        // While the service is running, each call delivers a new start command to that same
        // instance, so several cities can be requested one after another.
        context.startService(updateService);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        handleIntent(intent);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        SystemUtils.flagsByKey.put(cityName,false);
        super.onDestroy();
    }

    private void handleIntent(Intent intent) {

        // Intents without this action, including a null intent, stop the service instead of
        // starting a request.
        if(intent!=null && "com.nortaren.weatherlike.service.ACTION_WEATHER_UPDATE".equals(intent.getAction())){

            cityName = intent.getStringExtra("city_name");



            //设置 为 正在更新
            SystemUtils.flagsByKey.put(cityName,true);


            List<CityNode> cityNodes = WeatherDbOperate.getInstance().loadCities();

            // With no city given, only the first stored city is requested and it becomes cityName;
            // an empty city list requests nothing.
            if(TextUtils.isEmpty(cityName)){

                // 未指定城市时只请求第一个城市
                for (CityNode node:cityNodes){
                    cityName = node.getCityCode();
                    requestWeather(node.getCityCode());
                    break;
                }
            }else {
                requestWeather(cityName);
            }

        }else{
            Log.d("zzzzz","KWeatherUpdateService onHandleIntent stopSelf() 74行");
            stopSelf();
        }
    }





    /**
     * A fresh WeatherRequestManager is made per call, and its callback captures cityCode, so each
     * callback reports and clears the flag for its own city even if cityName has changed since.
     */
    private void requestWeather(final String cityCode) {
        WeatherRequestManager mWeatherRequestManager = new WeatherRequestManager();

        mWeatherRequestManager.setServiceCallback(new ServiceCallback() {


            @Override
            public void onSuccess() {

                Log.d("zzzzz","CityMainLayout onSuccess 请求回调 "+cityCode);
                LogUtils.info("Weather.service","city request onSuccess");
                // The success time is stored and WeatherManager is reinitialised before the event
                // below is posted.
                CityPrefs.getPrefs().setLastWeatherUpdateTime(System.currentTimeMillis());

                //更新value数据

                WeatherManager.getInstance().init();




                // Subscribers get value 1, with this request's own city as the item.
                EventBus.getDefault().post(new ValueSource() {
                    @Override
                    public Object getItem() {
                        return getCityName();
                    }

                    @Override
                    public int getValue() {
                        return 1;
                    }

                    public String getCityName() {
                        return cityCode;
                    }
                });


                //设置 为 更新完成
                SystemUtils.flagsByKey.put(cityCode,false);

            }

            @Override
            public void onError(final int code) {
                // Errors are posted, and the flag cleared, only while an error message is set.
                // CountLabel(9) is always posted before the CountLabel carrying the error code.
                if(RequestErrorHolder.getLastError()!=null){
                    EventBus.getDefault().post(new CountLabel(9));

                    LogUtils.info("Weather.service","error: "+RequestErrorHolder.getLastError());
                    Log.d("zzzzz","CityMainLayout onHostError 请求错误回调 "+RequestErrorHolder.getLastError());
                    EventBus.getDefault().post(new CountLabel(code));


                    //设置 为 更新完成
                    SystemUtils.flagsByKey.put(cityCode,false);
                }
            }
        });
        LogUtils.info("Weather.service","city request int: "+cityCode+"\n");
        mWeatherRequestManager.requestWeather(cityCode);


    }


}
