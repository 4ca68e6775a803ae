/*
 * Connects app-wide EventBus messages to one ResultCallback. setCallback subscribes this object,
 * starts either a location or a weather refresh, and starts the background service. Each incoming
 * ValueSource event then becomes a callback result code for a city, until onFinished unsubscribes.
 */
package com.nortaren.weatherlike.data;

import android.text.TextUtils;
import android.util.Log;

import com.nortaren.weatherlike.model.ValueSource;
import com.nortaren.weatherlike.service.BackgroundService;
import com.nortaren.weatherlike.service.KLocationService;
import com.nortaren.weatherlike.service.KWeatherUpdateService;
import com.nortaren.weatherlike.util.WeatherUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WeatherModelImpl implements ResultListener {
    private ResultCallback callback;
    @Override
    public void setCallback(ResultCallback callback) {
        // The check keeps repeated setCallback calls from registering twice, which EventBus
        // rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.callback = callback;
        // A stale current reading triggers a fresh location fix first; otherwise only a weather
        // update is requested.
        if (WeatherUtils.isCurrentStale()) {
            KLocationService.startImmediately(false);
        } else {
            KWeatherUpdateService.requestUpdate(false, "");
        }

        BackgroundService.start();
    }

    @Override
    public void onFinished() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(ValueSource event) {
        Log.d("zzzzz", "WeatherModel 接受到了 IEvent " + event.getValue());
        // The event item is used as the city code only when it is a non-empty String; otherwise
        // the current city from prefs is used.
        String cityCode = "";
        Object obj = event.getItem();
        if (obj instanceof String) {
            cityCode = (String) obj;
        }
        cityCode = TextUtils.isEmpty(cityCode) ? CityPrefs.getPrefs().getCityCode() : cityCode;
        // Maps event values to result codes: 1 to 3, 2 to 2, 3 to 1, 5 to 4 and 6 to 5. Values 3
        // and 6 also request a forced update for the city in the item, and any other value is
        // ignored.
        switch (event.getValue()) {
            case 1:
                callback.onResult(cityCode, 3);
                break;
            case 2:
                Log.d("zzzzz", "WeatherModel 发起城市天气修改消息 ");
                callback.onResult(cityCode, 2);
                break;
            case 3:
                Log.d("zzzzz", "WeatherModel 收到添加城市的天气修改消息 " + cityCode);
                KWeatherUpdateService.requestUpdate(true, (String) event.getItem());
                callback.onResult(cityCode, 1);
                break;
            case 5:
                Log.d("zzzzz", "WeatherModel 收到添加城市的 移除 修改消息 " + (cityCode == null ? "null" : cityCode));
                callback.onResult(cityCode, 4);
                break;
            case 6:
                KWeatherUpdateService.requestUpdate(true, (String) event.getItem());
                callback.onResult(cityCode, 5);
                break;
        }

    }
}
