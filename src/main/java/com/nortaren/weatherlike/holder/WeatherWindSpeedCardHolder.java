/*
 * Builds the wind-speed card. WindSpeedAdapt backs the ViewPager, the inherited tabLayout is
 * linked to it, and the auto-made tabs are replaced by custom views whose clicks page the
 * ViewPager. City events call the adapter's updateCard, refreshAdapter forwards a unit change, and
 * unbind resets the adapter's card.
 */
package com.nortaren.weatherlike.holder;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.adapter.WindSpeedAdapt;
import com.nortaren.weatherlike.bean.WeatherDataModel;
import com.nortaren.weatherlike.core.App;

/**
 * Card with a wind-speed ViewPager and custom-view tabs.
 */
public class WeatherWindSpeedCardHolder extends TabCardHolder implements View.OnClickListener {

    private ViewPager viewPager;
    private WindSpeedAdapt adapter;

    public WeatherWindSpeedCardHolder(View view, WeatherDataModel model) {
        super(view, model);

        tabLayout = view.findViewById(R.id.community_tab_layout);
        viewPager = view.findViewById(R.id.community_view_pager);
        adapter = new WindSpeedAdapt();
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        initTabs();
        // Clears the plain tabs setupWithViewPager made, so each page gets exactly one custom-view
        // tab.
        tabLayout.removeAllTabs();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = View.inflate(App.getInstance(), R.layout.custom_tab_view, null);
            // Stores the page index that onClick reads back.
            tab.setTag(i);
            tab.setOnClickListener(this);
            TextView title = tab.findViewById(R.id.text);
            title.setText(adapter.getPageTitle(i));
            TabLayout.Tab mTab = tabLayout.newTab();
            mTab = mTab.setCustomView(tab);
            tabLayout.addTab(mTab);

        }


    }

    public void refreshAdapter() {
        // Lets the adapter redraw after a unit change; the holder keeps no unit state of its own.
        adapter.onUnitChanged();
    }

    @Override
    public void onEvent(String cityCode) {
        adapter.updateCard(cityCode);

    }

    /**
     * Only resets the adapter's shown card. Unlike the real-time card, this does not call
     * super.unbind.
     */
    @Override
    public void unbind() {
        adapter.resetCard();
    }

    @Override
    protected void onShow() {
        super.onShow();

    }

    @Override
    protected void onFlush() {
        super.onFlush();
    }

    @Override
    public void onClick(View v) {
        // Tag 0 smooth-scrolls to page 0, and any other tag goes to page 1.
        if ((int) v.getTag() == 0) {
            viewPager.setCurrentItem(0, true);
        } else {
            viewPager.setCurrentItem(1, true);
        }


    }
}
