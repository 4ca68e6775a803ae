/*
 * Two-page pager of humidity cards. Type 1 gets the 24-hour title and card, and type 2 the 5-day
 * ones, following the BaseAdapt item types.
 */
package com.nortaren.weatherlike.adapter;

import android.view.ViewGroup;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.holder.HumidityCardItem;
import com.nortaren.weatherlike.holder.ICardItem;

public class HumidityAdapt extends BaseAdapt {

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position) == 1 ? App.getInstance().getString(R.string.humidity_24hours_title) : App.getInstance().getString(R.string.humidity_5days_title);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Like the other card pagers, this records the newly built card as current. With offscreen
        // neighbours that card may not be the visible page.
        currentType = items.get(position);
        ICardItem item = new HumidityCardItem(currentType, context);
        item.setItemClickListener(clickListener);
        container.addView(item);
        currentCardItem = item;
        return item;
    }

}
