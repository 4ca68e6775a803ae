/*
 * Shows today's and tomorrow's daily forecast side by side: sky icon and description, low and high
 * temperature, and wind. The constructor binds eight views and fills them from the snapshot's
 * daily arrays at index 0 and 1, and onEvent repeats the fill. Nothing is drawn until the snapshot
 * reports ready.
 */
package com.nortaren.weatherlike.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.bean.WeatherDataModel;
import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.util.WeatherResourceHelper;
import com.nortaren.weatherlike.util.WeatherUnits;

public class TodayTomorrowHolder  extends ModelCardHolder{
    private ImageView todaySkyIcon = null;
    private TextView todaySkyDes = null;
    private TextView todayTemperature = null;
    private TextView todayWind = null;
    private ImageView tomorrowSkyIcon = null;
    private TextView tomorrowSkyDes = null;
    private TextView tomorrowWind = null;
    private TextView tomorrowTemperature = null;
    Context context;
    public TodayTomorrowHolder(View itemView, WeatherDataModel dataModel) {
        super(itemView, dataModel);
        todaySkyIcon = (ImageView) itemView.findViewById(R.id.tt_today_sky_ico);
        todaySkyDes = (TextView) itemView.findViewById(R.id.tt_today_sky_des);
        todayTemperature = (TextView) itemView.findViewById(R.id.tt_today_temperature);
        todayWind = (TextView) itemView.findViewById(R.id.tt_today_wind);
        tomorrowSkyIcon = (ImageView) itemView.findViewById(R.id.tt_tomorrow_sky_ico);
        tomorrowSkyDes = (TextView) itemView.findViewById(R.id.tt_tomorrow_sky_des);
        tomorrowWind = (TextView) itemView.findViewById(R.id.tt_tomorrow_wind);
        tomorrowTemperature = (TextView) itemView.findViewById(R.id.tt_tomorrow_temperature);
        context = App.getInstance();
        updateForecast();
    }

    @Override
    public void onEvent(String param) {
        updateForecast();
    }

    @Override
    public void unbind() {
        // Delegates to ModelCardHolder, since this holder adds no registration of its own.
        super.unbind();
    }

    private void updateForecast() {
        if (model.mDataCalc.isReady()) {
            if (model != null) {

                    // The casts truncate toward zero before formatting, so 23.7 becomes 23 and
                    // -2.6 becomes -2.
                    int minTemp = (int) model.mDataCalc.dailyMinTemp[0];
                    int maxTemp = (int) model.mDataCalc.dailyMaxTemp[0];
                    String skyCode = model.mDataCalc.dailySkycon[0];

                    // The low is formatted with true and the high with false, then joined as "low
                    // / high".
                    String minText = WeatherUnits.formatTemperature(minTemp, true);
                    String maxText = WeatherUnits.formatTemperature(maxTemp, false);
                    // One daily sky code feeds both the icon and the description text.
                    todaySkyIcon.setImageResource(WeatherResourceHelper.getSkyIcon(skyCode));
                    todaySkyDes.setText(WeatherResourceHelper.getSkyText(skyCode));
                    todayTemperature.setText(minText + " / " + maxText);

                    // The direction name is followed directly by the formatted speed, with no
                    // separator.
                    String windText = WeatherUnits.getWindDirectionName(model.mDataCalc.dailyWindDirection[0]) + WeatherUnits.formatWindSpeed(model.mDataCalc.dailyWindSpeed[0]);
                    todayWind.setText(windText);

                    // The locals are reused for tomorrow at index 1, so each daily array needs at
                    // least two entries.
                    minTemp = (int) model.mDataCalc.dailyMinTemp[1];
                    maxTemp = (int) model.mDataCalc.dailyMaxTemp[1];
                    skyCode = model.mDataCalc.dailySkycon[1];

                    minText = WeatherUnits.formatTemperature(minTemp, true);
                    maxText = WeatherUnits.formatTemperature(maxTemp, false);

                    tomorrowSkyIcon.setImageResource(WeatherResourceHelper.getSkyIcon(skyCode));
                    tomorrowSkyDes.setText(WeatherResourceHelper.getSkyText(skyCode));
                    tomorrowTemperature.setText(minText + " / " + maxText);

                    windText = WeatherUnits.getWindDirectionName(model.mDataCalc.dailyWindDirection[1]) + WeatherUnits.formatWindSpeed(model.mDataCalc.dailyWindSpeed[1]);
                    tomorrowWind.setText(windText);
            }
        }
    }
}
