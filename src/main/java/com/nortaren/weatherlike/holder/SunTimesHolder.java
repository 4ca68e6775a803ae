/*
 * Fills a two-slot card with the next two sun events, each shown with a today or tomorrow label, a
 * sunrise or sunset icon and a formatted time. The constructor binds six views and fills them, and
 * onEvent repeats the fill. The events shown depend on where the snapshot's localTime falls
 * against today's sunrise and sunset. Index 0 of the daily arrays is today and index 1 is
 * tomorrow.
 */
package com.nortaren.weatherlike.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.bean.WeatherDataModel;
import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.util.TimeFormatUtils;

public class SunTimesHolder extends ModelCardHolder {

    /**
     * The first and second icon views are TextViews that carry the day label, with the sun icon
     * drawn above the text.
     */
    private TextView firstEventIcon = null;
    private TextView firstEvent = null;
    private TextView firstTime = null;
    private TextView secondEventIcon = null;
    private TextView secondEvent = null;
    private TextView secondTime = null;

    public SunTimesHolder(View view, WeatherDataModel dataModel) {
        super(view, dataModel);

        firstEventIcon = (TextView) view.findViewById(R.id.ss_first_event_ico);
        firstEvent = (TextView) view.findViewById(R.id.ss_first_event);
        firstTime = (TextView) view.findViewById(R.id.ss_first_time);

        secondEventIcon = (TextView) view.findViewById(R.id.ss_second_event_ico);
        secondEvent = (TextView) view.findViewById(R.id.ss_second_event);
        secondTime = (TextView) view.findViewById(R.id.ss_second_time);

        updateSunTimes();

    }

    @Override
    public void onEvent(String param) {
        updateSunTimes();
    }

    @Override
    public void unbind() {

    }

    /**
     * Any type other than "SUN_RISE" gives the sunset icon, so "SUN_DROP" acts only as a label.
     */
    private Drawable getSunIcon(String type) {
        Drawable icon;
        if (type.equals("SUN_RISE")) {
            icon =  App.getInstance().getResources().getDrawable(R.drawable.w_sunrise);
        }
        else {
            icon = App.getInstance().getResources().getDrawable(R.drawable.w_sunset);
        }
        return icon;
    }

    private void updateSunTimes() {

        // Nothing changes until the snapshot is ready, so the views keep their previous content.
        if (model.mDataCalc.isReady()) {
           if (model != null) {
               // At or before today's sunrise the card shows today's sunrise and sunset. At or
               // before today's sunset it shows today's sunset and tomorrow's sunrise; otherwise
               // tomorrow's sunrise and sunset. For example, with sunrise 06:00, sunset 18:30 and
               // localTime 12:00, the second case applies; a time equal to an event still counts
               // it as upcoming.
               if (model.mDataCalc.localTime.getTime() <= model.mDataCalc.dailySunrise[0].getTime()) {

                   firstEventIcon.setText(App.getInstance().getString(R.string.tt_today));
                   // The drawable goes in the top position, so the icon sits above the day label.
                   firstEventIcon.setCompoundDrawablesWithIntrinsicBounds(null, getSunIcon("SUN_RISE"),null,null);
                   firstEvent.setText(App.getInstance().getString(R.string.hourly_sun_rise));
                   firstTime.setText(TimeFormatUtils.formatTimeWithPattern(model.mDataCalc.dailySunrise[0].getTime()));

                   secondEventIcon.setText(App.getInstance().getString(R.string.tt_today));
                   secondEventIcon.setCompoundDrawablesWithIntrinsicBounds(null, getSunIcon("SUN_DROP"),null,null);
                   secondEvent.setText(App.getInstance().getString(R.string.hourly_sun_drop));
                   secondTime.setText(TimeFormatUtils.formatTimeWithPattern(model.mDataCalc.dailySunset[0].getTime()));

               } else if (model.mDataCalc.localTime.getTime() <= model.mDataCalc.dailySunset[0].getTime()) {

                   firstEventIcon.setText(App.getInstance().getString(R.string.tt_today));
                   firstEventIcon.setCompoundDrawablesWithIntrinsicBounds(null, getSunIcon("SUN_DROP"),null,null);
                   firstEvent.setText(App.getInstance().getString(R.string.hourly_sun_drop));
                   firstTime.setText(TimeFormatUtils.formatTimeWithPattern(model.mDataCalc.dailySunset[0].getTime()));

                   secondEventIcon.setText(App.getInstance().getString(R.string.tt_tomorrow));
                   secondEventIcon.setCompoundDrawablesWithIntrinsicBounds(null, getSunIcon("SUN_RISE"),null,null);
                   secondEvent.setText(App.getInstance().getString(R.string.hourly_sun_rise));
                   // dailySunrise and dailySunset need at least two entries for these tomorrow
                   // cases.
                   secondTime.setText(TimeFormatUtils.formatTimeWithPattern(model.mDataCalc.dailySunrise[1].getTime()));
               } else {
                   firstEventIcon.setText(App.getInstance().getString(R.string.tt_tomorrow));
                   firstEventIcon.setCompoundDrawablesWithIntrinsicBounds(null, getSunIcon("SUN_RISE"),null,null);
                   firstEvent.setText(App.getInstance().getString(R.string.hourly_sun_rise));
                   firstTime.setText(TimeFormatUtils.formatTimeWithPattern(model.mDataCalc.dailySunrise[1].getTime()));

                   secondEventIcon.setText(App.getInstance().getString(R.string.tt_tomorrow));
                   secondEventIcon.setCompoundDrawablesWithIntrinsicBounds(null, getSunIcon("SUN_DROP"),null,null);
                   secondEvent.setText(App.getInstance().getString(R.string.hourly_sun_drop));
                   secondTime.setText(TimeFormatUtils.formatTimeWithPattern(model.mDataCalc.dailySunset[1].getTime()));
               }
           }

        }

    }
}
