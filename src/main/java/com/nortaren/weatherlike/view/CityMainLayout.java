/*
 * Builds and drives one city's weather page: a status bar header above a pull-to-refresh list of
 * weather cards, fed by a WeatherDataModel loaded from WeatherManager. The constructor registers
 * the view on the default EventBus and calls loadCity, which inflates the layout once and wires
 * the status bar, scroll fading, refresh handling and adapter; release undoes this. A
 * pull-to-refresh goes through refreshWithThrottle. It uses the last refresh time in CityPrefs and
 * the pendingErrorRefresh flag to choose between a real request to KLocationService or
 * KWeatherUpdateService and a short fake spinner. EventBus events stop the spinner on errors,
 * start timed refreshes, recolor the status bar, and retitle or rebind the city.
 */
package com.nortaren.weatherlike.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.adapter.WeatherCardAdapt;
import com.nortaren.weatherlike.base.LogUtils;
import com.nortaren.weatherlike.base.UiThread;
import com.nortaren.weatherlike.bean.WeatherDataModel;
import com.nortaren.weatherlike.model.CityChangedEvent;
import com.nortaren.weatherlike.model.CountLabel;
import com.nortaren.weatherlike.model.ValueSource;
import com.nortaren.weatherlike.data.AppSettings;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.data.WeatherManager;
import com.nortaren.weatherlike.listener.IntCallback;
import com.nortaren.weatherlike.holder.WeatherRealTimeCardHolder;
import com.nortaren.weatherlike.service.KLocationService;
import com.nortaren.weatherlike.service.KWeatherUpdateService;
import com.nortaren.weatherlike.util.SystemUtils;
import com.nortaren.weatherlike.util.ToastUtil;
import com.nortaren.weatherlike.util.WeatherSnapshot;
import com.nortaren.weatherlike.util.WeatherUtils;
import com.nortaren.weatherlike.widget.FixedRecyclerView;
import com.nortaren.weatherlike.widget.StatusBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面天气展示UI
 */

public class CityMainLayout extends ICityCard {

    /**
     * Code of the city shown. loadCity sets it, and changeCity or a CityChangedEvent for the newly
     * located city can replace it.
     */
    public String cityCode;
    /**
     * Supplies the locate type and the selected city code. loadCity dereferences it, and release
     * sets it to null.
     */
    public CityProvider cityProvider;
    /**
     * Holds the hourly, daily, real-time, minutely and alert data for cityCode. The adapter is
     * built with this same object, so changeCity refills its fields in place instead of creating a
     * new model.
     */
    public WeatherDataModel dataModel;
    public FixedRecyclerView recyclerView;
    private StatusBar statusBarHelper;
    private RelativeLayout statusBarContainer;
    private TextView localCityText = null;
    private FixedRecyclerView.ScrollAlphaListener scrollAlphaListener;
    private WeatherRealTimeCardHolder.ViewClickCallback drawerHomeClickCallback;
    /**
     * Scroll distance used as the fade threshold and as the real-time click scroll. It is computed
     * once as headerHeight minus the status bar height and stays 0 until both heights are known.
     */
    private int statusBarOffset = 0;
    private MySwipeRefreshLayout swipeRefresh;
    /**
     * Set after the first loadCity call so that later calls do not inflate a second layout;
     * release does not clear it.
     */
    private boolean initialized;
    private ViewTreeObserver.OnGlobalLayoutListener statusBarLayoutListener;
    /**
     * Height of the adapter's real-time container, -1 until the adapter's layout listener first
     * records it.
     */
    private int headerHeight = -1;
    private boolean offsetComputed = false;
    /**
     * Last alpha applied to the status bar background, reapplied when a CityChangedEvent replaces
     * the background color.
     */
    private int scrollAlpha = 0;
    /**
     * Set when an unrecognised error code arrives. The next pull-to-refresh then runs at once,
     * bypassing the five-minute check, and clears the flag.
     */
    private boolean pendingErrorRefresh = false;
    private WeatherCardAdapt adapter;
    private RecyclerView.OnScrollListener scrollListener;
    private ImageView drawerHomeIcon;

    /**
     * The isRegistered check avoids registering twice, which EventBus rejects with an exception.
     */
    public CityMainLayout(Context context, String cityCode, CityProvider cityProvider, WeatherRealTimeCardHolder.ViewClickCallback clickCallBack) {
        super(context, cityCode);
        this.cityProvider = cityProvider;
        this.drawerHomeClickCallback = clickCallBack;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Called after the fields above are assigned, because loadCity reads cityProvider and
        // drawerHomeClickCallback.
        loadCity(cityCode);
    }

    /**
     * Layout-inflation constructor: it neither registers with EventBus nor calls loadCity, so the
     * content views and adapter stay null until loadCity runs.
     */
    public CityMainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Finds the status bar views inside the inflated layout, installs a layout listener that
     * derives statusBarOffset, and routes drawer icon clicks to drawerHomeClickCallback.
     */
    private void bindStatusBar(FrameLayout rootView) {
        statusBarContainer = (RelativeLayout) rootView.findViewById(R.id.status_bar_container);
        statusBarLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (statusBarContainer != null) {
                    // headerHeight comes from the adapter's layout listener, so layouts before it
                    // is measured compute nothing. Example: a 600 px header and a 150 px status
                    // bar give an offset of 450.
                    if (!offsetComputed && headerHeight != -1) {
                        offsetComputed = true;
                        statusBarOffset = headerHeight - statusBarContainer.getHeight();
                    }
                    // The listener removes itself only after the offset is computed, so it keeps
                    // listening until then.
                    if (offsetComputed) {
                        Log.e("zzzzz", " 移除 status_bar_container_layout_listener 的 LayoutListener ");
                        statusBarContainer.getViewTreeObserver().removeOnGlobalLayoutListener(statusBarLayoutListener);
                    }
                }
            }
        };
        statusBarContainer.getViewTreeObserver().addOnGlobalLayoutListener(statusBarLayoutListener);

        statusBarHelper = new StatusBar(statusBarContainer, cityCode);

        drawerHomeIcon = (ImageView) statusBarContainer.findViewById(R.id.iv_drawer_home);

        localCityText = (TextView) statusBarContainer.findViewById(R.id.tv_local_city);

        drawerHomeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback can be null: the XML constructor never sets it, and release clears
                // it.
                if (drawerHomeClickCallback != null) {
                    drawerHomeClickCallback.onClicked(view);
                }
            }
        });
    }

    public WeatherCardAdapt getAdapter() {
        return adapter;
    }

    @Override
    public void setClickListener(IntCallback drawerHomeClickCallback) {
        if (adapter != null) {
            adapter.setClickListener(drawerHomeClickCallback);
            adapter.realTimeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recyclerView.smoothScrollBy(recyclerView.getScrollX(), statusBarOffset);
                }
            };
        }
    }

    @Override
    public void release() {
        Log.e("Weather.main", "unInit");
        unregisterEventBus();

        statusBarLayoutListener = null;

        if (statusBarHelper != null) {
            statusBarHelper.release();
            statusBarHelper = null;
        }

        cityProvider = null;
        drawerHomeClickCallback = null;
        if (drawerHomeIcon != null) {
            drawerHomeIcon.setOnClickListener(null);
        }

        localCityText = null;
        if (statusBarContainer != null) {
            statusBarContainer.removeAllViews();
            statusBarContainer = null;
        }

        scrollAlphaListener = null;
        if (dataModel != null) {
            dataModel.onDestroy();
        }

        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.stopScroll();
            recyclerView.destroyDrawingCache();
            recyclerView.clearAnimation();
        }

        if (adapter != null) {
            adapter.refreshRealTimeCard();
            adapter.release();
        }
        // Removes the inflated content. swipeRefresh is still referenced by its field, so its
        // children are cleared separately below.
        this.removeAllViews();

        if (swipeRefresh != null) {
            swipeRefresh.clearAnimation();
            swipeRefresh.removeAllViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CountLabel countLabel) {
        Log.e("Weather.main", "CityMainLayout 接收到 RequestErrorEvent 事件 " + countLabel.getCode());
        UiThread.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });

        if (countLabel.getCode() == 9
                || countLabel.getCode() == 5
                || countLabel.getCode() == 3
                || countLabel.getCode() == 2
                || countLabel.getCode() == -1
                || countLabel.getCode() == 11
                || countLabel.getCode() == 13)
        {
            // Code 2 clears the flag stored under the label's text in SystemUtils.flagsByKey, and
            // code 13 shows the GPS-unavailable toast. The other known codes only stop the
            // spinner.
            if (countLabel.getCode() == 2) {
                SystemUtils.flagsByKey.put(countLabel.text, false);
            } else if (countLabel.getCode() == 13) {
                ToastUtil.show(getContext(), getResources().getString(R.string.gps_unavailable));
            } else if (countLabel.getCode() == 3) {
            }
        } else {
            // Lets the next pull skip the time check. Example: after an error one minute past the
            // last refresh, refreshDis would be 60000 and the pull would otherwise be a 1.5 s fake
            // refresh.
            pendingErrorRefresh = true;
            ToastUtil.show(getContext(), getResources().getString(R.string.network_unavailable));
        }
    }

    /**
     * Builds the page once: status bar, scroll fading, refresh handler, data model, adapter and
     * list. Any later call only sets initialized again and leaves cityCode unchanged.
     */
    public void loadCity(final String cityCode) {
        if (!initialized) {
            FrameLayout rootView = (FrameLayout) View.inflate(context, R.layout.main_weather, this);
            this.cityCode = cityCode;
            bindStatusBar(rootView);

            recyclerView = (FixedRecyclerView) rootView.findViewById(R.id.weather_recycler_View);
            // Fades the status bar background as the list scrolls. The alpha is recorded only when
            // a background drawable exists.
            scrollAlphaListener = new FixedRecyclerView.ScrollAlphaListener() {
                @Override
                public void setAlpha(int alpha) {
                    if (statusBarContainer != null) {
                        final Drawable mBackgroundDrawable = statusBarContainer.getBackground();
                        if (mBackgroundDrawable != null) {
                            scrollAlpha = alpha;
                            mBackgroundDrawable.setAlpha(alpha);
                        }
                    }
                }

                @Override
                public int getAlphaThreshold() {
                    return statusBarOffset;
                }

                @Override
                public void onThresholdPassed() {
                    // Once past the threshold, AppSettings is disabled; later passes find it
                    // already disabled.
                    if (AppSettings.getInstance().isEnabled()) {
                        AppSettings.getInstance().disable();
                    }
                }
            };
            recyclerView.setScrollAlphaListener(scrollAlphaListener);
            recyclerView.setScrollToBottomListener(new FixedRecyclerView.ScrollToBottomListener() {
                @Override
                public void onScrollToBottom() {
                }
            });
            swipeRefresh = (MySwipeRefreshLayout) findViewById(R.id.swipe);
            // Pre-measure refreshing is turned on only when the locate type is 0 and the city code
            // equals the app_name string resource.
            if (cityProvider.getLocateType() == 0
                    && this.cityCode.equals(getResources().getString(R.string.app_name))) {
                swipeRefresh.setPreMeasureRefreshing(true);
            } else {
                swipeRefresh.setPreMeasureRefreshing(false);
            }

            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A city that is not the located one, with a locate type other than 0,
                    // requests a weather update for its own code. The located city, or any city
                    // when the locate type is 0, starts the location service instead. Both paths
                    // go through the throttle.
                    if (!CityPrefs.getPrefs().getCityCode().equals(CityMainLayout.this.cityCode)
                            && cityProvider.getLocateType() != 0) {
                        Log.d("zzzzz", "CityMainLayout 非 定位的 准备刷新");
                        refreshWithThrottle(new RefreshAction() {
                            @Override
                            public void execute() {
                                KWeatherUpdateService.requestUpdate(true, CityMainLayout.this.cityCode);
                            }
                        });
                    } else {
                        Log.d("zzzzz", "CityMainLayout 定位的 刷新");
                        refreshWithThrottle(new RefreshAction() {
                            @Override
                            public void execute() {
                                KLocationService.startImmediately(true);
                            }
                        });
                    }
                }
            });

            if (cityProvider != null) {
                String selectCity = cityProvider.getCityCode();
                AppSettings.getInstance().setSelectedCity(selectCity);
            }
            // The model is filled from WeatherManager for this city before WeatherSnapshot is
            // constructed from it, and the adapter then receives the same model.
            dataModel = new WeatherDataModel();
            dataModel.cityCode = this.cityCode;
            dataModel.mHourlyDatas = WeatherManager.getInstance().getHourly(this.cityCode);
            dataModel.mDailyDatas = WeatherManager.getInstance().getDaily(this.cityCode);
            dataModel.mWeatherRealTime = WeatherManager.getInstance().getRealTime(this.cityCode);
            dataModel.mMinutelyData = WeatherManager.getInstance().getMinutely(this.cityCode);
            dataModel.mAlertBean = WeatherManager.getInstance().getAlert(this.cityCode);
            LogUtils.info("aaaaa", "初始化 mDataCalc " + this.cityCode);
            dataModel.mDataCalc = new WeatherSnapshot(dataModel);
            adapter = new WeatherCardAdapt(this.dataModel, statusBarHelper);
            // The first layout records the real-time container height for statusBarOffset. Any
            // later layout unregisters this listener from the real-time card's super container
            // observer, provided that card and container exist.
            adapter.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (headerHeight == -1) {
                        headerHeight = adapter.realTimeContainer.getHeight();
                    } else {
                        if (adapter != null && adapter.realTimeCard != null) {
                            if (adapter.realTimeCard.superContainer != null) {
                                ViewTreeObserver weatherRealTimeCardHolderLayoutListeners = adapter.realTimeCard.superContainer.getViewTreeObserver();
                                if (weatherRealTimeCardHolderLayoutListeners != null) {
                                    Log.e("zzzzz", " 移除 weatherRealTimeCardHolder 的 LayoutListener ");
                                    weatherRealTimeCardHolderLayoutListeners.removeOnGlobalLayoutListener(this);
                                }
                            }
                        }
                    }
                }
            };
            if (drawerHomeClickCallback != null) {
                adapter.setRealTimeListener(drawerHomeClickCallback);
            }else {
                Log.d("zzzzz", "CityMainLayout drawerHomeClickCallBack is null");
            }
            final LinearLayoutManager manager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(manager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Pull-to-refresh is enabled only while the first item is completely visible,
                    // so a downward drag mid-list scrolls instead of refreshing.
                    // findFirstCompletelyVisibleItemPosition returns -1 when no item is fully
                    // visible, which also disables it.
                    swipeRefresh.setEnabled(manager.findFirstCompletelyVisibleItemPosition() == 0);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            };
            // setOnScrollListener replaces any earlier listener; release removes this same
            // instance with removeOnScrollListener.
            recyclerView.setOnScrollListener(scrollListener);
            // The spinner shown here is stopped later by an error event, a value 7 event with no
            // refresh time, a throttled fake refresh or changeCity.
            if (WeatherUtils.isForecastStale()) {
                swipeRefresh.setRefreshing(true);
            }
        }
        initialized = true;
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(final ValueSource citySelectEvent) {
        if (citySelectEvent.getValue() == 7) {
            String enableCityCode = (String) citySelectEvent.getItem();
            Log.e("zzzzz", " CityMainLayout 隐藏加载圈的形式加载 " + cityCode + " --- " + enableCityCode);
            if (cityCode.equals(enableCityCode)) {
                long refreshDis = getRefreshTimeDis();
                if (refreshDis == -1) {
                    swipeRefresh.setRefreshing(false);
                    Log.e("zzzzz", " CityMainLayout 隐藏加载圈的形式加载 不存在上次刷新时间 " + cityCode);
                } else {
                    refreshWeather((String) citySelectEvent.getItem(), refreshDis, true);
                }
            }
        }
    }

    @Subscribe
    public void onEventMainThread(CityChangedEvent event) {
        if (event.getCityCode().equals(cityCode)) {
            if (event.getType() == 2) {
                statusBarContainer.setBackgroundColor(getResources().getColor(event.getColorRes()));
                statusBarContainer.getBackground().setAlpha(scrollAlpha);
            } else {
                updateCityTitle();
            }
        } else if (cityCode.equals(SystemUtils.previousLocatedCity) && event.getCityCode().equals(SystemUtils.locatedCity)) {
            cityCode = SystemUtils.locatedCity;
            updateCityTitle();
        }
    }

    /**
     * Rebinds this page to another city without rebuilding views. It stops the spinner, reloads
     * the shared model from WeatherManager, recalculates it, and has the adapter update its cards.
     * The title is updated only for a non-empty code.
     */
    public void changeCity(String cityCode) {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        this.cityCode = cityCode;
        dataModel.mHourlyDatas = WeatherManager.getInstance().getHourly(this.cityCode);
        dataModel.mDailyDatas = WeatherManager.getInstance().getDaily(this.cityCode);
        dataModel.mWeatherRealTime = WeatherManager.getInstance().getRealTime(this.cityCode);
        dataModel.mMinutelyData = WeatherManager.getInstance().getMinutely(this.cityCode);
        dataModel.mAlertBean = WeatherManager.getInstance().getAlert(this.cityCode);
        dataModel.calc();
        if (!TextUtils.isEmpty(this.cityCode)) {
            updateCityTitle();
        }
        adapter.updateCards(this.cityCode);
    }

    /**
     * The located city from CityPrefs gets the GPS icon and the name stored in prefs. Any other
     * city has no icon and takes its name from WeatherManager.
     */
    private void updateCityTitle() {
        if (CityPrefs.getPrefs().getCityCode().equals(cityCode)) {
            Drawable drawable = getResources().getDrawable(R.drawable.ico_gps);
            // setCompoundDrawables draws with the drawable's existing bounds, so they are set to
            // its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            localCityText.setCompoundDrawables(drawable, null, null, null);
            String name = CityPrefs.getPrefs().getCityName();
            localCityText.setText(name);
        } else {
            localCityText.setCompoundDrawables(null, null, null, null);
            String name = WeatherManager.getInstance().getCityName(cityCode);
            localCityText.setText(name);
        }
    }

    /**
     * Example: a last refresh six minutes ago gives 360000 ms, which passes the 300000 ms check.
     * The located city then restarts location, and any other city requests an update for
     * refreshCityCode.
     */
    private void refreshWeather(String refreshCityCode, long refreshDis, boolean refresh) {

        // Refreshes after five minutes or more, or whenever the shown publish time is stale. The
        // refresh flag only changes the log text.
        if (refreshDis >= 300000L || SystemUtils.publishTimeStale) {

            Log.e("zzzzz", " CityMainLayout 隐藏加载圈的形式加载 开始 " + cityCode);

            if (CityPrefs.getPrefs().getCityCode().equals(refreshCityCode)) {
                if (refresh) {
                    Log.e("zzzzz", "进入APP距离上次刷新  > 够5分钟 的 定位 刷新 " + cityCode);
                } else {
                    Log.e("zzzzz", "距离上次刷新时间在5分钟后 的 定位 刷新 " + cityCode);
                }
                KLocationService.startImmediately(true);
            } else {
                if (refresh) {
                    Log.e("zzzzz", "进入APP距离上次刷新  < 够5分钟 的 非定位 刷新 " + cityCode);
                } else {
                    Log.e("zzzzz", "距离上次刷新时间在5分钟后 的 非定位 刷新 " + cityCode);
                }
                KWeatherUpdateService.requestUpdate(true, refreshCityCode);
            }

        } else if (refresh) {
            Log.e("zzzzz", " 重新进入 APP ---- CityMainLayout 隐藏加载圈的形式加载 不满足 5 分钟 " + cityCode);
        }

    }

    @NonNull
    private void refreshWithThrottle(RefreshAction action) {
        if (pendingErrorRefresh) {
            pendingErrorRefresh = false;
            action.execute();
        } else {
            long refreshDis = getRefreshTimeDis();
            if (refreshDis > 300000L) {
                Log.e("zzzzz", "CityMainLayout refreshDis > 300000 的刷新");
                action.execute();
            } else {
                if (refreshDis == -1) {
                    Log.e("zzzzz", "距离上次刷新时间在5分钟内 的 非定位 刷新");
                    action.execute();
                } else {
                    Log.e("zzzzz", "小于 5 分钟，假刷新");
                    UiThread.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefresh.setRefreshing(false);
                        }
                    }, 1500);
                }
            }
        }
    }

    /**
     * Returns milliseconds since this city's last refresh in CityPrefs, or -1 when the stored time
     * is 0, which callers treat as never refreshed. Example: a stored time 45000 ms ago returns
     * 45000.
     */
    private long getRefreshTimeDis() {
        long previousTime = CityPrefs.getPrefs().getLastRefreshTime(cityCode);//拿到刷新城市的上次刷新时间
        Log.d("zzzzz", cityCode + " 的上次刷新时间是 ----- " + previousTime);
        return previousTime == 0 ? -1 : System.currentTimeMillis() - previousTime;
    }

    /**
     * Supplies the locate type, whose value 0 changes refresh routing and pre-measure refreshing,
     * and the city code that loadCity records as selected.
     */
    public interface CityProvider {
        int getLocateType();

        String getCityCode();
    }

    /**
     * Deferred refresh request that refreshWithThrottle either runs or replaces with a fake
     * refresh.
     */
    private interface RefreshAction {
        void execute();
    }
}
