/*
 * Card holder around an externally assigned TabLayout: initTabs recolours tab text on selection
 * changes and, when tab 0 is selected, clicks its custom view 500 ms later; events are ignored,
 * and unbind empties and releases the layout.
 */
package com.nortaren.weatherlike.holder;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.base.UiThread;
import com.nortaren.weatherlike.bean.WeatherDataModel;
import com.nortaren.weatherlike.core.App;

public class TabCardHolder extends ModelCardHolder {

    /**
     * Must be assigned before initTabs, which dereferences it; after unbind it is null again.
     */
    public TabLayout tabLayout;

    public TabCardHolder(View itemView, WeatherDataModel model) {
        super(itemView, model);
    }


    @Override
    public void onEvent(String event) {

    }

    @Override
    public void unbind() {
        if (tabLayout != null) {
            tabLayout.removeAllTabs();
            tabLayout.removeAllViewsInLayout();
            tabLayout = null;
        }
    }

    void initTabs() {
        // Every tab needs a custom view containing a TextView with id text, or these listeners
        // throw.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // Captured so the delayed runnable clicks the view of the tab that was selected,
                // even if selection moves meanwhile.
                final View tabView = tab.getCustomView();
                ((TextView) tab.getCustomView().findViewById(R.id.text)).setTextColor(
                        App.getInstance().getResources().getColor(R.color.base_card_title));

                if (tab.getPosition() == 0)
                    UiThread.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tabView.performClick();
                        }
                    }, 500);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ((TextView) tab.getCustomView().findViewById(R.id.text)).setTextColor(
                        App.getInstance().getResources().getColor(R.color.tt_description));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }
}
