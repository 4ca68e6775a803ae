/*
 * Header of the drawer holding the saved-city list and the location controls. After inflation it
 * loads cities from the database on a background thread, then on the UI thread looks up its views
 * and fills a CityAdapter, creating the adapter and RecyclerView setup only once. The edit button
 * flips a shared editMode flag, reports it to the BoolCallback and restyles both the header and
 * the adapter's rows. The location switch turns auto-location on or off and posts EventBus events.
 * Views and adapter exist only after the first load finishes.
 */
package com.nortaren.weatherlike.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.activites.AddCityActivity;
import com.nortaren.weatherlike.base.AsyncTaskExecutor;
import com.nortaren.weatherlike.base.LogUtils;
import com.nortaren.weatherlike.base.UiThread;
import com.nortaren.weatherlike.bean.CityNode;
import com.nortaren.weatherlike.model.CodeLabel;
import com.nortaren.weatherlike.model.ValueSource;
import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.data.AppSettings;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.data.DataRegistry;
import com.nortaren.weatherlike.db.WeatherDbOperate;
import com.nortaren.weatherlike.listener.BoolCallback;
import com.nortaren.weatherlike.listener.StringCallback;
import com.nortaren.weatherlike.service.KLocationService;
import com.nortaren.weatherlike.util.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DrawerHeadLayout extends LinearLayout implements View.OnClickListener, StringCallback {

    CityAdapter adapter;
    RecyclerView cityRecyclerView;
    LinearLayoutManager layoutManager;

    HeadViews views;

    /**
     * Replaced on every load; the adapter keeps its own filtered copy.
     */
    List<CityNode> cities;
    boolean editMode;
    private BoolCallback listener;

    public DrawerHeadLayout(Context context) {
        super(context);
    }

    public DrawerHeadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerHeadLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Cities load only after inflation finishes, because initViews looks up child views that
        // exist only then.
        loadCities();
    }

    private void enableLocation() {
        AppSettings.getInstance().setShowNotice(false);
        CityPrefs.getPrefs().setLockScreenTime(0L);
        CityPrefs.getPrefs().setAutoLocation(true);
        EventBus.getDefault().post(new ValueSource() {
            @Override
            public Object getItem() {
                // payload reads the preference each time getItem is called, so a subscriber gets
                // the code current at that moment, not at posting time.
                return payload();
            }

            @Override
            public int getValue() {
                return 6;
            }

            public String payload() {
                return CityPrefs.getPrefs().getCityCode();
            }
        });
        KLocationService.startImmediately(true);
    }

    private void disableLocation() {
        // Turning location off goes ahead only when DataRegistry holds more than one entry; with
        // one or none the switch is forced back on and a warning toast is shown.
        if (DataRegistry.getInstance().size() > 1) {
            CityPrefs.getPrefs().setAutoLocation(false);
            //删除数据库
            if (WeatherDbOperate.getInstance().deleteByCityCode(CityPrefs.getPrefs().getCityCode())) {
                ToastUtil.show(App.getInstance(), this.getResources().getString(R.string.city_delete));
            }

            EventBus.getDefault().post(new ValueSource() {
                @Override
                public Object getItem() {
                    return payload();
                }

                @Override
                public int getValue() {
                    return 5;
                }

                public String payload() {
                    return CityPrefs.getPrefs().getCityCode();
                }
            });
        } else {
            views.locationSwitch.setChecked(true);
            ToastUtil.show(App.getInstance(), App.getInstance().getString(R.string.city_delete_warn));
        }
    }

    private void initViews() {
        // A new HeadViews is built on every load, so each reload finds the views again and
        // re-attaches their click listeners.
        views = new HeadViews();

        views.addCityText = findViewById(R.id.drawer_add_city);
        views.addCityText.setOnClickListener(this);

        views.closeLocationIcon = findViewById(R.id.real_drawer_add_city);
        views.closeLocationIcon.setOnClickListener(this);

        views.currentLocationItem = findViewById(R.id.current_location_item);

        views.locationSwitch = findViewById(R.id.location_switch);
        // A Switch has already toggled its checked state when onClick runs, so isChecked gives the
        // state the user just chose.
        views.locationSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (views.locationSwitch.isChecked()) {
                    enableLocation();
                } else {
                    disableLocation();
                }
            }
        });
        // setChecked does not fire the click listener, so restoring the saved state here does not
        // trigger enable or disable.
        views.locationSwitch.setChecked(CityPrefs.getPrefs().isAutoLocation());

        views.currentLocationText = findViewById(R.id.drawer_current_location);
        views.currentLocationText.setOnClickListener(this);

        views.editButton = findViewById(R.id.drawer_edit);
        views.editButton.setOnClickListener(this);

    }

    private void loadCities() {
        // The database read runs off the UI thread; view lookups and adapter updates are posted
        // back to it.
        AsyncTaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                cities = WeatherDbOperate.getInstance().loadCities();
                UiThread.post(new Runnable() {
                    @Override
                    public void run() {
                        initViews();
                        refreshCityList();
                    }
                });
            }
        });
    }

    void refreshCityList() {
        // A null cityRecyclerView marks the first run: the adapter, layout manager and this view
        // as listener are set up once, and later calls only push the new list.
        if (cityRecyclerView == null) {
            adapter = new CityAdapter();
            cityRecyclerView = findViewById(R.id.city_recycle_view);
            layoutManager = new LinearLayoutManager(App.getInstance());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            cityRecyclerView.setLayoutManager(layoutManager);
            cityRecyclerView.setAdapter(adapter);
            adapter.setListener(this);
        }
        adapter.setCities(cities);
        // With auto-location off, the current-location row is hidden outside edit mode;
        // toggleEditUi shows it while editing.
        if(!CityPrefs.getPrefs().isAutoLocation()){
            views.currentLocationItem.setVisibility(GONE);
        }
    }

    public void setListener(BoolCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onStringResult(String result) {
        // Removes from the adapter's list without notifying it.
        adapter.removeCity(result);
    }


    public void reloadCities(String source) {
        // The argument is not used; every call reloads the full list from the database.
        loadCities();
    }

    public void exitEditMode() {
        // Needs a finished first load, because toggleEditUi uses views and adapter.
        editMode = false;
        toggleEditUi();
    }

    /**
     * Holds the header views found by initViews; the edit button's label and the switch's
     * visibility change together.
     */
    private final class HeadViews {
        TextView addCityText;
        ImageView closeLocationIcon;
        RelativeLayout currentLocationItem;
        Switch locationSwitch;
        TextView currentLocationText;
        TextView editButton;



        void showEditControls() {
            editButton.setText(R.string.drawer_done);
            locationSwitch.setVisibility(VISIBLE);
        }

        void hideEditControls() {
            editButton.setText(R.string.drawer_edit);
            locationSwitch.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.real_drawer_add_city:
            case R.id.drawer_add_city:
                // Both add-city views open the same screen; the new-task flag lets startActivity
                // work even if getContext is not an Activity.
                intent = new Intent(getContext(), AddCityActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                break;

            case R.id.drawer_current_location:
                // 被点击后定位到当前位置
                postCurrentLocation();
                break;

            case R.id.drawer_edit:
                editMode = !editMode;
                // listener must be set before the edit button is tapped; it receives the new mode
                // before the UI is restyled.
                listener.onBoolResult(editMode);
                toggleEditUi();
                break;

            default:
                break;
        }
        // Logs every click with the view's tag, including clicks that match no case.
        LogUtils.info("DrawerHead", " " + v.getTag());
    }

    private void postCurrentLocation() {
        EventBus.getDefault().post(new ValueSource() {
            @Override
            public Object getItem() {
                return payload();
            }

            @Override
            public int getValue() {
                return 4;
            }

            public Integer payload() {
                return 1;
            }
        });
        // Unlike a name tap in CityHolder, which posts a CodeLabel with 1 and the city name, this
        // posts one with 0 and the stored city code.
        EventBus.getDefault().post(new CodeLabel(0, CityPrefs.getPrefs().getCityCode()));
    }

    private void toggleEditUi() {
        if (editMode) {
            views.showEditControls();
            adapter.enterEditMode();
            views.closeLocationIcon.setVisibility(VISIBLE);
            views.addCityText.setVisibility(GONE);
            views.currentLocationItem.setVisibility(VISIBLE);
        } else {
            views.hideEditControls();
            adapter.exitEditMode();
            views.closeLocationIcon.setVisibility(GONE);
            views.addCityText.setVisibility(VISIBLE);
            // Leaving edit mode hides the current-location row again only when auto-location is
            // off; otherwise it stays visible.
            if(!CityPrefs.getPrefs().isAutoLocation()){
                views.currentLocationItem.setVisibility(GONE);
            }

        }

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
