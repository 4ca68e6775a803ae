/*
 * Pager adapter for the wind-speed card's tabs: each page is a WindSpeedCardItem built for the
 * type stored at its position in items. currentCardItem tracks the page the pager last made
 * primary, and onUnitChanged and resetCard forward to it.
 */
package com.nortaren.weatherlike.adapter;

import android.view.ViewGroup;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.holder.ICardItem;
import com.nortaren.weatherlike.holder.WindSpeedCardItem;

public class WindSpeedAdapt extends BaseAdapt {

    @Override
    public CharSequence getPageTitle(int position) {
        // A type of 1 gets the 24-hour title; any other value gets the five-day title.
        return items.get(position) == 1 ? App.getInstance()
                .getString(R.string.wind_speed_24hours_title) : App.getInstance()
                .getString(R.string.wind_speed_5days_title);
    }

    public void onUnitChanged() {
        ((WindSpeedCardItem) currentCardItem).onUnitChanged();
    }

    public void resetCard() {
        ((WindSpeedCardItem) currentCardItem).reset();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Every call builds a new item and makes it currentCardItem until setPrimaryItem names the
        // visible one, which onUnitChanged and resetCard then act on.
        currentType = items.get(position);
        ICardItem view = new WindSpeedCardItem(currentType, context);
        view.setItemClickListener(clickListener);
        container.addView(view);
        currentCardItem = view;

        return view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentType = items.get(position);
        currentCardItem = (ICardItem) object;
    }
}
