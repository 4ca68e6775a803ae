/*
 * Abstract base for two-page card pagers. The constructor fixes the item types to 1 and 2,
 * subclasses build a card per type in instantiateItem, and they record it in currentType and
 * currentCardItem. destroyItem detaches and resets cards, and updateCard reapplies the recorded
 * type to the recorded card.
 */
package com.nortaren.weatherlike.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.holder.ICardItem;
import com.nortaren.weatherlike.holder.WindSpeedCardItem;
import com.nortaren.weatherlike.listener.IntCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapt extends PagerAdapter {


    /**
     * Holds exactly [1, 2] after construction. Position 0 is type 1 and position 1 is type 2.
     */
    protected List<Integer> items = new ArrayList<>();
    int currentType = 1;
    /**
     * Subclasses hand this listener to each card when it is created, so it must be set before the
     * pages are built to reach them.
     */
    public IntCallback clickListener;
    protected Context context;
    protected ICardItem currentCardItem;

    public BaseAdapt() {
        items.add(1);
        items.add(2);
        context = App.getInstance();
    }

    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page object is the card view itself, so identity comparison matches a view to its
        // page.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null && object instanceof ICardItem) {
            ICardItem item = (ICardItem) object;
            // Wind speed cards get reset2 first. Every card is then removed from the container and
            // reset.
            if (item instanceof WindSpeedCardItem) {
                ((WindSpeedCardItem) item).reset2();
            }
            container.removeView(item);
            item.reset();
        }
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // Type 1 gets the 24-hour title and any other type the 5-day one. Subclasses override this
        // with their own strings.
        return items.get(position) == 1 ? App.getInstance().getString(R.string.air_24hours_today) : App.getInstance().getString(R.string.air_5days_today);
    }

    /**
     * Reapplies the current type to currentCardItem: the last instantiated card, or the shown one
     * where a subclass tracks it. Nothing happens before any page exists.
     */
    public void updateCard(String city) {
        if (currentCardItem != null) {
            currentCardItem.setViewType(currentType);
        }
    }

}
