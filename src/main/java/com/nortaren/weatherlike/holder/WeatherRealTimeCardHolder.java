/*
 * Shows the current conditions for one city and keeps them in step with the app's event bus. The
 * constructor finds its views, registers with EventBus and fills itself at once through onEvent,
 * which writes temperature, sky text, wind, publish time and humidity from the model's computed
 * data, then resolves the AQI and swaps the background image. Several results are shared outward:
 * per-city wind, humidity and AQI go into WeatherManager maps, the stale flag into SystemUtils,
 * and the background colour as a sticky CityChangedEvent. Later AQI values arrive as NamedValue
 * events and are cached to file, and unbind undoes the registration and releases the image loader.
 */
package com.nortaren.weatherlike.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.activites.KFeedBackActivity;
import com.nortaren.weatherlike.base.LogUtils;
import com.nortaren.weatherlike.bean.WeatherDataModel;
import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.data.FileCache;
import com.nortaren.weatherlike.data.WeatherManager;
import com.nortaren.weatherlike.effect.CrossfadeImage;
import com.nortaren.weatherlike.model.CityChangedEvent;
import com.nortaren.weatherlike.model.NamedValue;
import com.nortaren.weatherlike.util.SystemUtils;
import com.nortaren.weatherlike.util.TimeFormatUtils;
import com.nortaren.weatherlike.util.WeatherResourceHelper;
import com.nortaren.weatherlike.util.WeatherUnits;
import com.nortaren.weatherlike.widget.StatusBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class WeatherRealTimeCardHolder extends ModelCardHolder implements View.OnClickListener {
    ImageView aqiFace;
    public ImageView mainBg;
    public ImageView mainBg2;
    TextView aqiValueText;
    private CrossfadeImage backgroundLoader;
    public FrameLayout superContainer;
    public FrameLayout realTimeContainer;
    private View successLayout = null;
    private LinearLayout pointsContainer;
    private TextView temperatureText;
    private TextView skyDescription = null;
    private TextView windText = null;

    public TextView publishTime = null;
    private StatusBar statusBar;
    private Context context;
    /**
     * -1 means no AQI has been adopted yet. Once it is set, by a cache hit or a NamedValue event,
     * it wins over every other source in updateAqi.
     */
    private int aqiValue = -1;
    /**
     * Resource id of the last background shown. It stays -1 until the first updateBackground call,
     * which therefore takes the no-crossfade path.
     */
    private int lastImageId = -1;

    public WeatherRealTimeCardHolder(View view, WeatherDataModel model, StatusBar statusBar) {
        super(view, model);
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        superContainer = view.findViewById(R.id.weather_card_real_time_super_container);
        realTimeContainer = view.findViewById(R.id.real_time_container);
        mainBg = view.findViewById(R.id.main_bg);
        mainBg2 = view.findViewById(R.id.main_bg_2);
        this.statusBar = statusBar;
        successLayout = view.findViewById(R.id.real_time_layout_success);
        pointsContainer = view.findViewById(R.id.points_container);
        skyDescription = view.findViewById(R.id.real_time_sky_description);
        temperatureText = view.findViewById(R.id.weather_temperature);
        windText = view.findViewById(R.id.weather_wind);
        publishTime = view.findViewById(R.id.publish_time);
        aqiFace = view.findViewById(R.id.iv_aqi_face);
        aqiValueText = view.findViewById(R.id.tv_aqi_value);
        context = App.getInstance();
        // Fills the card immediately for the model's own city instead of waiting for the first
        // event.
        onEvent(model.cityCode);
    }

    @Override
    public void unbind() {
        super.unbind();
        // Pauses the status bar and stops bus delivery, then releases the crossfade loader and
        // nulls it so a later updateBackground would build a new one.
        if(statusBar != null) {
            statusBar.onPause();
        }
        EventBus.getDefault().unregister(this);
        if(backgroundLoader != null) {
            backgroundLoader.release();
            backgroundLoader = null;
        }
    }

    @Override
    public void onEvent(String cityCode) {
        successLayout.setVisibility(View.VISIBLE);
        // Posted on every call, even when the data is not ready. This post sends -1 and 1, while
        // the sticky post in updateBackground sends the background colour and 2.
        EventBus.getDefault().post(new CityChangedEvent(cityCode, -1, 1));
        // When computed data is not ready, no field is rewritten and the views keep whatever they
        // last showed.
        if(model.mDataCalc.isReady() && model != null) {
            //温度
            String temperature = WeatherUnits.formatTemperature(model.mDataCalc.temperature, true);
            //天气状况
            skyDescription.setText(model.mDataCalc.currentSkyDesc);
            temperatureText.setText(temperature);
            //风向风速
            String wind = WeatherUnits.getWindDirectionName(model.mDataCalc.windDirection);
            // Wind speed here, and humidity further down, are stored per city code in shared
            // WeatherManager maps.
            WeatherManager.getInstance().windSpeedByCity.put(cityCode, model.mDataCalc.windSpeed);
            wind += WeatherUnits.formatWindSpeed(model.mDataCalc.windSpeed);
            windText.setText(wind);
            long time = model.mDataCalc.observationTime.getTime();
            // A stale publish time turns the text red and sets SystemUtils.publishTimeStale
            // flag. A fresh one clears both.
            if(statusBar.isPublishTimeStale(time)) {
                SystemUtils.publishTimeStale = true;
                publishTime.setTextColor(Color.RED);
            } else {
                SystemUtils.publishTimeStale = false;
                publishTime.setTextColor(Color.WHITE);
            }
            // The published line joins the time in the preferred pattern with the same instant
            // formatted in the Asia/Shanghai zone, separated by a space.
            String localTime = TimeFormatUtils.formatTimeWithPreferredPattern(time);
            String zoneTime = TimeFormatUtils.formatTimeInZone(time, "Asia/Shanghai");
            String timeText = localTime + " " + zoneTime;
            String publish = App.getInstance().getResources().getString(R.string.time_published, timeText);
            publishTime.setText(publish);
            WeatherManager.getInstance().humidityByCity.put(cityCode, model.mDataCalc.humidity);
            //污染指数
            updateAqi(cityCode);
            updateBackground(cityCode);

        }
    }

    /**
     * AQI priority: the in-memory aqiValue, then WeatherManager.aqiByCity, then the model's own
     * aqi. An aqiByCity hit is adopted as aqiValue and written to the file cache.
     */
    private void updateAqi(String cityCode) {
        int aqi;
        if(aqiValue != -1) {
            aqi = aqiValue;
            model.mDataCalc.aqi = aqiValue;
        } else {
            Integer index = WeatherManager.getInstance().aqiByCity.get(cityCode);
            if(index != null) {
                aqiValue = index;
                aqi = aqiValue;
                model.mDataCalc.aqi = aqiValue;
                // The cached value is copied into the real-time bean and that bean is saved, so a
                // later load from the file cache already carries it.
                model.mWeatherRealTime.getResult().setAqi(aqi);
                new FileCache<>().saveObject(model.mWeatherRealTime, FileCache.buildCacheKey(model.cityCode, "WeatherRealTimeBean"));
            } else {
                // With neither source set, the model's computed aqi is used as is and aqiValue
                // stays -1, so the next call checks the WeatherManager map again.
                aqi = model.mDataCalc.aqi;
            }
        }

        // Whichever source won is published per city, so realTimeAqiByCity matches the text shown
        // just below.
        WeatherManager.getInstance().realTimeAqiByCity.put(cityCode, aqi);
        String st = App.getInstance().getString(R.string.rt_aqi) + aqi;
        aqiValueText.setText(st);
        // A fresh listener replaces the previous one on each update. It opens the AQI explainer
        // page in KFeedBackActivity only when the stored location country is not "CN"; for "CN"
        // the click does nothing.
        aqiValueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!CityPrefs.getPrefs().getLocationCountry().equals("CN")) {
                    Intent h5Intent = new Intent(v.getContext(), KFeedBackActivity.class);
                    h5Intent.putExtra("url", "https://en.wikipedia.org/wiki/Air_quality_index");
                    v.getContext().startActivity(h5Intent);
                }
            }
        });
        aqiFace.setImageResource(getAqiIcon(aqi));

    }

    private void updateBackground(String cityCode) {
        if(backgroundLoader == null) {
            // Created lazily on the first background update and reused until unbind releases it.
            backgroundLoader = new CrossfadeImage(App.getInstance().appContext, mainBg);
        }
        int resourceId = WeatherResourceHelper.getBackgroundRes(model.mDataCalc.currentSkycon);
        LogUtils.warn("ccccc", "当前第一张图 id " + resourceId);
        // Sticky, so a subscriber that registers later still receives the latest background colour
        // for this city.
        EventBus.getDefault().postSticky(new CityChangedEvent(
                cityCode, WeatherResourceHelper.getBackgroundColor(resourceId), 2));
        // Crossfades only when a previous image exists and the id changed. A running animation is
        // redirected to the new id; otherwise mainBg2 becomes the back image and the animation
        // restarts.
        if(lastImageId != -1 && resourceId != lastImageId) {
            if(backgroundLoader.isRunning()) {
                backgroundLoader.crossfadeTo(resourceId);
            } else {
                backgroundLoader.setBackImage(mainBg2, resourceId).restart();
            }
        } else {
            // On the first call or an unchanged id the image is set directly. App.debugFlag is
            // cleared on first use, so only one such call per process fades the image in.
            if(App.debugFlag) {
                App.debugFlag = false;
                LogUtils.warn("ccccc", "冷启动首先显示 " + resourceId);
                backgroundLoader.setFrontImage(resourceId).fadeIn(mainBg);
            } else {
                backgroundLoader.setFrontImage(resourceId);
            }
        }
        // Recorded after both branches so the next call compares against what is now shown.
        lastImageId = resourceId;
        // The chosen background id is persisted only when this card shows the city stored in
        // CityPrefs.
        if(cityCode.equals(CityPrefs.getPrefs().getCityCode())) {
            CityPrefs.getPrefs().setRealTimeBgImageId(resourceId);
        }


    }

    private int getAqiIcon(int aqi) {

        // Below 100 gives face1, 100 to 149 face2, 150 to 199 face3, and 200 or more face4. For
        // example, 150 falls to face3, and negative values, including -1, get face1.
        if(aqi < 100) {
            return R.drawable.ico_aqi_face1;
        } else if(aqi < 150) {
            return R.drawable.ico_aqi_face2;
        } else if(aqi < 200) {
            return R.drawable.ico_aqi_face3;
        } else {
            return R.drawable.ico_aqi_face4;
        }
    }

    @Subscribe
    public void onEventMainThread(NamedValue namedValue) {

        // The event name must match this card's city code. Its value is taken as the AQI and
        // adopted as aqiValue, overriding later cache lookups in updateAqi.
        if(model.cityCode.equals(namedValue.getName())) {
            if(model.mDataCalc != null && model.mWeatherRealTime != null) {
                int aqi = namedValue.getValue();
                model.mDataCalc.aqi = aqi;
                aqiValue = aqi;
                String st = App.getInstance().getString(R.string.rt_aqi) + aqi;
                WeatherManager.getInstance().realTimeAqiByCity.put(model.cityCode, aqi);
                aqiValueText.setText(st);
                aqiFace.setImageResource(getAqiIcon(aqi));
                model.mWeatherRealTime.getResult().setAqi(aqi);
                new FileCache<>().saveObject(model.mWeatherRealTime, FileCache.buildCacheKey(model.cityCode, "WeatherRealTimeBean"));
            } else {
                // Without computed data or a real-time bean the card tears itself down, which also
                // unregisters it from the bus.
                unbind();
            }

        }

    }

    public interface ViewClickCallback {
        public void onClicked(View view);
    }

    @Override
    protected void onShow() {
        super.onShow();
        if(statusBar != null) {
            statusBar.onResume();
        }

    }

    @Override
    protected void onFlush() {
        // The status bar is paused before the parent flush, the reverse of onShow, which resumes
        // it after the parent show.
        if(statusBar != null) {
            statusBar.onPause();
        }
        super.onFlush();
    }

    @Override
    public void onClick(View v) {
        // Only the drawer-home id is handled, by passing it to the inherited callback; clicks from
        // any other view are ignored.
        switch (v.getId()) {
            case R.id.iv_drawer_home:
                callback.onIntResult(v.getId());
                break;
        }

    }
}
