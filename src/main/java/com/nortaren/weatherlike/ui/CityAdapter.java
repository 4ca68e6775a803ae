/*
 * Adapter for the drawer's city list. setCities copies the given cities, minus auto-located ones,
 * and refreshes the list. Each bind copies the adapter's edit flag into the holder and hooks a
 * callback that drops the row by name and refreshes. Every holder created is remembered so
 * enterEditMode and exitEditMode can restyle rows already on screen.
 */
package com.nortaren.weatherlike.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.bean.CityNode;
import com.nortaren.weatherlike.listener.StringCallback;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends RecyclerView.Adapter {

    private final int typeCity = 1;
    private final int typeOther = 2;
    private List<CityNode> cities;
    private StringCallback listener;
    /**
     * Every holder made by createHolder, kept so edit-mode changes reach rows that are already
     * bound.
     */
    private ArrayList<BaseCityHolder> holders;

    private boolean editMode  =false;

    public CityAdapter() {
        initLists();
    }

    private void initLists() {
        cities = new ArrayList<>();
        holders = new ArrayList<>();
    }

    public void setCities(List<CityNode> co) {
        cities.clear();
        for (CityNode city : co) {
            // Cities of type TYPE_AUTO are left out; from a source of three cities where one is
            // auto, two rows show.
            if (city.getType() != CityNode.TYPE_AUTO) {
                cities.add(city);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Matches on the city name, despite the parameter's name, and removes only the first match. It
     * does not notify; the bind callback refreshes after calling it.
     */
    public void removeCity(String code){

        for (CityNode city : cities) {
            if (city.getCityName().equals(code)) {
                // The break right after removal ends the for-each before its iterator advances
                // again, which avoids a ConcurrentModificationException.
                cities.remove(city);
                break;
            }
        }

    }

    void setListener(StringCallback listener) {
        this.listener = listener;
    }

    public BaseCityHolder createHolder(ViewGroup parent, int viewType) {
        BaseCityHolder holder = null;
        switch (viewType) {
            case typeCity:
                holder = new CityHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.drawerex_city_item, parent, false));
                break;
            case typeOther:
                break;
        }
        if(!holders.contains(holder)) {
            holders.add(holder);
        }
        return holder;
    }

    public void bindHolder(BaseCityHolder holder, int position) {
        // Set before bindCity so a recycled row picks the icon for the current mode, not the one
        // it had when last bound.
        holder.editMode = editMode;
        holder.bindCity(cities.get(position));
        holder.setCityListener(new StringCallback() {
            @Override
            public void onStringResult(String result) {
                removeCity(result);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    @Override
    public int getItemViewType(int position) {
        return typeCity;
    }

    public void exitEditMode(){
        editMode = false;
        for(BaseCityHolder holder:holders){
            holder.exitEditMode();
        }
    }

    public void enterEditMode(){
        editMode = true;
        for(BaseCityHolder holder:holders){
            holder.enterEditMode();
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseCityHolder holder = createHolder(parent, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseCityHolder)holder, position);
    }
}
