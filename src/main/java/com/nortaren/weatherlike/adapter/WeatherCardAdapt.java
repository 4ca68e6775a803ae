/*
 * Feeds one city's scrolling column of weather cards to a RecyclerView. cardTypes fixes the order
 * of card codes, getItemViewType hands a position's code to createCardHolder, and that switch
 * inflates the matching holder, keeps it in a per-kind field and, for ModelCardHolder ones, adds
 * it to cardItems so updateCards can push a city code to all of them. The first scroll views and
 * tab strips created are kept in package-private fields that MainPageAdapt.resetCardScroll reads
 * to reset a page. The adapter subscribes to EventBus when built; release() unsubscribes, makes
 * getItemCount return 0 and unbinds or drops what it holds, after which cardItems is null, so it
 * must not create holders or run updateCards again.
 */
package com.nortaren.weatherlike.adapter;

import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.bean.WeatherDataModel;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.model.NameHolder;
import com.nortaren.weatherlike.listener.IntCallback;
import com.nortaren.weatherlike.holder.CardHolder;
import com.nortaren.weatherlike.holder.CurrentSummaryHolder;
import com.nortaren.weatherlike.holder.DailyChartHolder;
import com.nortaren.weatherlike.holder.DetailCardHolder;
import com.nortaren.weatherlike.holder.HourlyChartHolder;
import com.nortaren.weatherlike.holder.ModelCardHolder;
import com.nortaren.weatherlike.holder.PlaceholderCardHolder;
import com.nortaren.weatherlike.holder.SunTimesHolder;
import com.nortaren.weatherlike.holder.TodayTomorrowHolder;
import com.nortaren.weatherlike.holder.WeatherAirQualityCardHolder;
import com.nortaren.weatherlike.holder.WeatherHumidityCardHolder;
import com.nortaren.weatherlike.holder.WeatherRealTimeCardHolder;
import com.nortaren.weatherlike.holder.WeatherWeeklyCardHolder;
import com.nortaren.weatherlike.holder.WeatherWindSpeedCardHolder;
import com.nortaren.weatherlike.view.hourly.BounceHorizontalScrollView;
import com.nortaren.weatherlike.widget.StatusBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class WeatherCardAdapt extends RecyclerView.Adapter {

    /**
     * Outer container of the first real-time holder built while both realTimeClickListener and
     * layoutListener were set; release() detaches layoutListener from it and empties it.
     */
    public FrameLayout realTimeContainer;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Read only when a real-time holder is created, so it must be set before that holder exists.
     */
    public View.OnClickListener realTimeClickListener;
    /**
     * Latest real-time holder, replaced each time code 1 is created.
     */
    public WeatherRealTimeCardHolder realTimeCard;
    private StatusBar statusBar;
    private WeatherDataModel weatherData;
    /**
     * Card codes in display order; position i shows the card whose code is cardTypes.get(i).
     */
    private ArrayList<Integer> cardTypes;
    /**
     * Every ModelCardHolder created so far, in creation order; updateCards walks it and release()
     * nulls it.
     */
    private ArrayList<ModelCardHolder> cardItems;
    private IntCallback clickListener;
    private WeatherRealTimeCardHolder.ViewClickCallback realTimeListener;
    /**
     * Package-private so MainPageAdapt.resetCardScroll can reach these; each keeps the first
     * matching view created and is nulled by release().
     */
    HorizontalScrollView weeklyScroll;
    BounceHorizontalScrollView hourlyScroll;
    BounceHorizontalScrollView minutesScroll;
    /**
     * Set only by release(); makes getItemCount report 0.
     */
    private boolean released;
    TabLayout windTabs, humidityTabs, airQualityTabs;
    /**
     * Latest holder of each kind, kept so release() can unbind it.
     */
    private CurrentSummaryHolder summaryCard;
    private PlaceholderCardHolder alertCard;
    private HourlyChartHolder hourCard;
    private TodayTomorrowHolder todayTomorrowCard;
    private WeatherWeeklyCardHolder weeklyCard;
    private DetailCardHolder detailCard;
    private WeatherAirQualityCardHolder airQualityCard;
    private WeatherHumidityCardHolder humidityCard;
    private WeatherWindSpeedCardHolder windSpeedCard;
    private SunTimesHolder sunriseCard;
    private DailyChartHolder minutesCard;

    public WeatherCardAdapt(WeatherDataModel data, StatusBar statusBar) {
        this.statusBar = statusBar;
        weatherData = data;
        cardTypes = new ArrayList<>();
        initCardTypes();
        cardItems = new ArrayList<>();
        released = false;
        // EventBus rejects a subscriber without @Subscribe methods, and onEventMainThread provides
        // one; the bus then keeps this adapter reachable until release() unregisters it.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    public void setClickListener(IntCallback listener) {
        this.clickListener = listener;
    }

    public void setRealTimeListener(WeatherRealTimeCardHolder.ViewClickCallback listener) {
        this.realTimeListener = listener;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Routed through recycleCard, which also calls the base implementation.
        recycleCard((CardHolder) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        setCardBackground((CardHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        onCardAttached((CardHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        onCardDetached((CardHolder) holder);
    }


    /**
     * With no threadMode given, EventBus calls this on the thread that posts the NameHolder; it
     * refreshes the wind-speed holder only if one was created.
     */
    @Subscribe
    public void onEventMainThread(NameHolder notifier){
        if (windSpeedCard != null)
            windSpeedCard.refreshAdapter();
    }

    public CardHolder createCardHolder(ViewGroup parent, int viewType) {
        CardHolder viewHolder = null;
        // Each code builds one holder kind. Example: position 3 has code 4, so it gets an
        // HourlyChartHolder inflated from weather_card_hour_layout. A code with no case leaves
        // viewHolder null, and null is returned.
        switch (viewType) {
            case 1:
                viewHolder = createRealTimeCard(parent);
                realTimeCard = (WeatherRealTimeCardHolder) viewHolder;
                break;
            case 2:
                viewHolder = new PlaceholderCardHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.weather_card_alert_layout, parent, false), weatherData);
                alertCard = (PlaceholderCardHolder) viewHolder;
                break;
            case 4:
                viewHolder = new HourlyChartHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.weather_card_hour_layout, parent, false), weatherData);
                hourCard = (HourlyChartHolder) viewHolder;
                // Only the first hourly chart's scroll view is kept; holders of the same kind
                // created later do not replace it. The weekly, tab and minutes fields below follow
                // the same rule.
                if (hourlyScroll == null)
                    hourlyScroll = ((HourlyChartHolder) viewHolder).getChart().scrollView;
                break;
            case 5:
                viewHolder = new TodayTomorrowHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.weather_card_today_tomorrow_layout, parent, false), weatherData);
                todayTomorrowCard = (TodayTomorrowHolder) viewHolder;
                break;
            case 6:
                viewHolder = new WeatherWeeklyCardHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.weather_card_weekly, parent, false), weatherData);
                weeklyCard = (WeatherWeeklyCardHolder) viewHolder;
                if (weeklyScroll == null)
                    weeklyScroll = ((WeatherWeeklyCardHolder) viewHolder).scroller;
                break;
            case 7:
                viewHolder = new DetailCardHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.weather_card_detail, parent, false), weatherData);
                detailCard = (DetailCardHolder) viewHolder;
                break;
            case 8:
                // Air quality is only shown for cities in China; other cities get an empty placeholder
                if (!CityPrefs.getPrefs()
                        .getCountry(weatherData.cityCode)
                        .equals("CN")){
                    // The empty holder is returned early, so it joins neither cardItems nor the
                    // click callback, and its unbind does nothing.
                    View view = new View(parent.getContext());
                    viewHolder = new CardHolder(view) {
                        @Override
                        public void unbind() {
                        }
                    };
                    return viewHolder;
                }
                 else {
                    viewHolder = new WeatherAirQualityCardHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.weather_card_air_quality, parent, false), weatherData);
                    airQualityCard = (WeatherAirQualityCardHolder) viewHolder;
                    if (airQualityTabs == null)
                        airQualityTabs = ((WeatherAirQualityCardHolder) viewHolder).tabLayout;
                }
                break;
            case 9:
                viewHolder = new DailyChartHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.weather_card_minutes_layout, parent, false), weatherData);
                minutesCard = (DailyChartHolder) viewHolder;
                if (minutesScroll == null)
                    minutesScroll = ((DailyChartHolder) viewHolder).getChart().scrollView;
                break;
            case 10:
                viewHolder = new WeatherHumidityCardHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.weather_card_humidity, parent, false), weatherData);
                humidityCard = (WeatherHumidityCardHolder) viewHolder;
                if (humidityTabs == null)
                    humidityTabs = ((WeatherHumidityCardHolder) viewHolder).tabLayout;
                break;
            case 11:
                viewHolder = new WeatherWindSpeedCardHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.weather_card_wind_speed, parent, false), weatherData);
                windSpeedCard = (WeatherWindSpeedCardHolder) viewHolder;
                if (windTabs == null)
                    windTabs = ((WeatherWindSpeedCardHolder) viewHolder).tabLayout;
                break;
            case 12:
                viewHolder = new CurrentSummaryHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.weather_card_summary_layout, parent, false), weatherData, weatherData.cityCode);
                summaryCard = (CurrentSummaryHolder) viewHolder;
                break;
            case 13:
                viewHolder = new SunTimesHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.weather_card_sunrise_sunset_layout, parent, false), weatherData);
                sunriseCard = (SunTimesHolder) viewHolder;
                break;
        }

        // Only ModelCardHolder instances are tracked and given the click listener, using whatever
        // clickListener holds at this moment; setClickListener after creation does not reach
        // existing holders.
        if (viewHolder != null && viewHolder instanceof ModelCardHolder) {
            cardItems.add(((ModelCardHolder) viewHolder));
            viewHolder.setCallback(clickListener);
        }

        return viewHolder;
    }

    @NonNull
    private CardHolder createRealTimeCard(ViewGroup parent) {
        WeatherRealTimeCardHolder viewHolder = new WeatherRealTimeCardHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.multiple_real_time_layout, parent, false), weatherData,
                statusBar);
        // The layout listener is attached only when both listeners are set, and only the first
        // such container is remembered.
        if (realTimeClickListener != null) {
            viewHolder.realTimeContainer.setOnClickListener(realTimeClickListener);
            if (layoutListener != null) {
                viewHolder.superContainer.getViewTreeObserver()
                        .addOnGlobalLayoutListener(layoutListener);
                if (this.realTimeContainer == null)
                    this.realTimeContainer = viewHolder.superContainer;
            }
        }
        return viewHolder;
    }

    public void setCardBackground(CardHolder holder, int position) {
        if (holder != null && holder instanceof ModelCardHolder) {
            // Position 0, the real-time card, keeps its layout background; any later
            // ModelCardHolder is painted w_text_primary.
            if (position == 1)
                ((ModelCardHolder) holder).itemView.setBackgroundResource(R.color.w_text_primary);
            else if (position > 1)
                ((ModelCardHolder) holder).itemView.setBackgroundResource(R.color.w_text_primary);
        }
    }

    public void recycleCard(CardHolder holder) {
        // The real-time and weekly holders stay bound through recycling; they are unbound only by
        // release() or, for the real-time one, refreshRealTimeCard().
        super.onViewRecycled(holder);
        if (!(holder instanceof WeatherRealTimeCardHolder) && !(holder instanceof WeatherWeeklyCardHolder))
            holder.unbind();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the card code itself, so createCardHolder switches on the same numbers
        // listed in initCardTypes.
        return cardTypes.get(position);
    }

    private void initCardTypes() {
        // The order of these adds is the on-screen order: real-time (1), summary (12),
        // today/tomorrow (5), hourly (4), weekly (6), detail (7), air quality (8), wind speed
        // (11), humidity (10), sunrise/sunset (13) and minutes (9), matching the layouts
        // createCardHolder inflates.
        cardTypes.add(1);
        cardTypes.add(12);
        cardTypes.add(5);
        cardTypes.add(4);
        cardTypes.add(6);
        cardTypes.add(7);
        cardTypes.add(8);
        cardTypes.add(11);
        cardTypes.add(10);
        cardTypes.add(13);
        cardTypes.add(9);
    }

    @Override
    public int getItemCount() {
        // Reports 0 once release() has run, so the RecyclerView asks for no more holders.
        return released ? 0 : cardTypes.size();
    }

    public void onCardAttached(CardHolder holder) {
        super.onViewAttachedToWindow(holder);
        // show() runs each time a model card comes on screen; onCardDetached pairs it with
        // flushPending() when the card leaves.
        if (holder instanceof ModelCardHolder)
            ((ModelCardHolder) holder).show();
    }

    public void onCardDetached(CardHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof ModelCardHolder)
            ((ModelCardHolder) holder).flushPending();
    }

    public void updateCards(String cityCode) {
        // Reaches every model holder created so far, on screen or not; after release() cardItems
        // is null and this loop throws NullPointerException.
        for (ModelCardHolder holder : cardItems)
            holder.onEvent(cityCode);
    }

    public void refreshRealTimeCard() {
        // Unbinds the real-time holder but keeps the reference, so a later refresh or release()
        // reaches the same holder.
        if (realTimeCard != null)
            realTimeCard.unbind();
    }



    public void release() {
        this.clickListener = null;
        // released is set before anything is torn down, so getItemCount already reports 0 during
        // the rest of the teardown.
        this.released = true;
        this.realTimeListener = null;
        // Unregistering stops NameHolder events from reaching windSpeedCard after it is unbound
        // below.
        EventBus.getDefault().unregister(this);
        if (statusBar != null) {
            statusBar.release();
            statusBar = null;
        }
        if (this.windTabs != null) {
            this.windTabs.removeAllViews();
            this.windTabs = null;
        }
        if (this.humidityTabs != null) {
            this.humidityTabs.removeAllViews();
            this.humidityTabs = null;
        }
        if (this.airQualityTabs != null) {
            this.airQualityTabs.removeAllViews();
            this.airQualityTabs = null;
        }
        if (this.cardItems != null) {
            this.cardItems.clear();
            this.cardItems = null;
        }
        // The data model was handed to every holder built here, so destroying it ends its use for
        // all cards at once.
        if (this.weatherData != null) {
            this.weatherData.onDestroy();
            this.weatherData = null;
        }
        if (cardTypes != null) {
            cardTypes.clear();
        }
        if (weeklyScroll != null) {
            this.weeklyScroll.removeAllViews();
            this.weeklyScroll = null;
        }
        if (hourlyScroll != null) {
            this.hourlyScroll.removeAllViews();
            this.hourlyScroll = null;
        }
        if (minutesScroll != null) {
            this.minutesScroll.removeAllViews();
            this.minutesScroll = null;
        }
        if (realTimeContainer != null) {
            // The listener is removed before layoutListener is nulled two lines later; in the
            // reverse order removeOnGlobalLayoutListener would receive null and the listener would
            // stay attached.
            realTimeContainer.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            realTimeContainer.removeAllViews();
            realTimeContainer = null;
        }
        layoutListener = null;
        // Each holder field is unbound in turn, and most are then cleared.
        if (realTimeCard != null) {
            realTimeCard.unbind();
            realTimeCard = null;
        }
        if (summaryCard != null) {
            summaryCard.unbind();
            summaryCard = null;
        }
        if (alertCard != null) {
            alertCard.unbind();
            alertCard = null;
        }
        if (hourCard != null) {
            hourCard.unbind();
            hourCard = null;
        }
        if (todayTomorrowCard != null) {
            todayTomorrowCard.unbind();
            todayTomorrowCard = null;
        }
        if (weeklyCard != null) {
            weeklyCard.unbind();
            weeklyCard = null;
        }
        if (detailCard != null) {
            detailCard.unbind();
            detailCard = null;
        }
        if (airQualityCard != null) {
            airQualityCard.unbind();
            airQualityCard = null;
        }
        if (humidityCard != null) {
            humidityCard.unbind();
            humidityCard = null;
        }
        if (windSpeedCard != null) {
            windSpeedCard.unbind();
        }
        if(sunriseCard != null){
            sunriseCard.unbind();
            sunriseCard = null;
        }
        if(minutesCard != null){
            minutesCard.unbind();
            minutesCard = null;
        }
    }
}
