/*
 * Grid adapter over city name strings, one TextView per cell. The constructor passes resource 0
 * because getView inflates gv_add_city itself and reuses cells through a ViewHolder tag. The entry
 * equal to "定位" gets a GPS icon on its left, and all others have their compound drawables cleared.
 */
package com.nortaren.weatherlike.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nortaren.weatherlike.R;

/**
 * 热门城市GridView的数据绑定
 */
public class AddCityHotAdapter extends ArrayAdapter<String> {

    /**
     * Kept for LayoutInflater in getView. The same context is also returned by getContext().
     */
    private Context context;

    private final class ViewHolder {
        TextView nameView;
    }

    /**
     * 获取数据项视图
     *
     * @see android.widget.Adapter#getView(int, View, ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String city = getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.gv_add_city,
                    parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.city_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The exact string "定位" selects the icon. Any other text, even a similar one, shows no
        // icon.
        if (city.equals("定位")) {
            Drawable ico_gps = getContext().getResources().getDrawable(R.drawable.ico_gps);
            if (ico_gps != null) {
                // setCompoundDrawables draws nothing unless bounds are set, so the icon gets its
                // minimum size.
                ico_gps.setBounds(0, 0, ico_gps.getMinimumWidth(), ico_gps.getMinimumHeight());
            }
            holder.nameView.setCompoundDrawables(ico_gps, null, null, null);
        } else {
            // Recycled cells may still carry the icon, so it is cleared explicitly for every other
            // city.
            holder.nameView.setCompoundDrawables(null, null, null, null);
        }
        holder.nameView.setText(city);
        return convertView;
    }

    /**
     * The constructor is protected, so only subclasses or classes in this package can create the
     * adapter.
     */
    protected AddCityHotAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

}
