/*
 * List adapter for city search results. Each row shows a CityNode's original data text. setCities
 * replaces the whole list in one step and refreshes the view, but only when called on the main
 * thread.
 */
package com.nortaren.weatherlike.adapter;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.bean.CityNode;
import com.nortaren.weatherlike.core.App;

import java.util.ArrayList;
import java.util.List;

public class KAddCityAdapt extends BaseAdapter {

    /**
     * This is the adapter's own list. setCities copies entries into it, so later changes to the
     * caller's list are not shown.
     */
    private List<CityNode> cities = new ArrayList<>();

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Rows are inflated with the application context and no parent, then reused through
            // the ViewHolder tag.
            convertView = View.inflate(App.getInstance(), R.layout.lv_search_city, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CityNode node = (CityNode) getItem(position);
        holder.nameView.setText(node.getOriginalData());
        return convertView;
    }

    final class ViewHolder {
        TextView nameView;
    }

    public void setCities(List<CityNode> cities){
        // Calls from any thread other than the main looper's thread change nothing. The new list
        // is dropped without notice.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            this.cities.clear();
            this.cities.addAll(cities);
            notifyDataSetChanged();
        }
    }
}
