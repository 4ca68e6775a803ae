/*
 * Builds a tabbed air-quality card. A ViewPager fed by AirQualityAdapt is linked to the inherited
 * tabLayout, and the tabs that linking creates are swapped for inflated custom views whose clicks
 * page the ViewPager. City events go straight to the adapter's updateCard, and unbind, onShow and
 * onFlush add nothing beyond the parent.
 */
package com.nortaren.weatherlike.holder;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.adapter.AirQualityAdapt;
import com.nortaren.weatherlike.bean.WeatherDataModel;
import com.nortaren.weatherlike.core.App;

public class WeatherAirQualityCardHolder extends TabCardHolder implements View.OnClickListener {

    private ViewPager viewPager;

    private AirQualityAdapt adapter;

    public WeatherAirQualityCardHolder(View view, WeatherDataModel model) {
        super(view, model);
        tabLayout = view.findViewById(R.id.community_tab_layout);
        viewPager = view.findViewById(R.id.community_view_pager);
        adapter = new AirQualityAdapt();
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        initTabs();
        // setupWithViewPager has already made one plain tab per page, so they are cleared and each
        // page gets a single custom-view tab instead.
        tabLayout.removeAllTabs();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = View.inflate(App.getInstance(), R.layout.custom_tab_view, null);
            // The page index stored as the tag is what onClick reads back to pick a page.
            tab.setTag(i);
            tab.setOnClickListener(this);
            TextView title = tab.findViewById(R.id.text);
            title.setText(adapter.getPageTitle(i));
            TabLayout.Tab mTab = tabLayout.newTab();
            mTab = mTab.setCustomView(tab);
            tabLayout.addTab(mTab);

        }


    }

    @Override
    public void onEvent(String cityCode) {
        adapter.updateCard(cityCode);

    }

    @Override
    public void unbind() {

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
        // Tag 0 smooth-scrolls to page 0, and any other tag selects page 1.
        if ((int) v.getTag() == 0) {
            viewPager.setCurrentItem(0, true);
        } else {
            viewPager.setCurrentItem(1, true);

        }


    }
}
