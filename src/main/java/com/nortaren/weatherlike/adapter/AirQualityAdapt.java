/*
 * Two-page pager of air quality cards. Type 1 is the 24-hour card and type 2 is the 5-day card,
 * matching the item types that BaseAdapt sets up.
 */
package com.nortaren.weatherlike.adapter;

import android.view.ViewGroup;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.holder.AirQualityCardItem;
import com.nortaren.weatherlike.holder.ICardItem;

public class AirQualityAdapt extends BaseAdapt  {
    @Override
    public CharSequence getPageTitle(int position) {
       return items.get(position) == 1 ? App.getInstance().getString(R.string.air_24hours_today) : App.getInstance().getString(R.string.air_5days_today);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // currentType and currentCardItem follow the last page created. A ViewPager also creates
        // neighbours offscreen, so that page may not be the visible one.
        currentType = items.get(position);
        ICardItem item = new AirQualityCardItem(currentType , context);
        item.setItemClickListener(clickListener);
        container.addView(item);
        currentCardItem = item;
        return item;
    }

}
