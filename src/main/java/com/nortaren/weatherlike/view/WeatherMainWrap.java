/*
 * Connects the main ViewPager of city weather pages to its MainPageAdapt, a detail
 * DrawerController and the EventBus. CodeLabel events jump the pager to a city's page. A page
 * selection stores the selected city in AppSettings, tells the optional PageSelectedListener, and
 * posts a ValueSource event carrying the city. Adding, removing and updating cities go to the
 * adapter; adding also reloads the drawer's cities.
 */
package com.nortaren.weatherlike.view;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.adapter.MainPageAdapt;
import com.nortaren.weatherlike.base.LogUtils;
import com.nortaren.weatherlike.model.CodeLabel;
import com.nortaren.weatherlike.model.ValueSource;
import com.nortaren.weatherlike.data.AppSettings;
import com.nortaren.weatherlike.holder.WeatherRealTimeCardHolder;
import com.nortaren.weatherlike.listener.IntCallback;
import com.nortaren.weatherlike.ui.DrawerController;
import com.nortaren.weatherlike.util.DensityUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WeatherMainWrap implements ViewPager.OnPageChangeListener, IntCallback {
    private MainPageAdapt pageAdapter;
    private ViewPager viewPager;
    private DrawerController detailController;

    private String lastCity;

    /**
     * Created in initViewPager; any card click sent through it opens the detail drawer.
     */
    public WeatherRealTimeCardHolder.ViewClickCallback cardListener;

    public WeatherMainWrap(Window window, Activity activity) {

        // EventBus refuses to register the same subscriber twice, so the check keeps a second
        // registration from throwing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The pager is set up before detailController exists; cardListener reads detailController
        // only when clicked, so this order holds as long as no click arrives during construction.
        initViewPager(window);
        this.detailController = new DrawerController(window, activity);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Code 0 goes to the first page, and any other code goes to the page the adapter finds for the
     * label; lastCity keeps the label so onPageSelected can fall back to it.
     */
    @Subscribe
    public void onEventMainThread(CodeLabel codeLabel) {
        lastCity = codeLabel.getLabel();
        int curPage = codeLabel.getCode();
        if (curPage != 0) {
            //显示索引页
            curPage = pageAdapter.indexOfCity(lastCity);
        }
        viewPager.setCurrentItem(curPage);

    }

    private void initViewPager(Window window) {
        viewPager = (ViewPager) window.findViewById(R.id.main_view_page);
        cardListener = new WeatherRealTimeCardHolder.ViewClickCallback() {
            @Override
            public void onClicked(View v) {
                detailController.openDrawer();
            }
        };
        // The adapter gets this wrap, and its click results come back to onIntResult.
        pageAdapter = new MainPageAdapt(WeatherMainWrap.this);
        pageAdapter.setClickListener(this);
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(0);
        // This wrap becomes the pager's only page change listener.
        viewPager.setOnPageChangeListener(this);
        // The 5 dp margin between pages is converted to pixels and filled with the page_margin_bg
        // drawable.
        viewPager.setPageMargin(DensityUtils.dpToPx(5.0F));
        viewPager.setPageMarginDrawable(R.drawable.page_margin_bg);
    }

    /**
     * @param city should show
     */
    public void updateWeather(String city) {
        pageAdapter.updateWeather(city);
    }

    /**
     * @param city should show
     * @param index should display city
     */
    public void addCity(String city, int index) {
        pageAdapter.addCity(city, index);
        // The drawer's city list is reloaded with the added city after the adapter has it.
        detailController.reloadCities(city);
    }

    public void openDrawer() {
        detailController.openDrawer();
    }

    public void closeDrawer() {
        detailController.closeDrawer();
    }
    /**
     *  remove city on selected page
     */
    public void removeCity(String city) {
        pageAdapter.removeCity(city, true, true);
    }
    @Override
    public void onIntResult(int code) {
        // Click results from the adapter are only logged.
        Log.d("zzzzz","WeatherMainWrap IClickListener");
    }
    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }
    public interface PageSelectedListener {
        void onPageSelected(int pageIndex);

    }
    /**
     * Stays null until set; onPageSelected checks it before calling.
     */
    private PageSelectedListener pageSelectedListener;

    public WeatherMainWrap.PageSelectedListener getPageSelectedListener() {
        return pageSelectedListener;
    }

    public void setPageSelectedListener(
            WeatherMainWrap.PageSelectedListener pageSelectedListener) {
        this.pageSelectedListener = pageSelectedListener;
    }

    @Override
    public void onPageSelected(final int index) {
        // lastCity comes only from CodeLabel events, so the fallback is null if no such event has
        // arrived.
        String city = pageAdapter.getCityCode(index);
        //删除的数据 切换的瞬间 CityCode 获取不到 city
        final String realCity = city == null ? lastCity : city;
        /*记录城市当前选中*/
        AppSettings.getInstance().setSelectedCity(realCity);
        // The selected city is stored in AppSettings before the listener is called, so the
        // listener already sees the new value.
        if (pageSelectedListener != null) {
            pageSelectedListener.onPageSelected(index);
        }

        LogUtils.info("mmmmm", "当时显示的页卡是 position: " + index + " realCity " + realCity);

        // Subscribers get the selected city from getItem; getValue returns the fixed code 7.
        ValueSource obj = new ValueSource() {
            @Override
            public Object getItem() {
                return getCity();
            }
            @Override
            public int getValue() {
                return 7;
            }
            public String getCity(){
                return realCity;
            }

        };

        EventBus.getDefault().post(obj);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
