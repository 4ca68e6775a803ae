/*
 * Builds a tabbed humidity card. HumidityAdapt, held through its BaseAdapt type, backs a ViewPager
 * linked to the inherited tabLayout, and the tabs that linking creates are replaced by inflated
 * custom views whose clicks page the ViewPager. City events go to the adapter's updateCard, and
 * unbind, onShow and onFlush add nothing beyond the parent.
 */
package com.nortaren.weatherlike.holder;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.adapter.BaseAdapt;
import com.nortaren.weatherlike.adapter.HumidityAdapt;
import com.nortaren.weatherlike.bean.WeatherDataModel;
import com.nortaren.weatherlike.core.App;

public class WeatherHumidityCardHolder extends TabCardHolder implements View.OnClickListener {

    ViewPager viewPager;
    private BaseAdapt adapter;

    public WeatherHumidityCardHolder(View view, WeatherDataModel model) {
        super(view, model);
        tabLayout = view.findViewById(R.id.community_tab_layout);
        viewPager = view.findViewById(R.id.community_view_pager);
        adapter = new HumidityAdapt();
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        initTabs();
        // setupWithViewPager already made one plain tab per page, and clearing them leaves exactly
        // one custom-view tab per page.
        tabLayout.removeAllTabs();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = View.inflate(App.getInstance(), R.layout.custom_tab_view, null);
            // The page index stored here as the tag is what onClick reads back.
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
