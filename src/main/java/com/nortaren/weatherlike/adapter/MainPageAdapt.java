/*
 * Backs a ViewPager of per-city weather pages: cityCodes fixes the page order and cardMap caches
 * each page's card view by city code. The constructor seeds that order from the stored cities,
 * placing the auto-located one first, and registers each code with DataRegistry; addCity,
 * removeCity and updateWeather later edit the list, keep registration in step and then ask the
 * pager to refresh. instantiateItem builds or reuses a CityMainLayout for a code and destroyItem
 * releases it, so a card lives only while the pager holds its page. Once removeCity is asked to
 * rebuild, getItemPosition answers POSITION_NONE, so every later refresh recreates all pages
 * instead of keeping them.
 */
package com.nortaren.weatherlike.adapter;

import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.nortaren.weatherlike.base.LogUtils;
import com.nortaren.weatherlike.bean.CityNode;
import com.nortaren.weatherlike.data.AppSettings;
import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.data.DataRegistry;
import com.nortaren.weatherlike.db.WeatherDbOperate;
import com.nortaren.weatherlike.model.CityChangedEvent;
import com.nortaren.weatherlike.listener.IntCallback;
import com.nortaren.weatherlike.util.SystemUtils;
import com.nortaren.weatherlike.view.CityMainLayout;
import com.nortaren.weatherlike.view.ICityCard;
import com.nortaren.weatherlike.view.WeatherMainWrap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MainPageAdapt extends PagerAdapter {
    /**
     * Built card views keyed by city code. instantiateItem fills it, and destroyItem or removeCity
     * releases and drops entries, so a code with no entry simply has no page built at present.
     */
    private Map<String, ICityCard> cardMap;
    /**
     * Page order: a city's pager position is its index here, and getCount, getCityCode,
     * indexOfCity and the card provider all read it.
     */
    private List<String> cityCodes;
    /**
     * Stored cities as loaded once by the constructor; later additions and removals change only
     * cityCodes.
     */
    private List<CityNode> cityNodes;
    /**
     * Handed to each card when instantiateItem creates it; a card built earlier keeps the listener
     * it got then.
     */
    public IntCallback clickListener;

    public boolean pendingRebuild;
    /**
     * Supplies the ViewPager, the card listener and the page-selected hook that instantiateItem
     * uses.
     */
    private WeatherMainWrap mainWrap;

    public MainPageAdapt(WeatherMainWrap mainWrap) {
        this.cityCodes = new ArrayList<>();
        this.cardMap = new HashMap<>();
        this.pendingRebuild = false;
        this.mainWrap = mainWrap;
        this.cityNodes = WeatherDbOperate.getInstance()
                .loadCities();
        // The auto-located city goes to index 0 and the rest keep their stored order. Example:
        // stored [X, AUTO, Y] with auto location on gives [AUTO, X, Y]; with it off, the AUTO node
        // is skipped and never registered, giving [X, Y].
        for (CityNode node : cityNodes) {
            if (node.getType() == CityNode.TYPE_AUTO && !CityPrefs.getPrefs()
                    .isAutoLocation())
                continue;
            if (node.getType() == CityNode.TYPE_AUTO) {
                cityCodes.add(0, node.getCityCode());
            } else {
                cityCodes.add(node.getCityCode());
            }

            DataRegistry.getInstance()
                    .register(node.getCityCode());
        }
    }

    /**
     * The located city code is unregistered, re-registered and made the selected city. It is inserted
     * at index 0 only if it is not already listed, so it never gets a second page.
     */
    private void addDefaultCity() {
        DataRegistry.getInstance()
                .unregister(SystemUtils.locatedCity);
        DataRegistry.getInstance()
                .register(SystemUtils.locatedCity);
        AppSettings.getInstance()
                .setSelectedCity(SystemUtils.locatedCity);
        if (!cityCodes.contains(SystemUtils.locatedCity)) {
            cityCodes.add(0, SystemUtils.locatedCity);
        }
    }

    public void addCity(String cityCode, int type) {
        LogUtils.warn("Weather.",
                " 添加一个城市到 ViewPager addItem " + cityCode + " --- " + type);
        // Registration happens before any check, so an empty or already listed code is registered
        // too.
        DataRegistry.getInstance()
                .register(cityCode);
        if (!TextUtils.isEmpty(cityCode)) {
            // A listed code only triggers a refresh and returns, so the list is unchanged.
            if (cityCodes.contains(cityCode)) {
                LogUtils.warn("Weather.",
                        " 添加一个城市到 ViewPager addItem 已存在 " + cityCode);
                notifyDataSetChanged();
                return;
            } else {
                // The code saved in CityPrefs takes the first page; any other new code is appended
                // as the last page.
                if (cityCode.equals(CityPrefs.getPrefs()
                        .getCityCode())) {
                    this.cityCodes.add(0, cityCode);
                } else {
                    this.cityCodes.add(cityCode);
                }

            }
            // When previousLocatedCity equals the empty string only a refresh follows; otherwise
            // the previous and current located codes are compared below.
            if (SystemUtils.previousLocatedCity.equals(""))
                notifyDataSetChanged();
            else {
                // A previous located city that differs from the new one is deleted and removed,
                // and the new one becomes selected. This branch returns after the sticky event,
                // skipping the final log.
                if (!SystemUtils.previousLocatedCity.equals(SystemUtils.locatedCity)) {
                    WeatherDbOperate.getInstance()
                            .deleteByCityCode(SystemUtils.previousLocatedCity);
                    AppSettings.getInstance()
                            .setSelectedCity(SystemUtils.locatedCity);
                    // notifyChange true refreshes the pager, and rebuild true sets pendingRebuild
                    // so every page is recreated rather than reused.
                    removeCity(SystemUtils.previousLocatedCity, true, true);
                    // Posted sticky, so a subscriber that registers later still receives the
                    // latest CityChangedEvent.
                    EventBus.getDefault()
                            .postSticky(new CityChangedEvent(SystemUtils.locatedCity, -1, 3));
                    return;
                } else
                    notifyDataSetChanged();
            }
        }
        LogUtils.warn("Weather.",
                " 添加一个城市后 mCards size " + cityCodes.size());
    }

    /**
     * The code is unregistered even when it is empty or not listed. A cached card gets release()
     * before it leaves cardMap. rebuild sets pendingRebuild, and nothing in this class clears
     * it, so getItemPosition keeps returning POSITION_NONE afterwards. notifyChange decides
     * whether notifyDataSetChanged() runs.
     */
    public void removeCity(String city, boolean notifyChange, boolean rebuild) {
        DataRegistry.getInstance()
                .unregister(city);
        if (!TextUtils.isEmpty(city)) {
            // List.remove(Object) drops only the first match and reports whether one was found.
            if (cityCodes.remove(city)) {
                Log.e("zzzzz", " MainPageAdapt 移除 " + city + " 成功");
            } else {
                Log.e("zzzzz", " MainPageAdapt 移除 " + city + " 失败");
                if (!cityCodes.contains(city)) {
                    Log.e("zzzzz", " MainPageAdapt mCards 不包含 " + city);
                }
            }
            if (cardMap.get(city) != null) {
                cardMap.get(city)
                        .release();
                cardMap.remove(city);
            }
        }
        if (rebuild)
            pendingRebuild = true;
        if (notifyChange)
            notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts every listed code, whether or not its card has been built yet.
        return cityCodes.size();
    }

    public String getCityCode(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getCount() - 1.
        return this.cityCodes.get(index);
    }


    /**
     * PagerAdapter's default answer, POSITION_UNCHANGED, keeps pages in place only while no
     * rebuild is pending and isShowNotice() is true; if either condition fails,
     * notifyDataSetChanged recreates every page.
     */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager recreate the page
        return !pendingRebuild && AppSettings.getInstance()
                .isShowNotice() ? super.getItemPosition(object) : POSITION_NONE;
    }


    /**
     * instantiateItem returns the card view itself as the page key, so identity is the whole test.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String cityCode = cityCodes.get(position);
        ICityCard card = cardMap.get(cityCode);
        // A cached card is reused as is; otherwise a CityMainLayout is built and cached under its
        // city code.
        if (card == null) {
            // The provider answers with the pager's current page, not this card's own code:
            // getCityCode returns the code at the current item and getLocateType the current
            // index.
            card = new CityMainLayout(container.getContext(), cityCode, new CityMainLayout.CityProvider() {
                @Override
                public String getCityCode() {
                    return cityCodes.get(mainWrap.getViewPager()
                            .getCurrentItem());
                }

                @Override
                public int getLocateType() {
                    return mainWrap.getViewPager()
                            .getCurrentItem();
                }

            }, mainWrap.cardListener);
            // The page-selected hook is installed only if none is set yet, by the first card built
            // then, and it resets the card of whatever page is selected.
            if (mainWrap.getPageSelectedListener() == null)
                mainWrap.setPageSelectedListener(new WeatherMainWrap.PageSelectedListener() {
                    @Override
                    public void onPageSelected(int position) {
                        resetCardScroll(position);
                    }
                });
            card.setClickListener(this.clickListener);
            cardMap.put(cityCode, card);
        } else {
            Log.e("Weather.", "instantiateItem 使用条目缓存");
        }
        // A cached card may still be a child of this container; removing it first lets addView
        // accept it, since addView refuses a view that already has a parent.
        container.removeView(card);
        container.addView(card);

        return card;

    }

    // Scrolls the selected card back to the top and resets its scroll views and tabs
    private void resetCardScroll(int position) {
        String cityCode = cityCodes.get(position);
        // The cast holds because instantiateItem stores only CityMainLayout cards; a page whose
        // card was destroyed gives null and is skipped.
        CityMainLayout layout = (CityMainLayout) cardMap.get(cityCode);
        if (layout != null) {
            if (layout.recyclerView == null)
                return;
            layout.recyclerView.scrollToPosition(0);
            WeatherCardAdapt cardAdapt = layout.getAdapter();
            // Without a weekly scroller the rest is skipped, so the hourly, tab and minutes resets
            // below are not done either.
            if (cardAdapt.weeklyScroll == null)
                return;
            // Only the horizontal offset returns to 0; the current vertical offset is passed back
            // unchanged.
            if (cardAdapt.hourlyScroll != null)
                cardAdapt.hourlyScroll.scrollTo(0, cardAdapt.hourlyScroll.getScrollY());
            cardAdapt.weeklyScroll.scrollTo(0, cardAdapt.weeklyScroll.getScrollY());
            if (cardAdapt.airQualityTabs != null) {
                TabLayout.Tab tab = cardAdapt.airQualityTabs.getTabAt(0);
                // Selecting only an unselected tab avoids a reselect callback for the tab already
                // shown.
                if (!tab.isSelected())
                    tab.select();
            }
            if (cardAdapt.windTabs != null) {
                TabLayout.Tab tab = cardAdapt.windTabs.getTabAt(0);
                if (!tab.isSelected())
                    tab.select();
            }
            if (cardAdapt.humidityTabs != null) {
                TabLayout.Tab tab = cardAdapt.humidityTabs.getTabAt(0);
                if (!tab.isSelected())
                    tab.select();
            }
            if (cardAdapt.minutesScroll != null)
                cardAdapt.minutesScroll.scrollTo(0, cardAdapt.minutesScroll.getScrollY());
        }

    }


    /**
     * Other object types are ignored. The card's release() runs and it leaves cardMap, so the next
     * request for its position builds a new card.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object == null) return;
        if (object instanceof ICityCard) {
            ICityCard card = (ICityCard) object;
            container.removeView(card);
            card.release();
            // The key comes from the card itself, so the right entry is removed even if positions
            // have shifted since it was built.
            cardMap.remove(card.getCity());
        }
    }

    public void updateWeather(String cityCode) {
        // When the located city code arrives while the selected city is "WeatherClear", that city
        // becomes the default and "WeatherClear" is removed with pendingRebuild set.
        if (cityCode.equals(SystemUtils.locatedCity) &&
                !AppSettings.getInstance()
                        .getSelectedCity()
                        .equals(SystemUtils.locatedCity) &&
                AppSettings.getInstance()
                        .getSelectedCity()
                        .equals("WeatherClear")) {
            addDefaultCity();
            removeCity("WeatherClear", true, true);
            return;
        }
        // addCity only calls notifyDataSetChanged() for a code that is already listed, and it creates no card. So
        // changeCity below reaches only cards that already exist.
        if (cardMap.get(cityCode) == null) {
            addCity(cityCode, 0);
            Log.e("Weather.", "updateWeather__add item    添加 " + cityCode);
        } else {
            Log.e("Weather.", "updateWeather__add item    " + cityCode + " 存在");
        }

        CityMainLayout layout = (CityMainLayout) cardMap.get(cityCode);
        if (layout != null)
            layout.changeCity(cityCode);

    }


    /**
     * Only cards created after this call receive the listener, because instantiateItem copies it
     * at creation.
     */
    public void setClickListener(IntCallback listener) {
        this.clickListener = listener;
    }

    /**
     * Returns the first matching index, or 0 when the code is absent, which looks the same as a
     * match on the first page; e.g. codes [A, B] give 1 for B and 0 for both A and C. A null
     * cityCode throws NullPointerException.
     */
    public int indexOfCity(String cityCode) {
        for (int i = 0; i < cityCodes.size(); i++)
            if (cityCode.equals(cityCodes.get(i)))
                return i;
        return 0;
    }
}
