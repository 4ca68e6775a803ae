/*
 * Shows one city's summary card: a day or evening title, a text summary of the coming weather with
 * its icon, and an optional typhoon tip row. The constructor registers with the default EventBus
 * and builds the summary through a SummaryBuilder that shares the holder's model. For the current
 * city it stores the text in CityPrefs, then posts a sticky SummaryReadyEvent. Refreshes arrive
 * through onEvent, AlertRefreshEvent and CityEvent, and each one re-runs showAlert, which may
 * overwrite the summary text and icon with a typhoon warning. unbind drops the bus registration.
 */
package com.nortaren.weatherlike.holder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.activites.KFeedBackActivity;
import com.nortaren.weatherlike.bean.WeatherDataModel;
import com.nortaren.weatherlike.event.AlertRefreshEvent;
import com.nortaren.weatherlike.model.CityEvent;
import com.nortaren.weatherlike.event.SummaryReadyEvent;
import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.util.TimeFormatUtils;
import com.nortaren.weatherlike.view.ExpandTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CurrentSummaryHolder extends ModelCardHolder {

    private ImageView skyIcon;
    private TextView titleText;
    private ExpandTextView summaryText;
    /**
     * Only updateTitle sets this, so it must run before any buildSummary call that reads it.
     */
    private boolean isDaytime;
    private Context context;
    /**
     * Compared with CityEvent.getCityKey and handed to SummaryBuilder as its cityName, where
     * isCurrentCity calls equals on it, so it must be non-null.
     */
    private String cityKey = "";
    private SummaryBuilder summaryBuilder;
    private View rootView;
    private TextView taifengTipsView;

    public CurrentSummaryHolder(View view, WeatherDataModel dataModel, String cityKey) {
        super(view, dataModel);

        // The check stops a second register call from throwing when this instance is already
        // subscribed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        rootView = view;
        this.cityKey = cityKey;
        context = App.getInstance();
        summaryText = (ExpandTextView) view.findViewById(R.id.tv_summary_description);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        skyIcon = (ImageView) view.findViewById(R.id.iv_summary_sky);
        // Runs before buildSummary because it sets isDaytime, which the summary reads.
        titleText.setText(updateTitle());
        summaryBuilder = new SummaryBuilder(cityKey, model);
        // buildSummary returns null while the snapshot is not ready, and that null is passed on
        // unchanged.
        String summary = summaryBuilder.buildSummary(isDaytime, skyIcon);
        if (summaryBuilder.isCurrentCity()) {
            CityPrefs.getPrefs().setSummaryDescription(summary);
        }
        summaryText.setText(summary);
        // Called after setText, so a typhoon description, when present, replaces the plain
        // summary; the returned flag decides whether the tip row shows.
        updateTaifengTips(summaryBuilder.showAlert(skyIcon,summaryText));
        
        // Sticky, so subscribers that register later still learn that a summary was built.
        EventBus.getDefault().postSticky(new SummaryReadyEvent());
    }



    /**
     * The title is refreshed first, as in the constructor, so the summary uses the current
     * isDaytime.
     */
    @Override
    public void onEvent(String param) {
        // Unlike the constructor, nothing is touched until the snapshot is ready, so the views
        // keep their earlier content.
        if (model.mDataCalc.isReady()) {
            if (summaryText != null) {
                titleText.setText(updateTitle());
                summaryText.setText(summaryBuilder.buildSummary(isDaytime, skyIcon));
                updateTaifengTips(summaryBuilder.showAlert(skyIcon,summaryText));
            }
        }
    }

    @Override
    public void unbind() {
        // Pairs with the register call in the constructor; without it the bus keeps this holder
        // and its views reachable.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(AlertRefreshEvent config) {
        // Only the alert is re-evaluated; the summary stays as built unless a warning replaces it.
        updateTaifengTips(summaryBuilder.showAlert(skyIcon,summaryText));
    }

    @Subscribe
    public void onEventMainThread(CityEvent event) {
        if (cityKey.equals(event.getCityKey())) {
            try {
                // server_time is in seconds, and 1000L makes the product a long in milliseconds.
                // It is formatted in the city's stored zone and parsed back, so localTime follows
                // that zone's clock.
                long serverTime = model.mWeatherRealTime.getServer_time() * 1000L;
                model.mDataCalc.localTime = TimeFormatUtils.parseDateTime(TimeFormatUtils.formatHourWithZone(serverTime, CityPrefs.getPrefs().getTimeZoneId(cityKey)));
            } catch (Exception e) {
                // keep the previous local time
            }
            // Unlike onEvent, the title and isDaytime are not recomputed here.
            summaryText.setText(summaryBuilder.buildSummary(isDaytime, skyIcon));
            updateTaifengTips(summaryBuilder.showAlert(skyIcon,summaryText));
        }
    }

    /**
     * true shows the tip and its padding and attaches the click handler; false hides both. The tip
     * view is looked up once and then cached.
     */
    private void updateTaifengTips(boolean displayFlag) {

        if (taifengTipsView == null) {
            taifengTipsView = (TextView) rootView.findViewById(R.id.taifeng_tips);
        }
        if (!displayFlag) {
            taifengTipsView.setVisibility(View.GONE);
            rootView.findViewById(R.id.taifeng_padding).setVisibility(View.GONE);
        } else {
            taifengTipsView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.taifeng_padding).setVisibility(View.VISIBLE);
            // Each visible refresh sets a fresh listener, replacing the previous one.
            taifengTipsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The application context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is
                    // needed for startActivity to succeed.
                    Intent intent = new Intent(App.getInstance(), KFeedBackActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url", "http://typhoon.zjwater.gov.cn/wap.htm");
                    intent.putExtra("title", "台风实时路径图");
                    App.getInstance().startActivity(intent);

                }
            });
        }
    }

    /**
     * Returns the title resource and sets isDaytime as a side effect. An observation hour of 20 or
     * later gives summary_title2 and night mode: 19:59 is still daytime, while 20:00 is not. With
     * a null model the default title comes back and isDaytime keeps its last value.
     */
    private int updateTitle() {
        int titleResource =R.string.summary_title;
        if (model != null) {
            if (TimeFormatUtils.getHourOfDay(model.mDataCalc.observationTime.getTime()) >= 20) {
                isDaytime = false;
                titleResource = R.string.summary_title2;
            } else {
                isDaytime = true;
            }
        }

        return titleResource;

    }
}
