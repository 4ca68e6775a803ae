/*
 * Drawer list with two fixed rows, a head and a tail. Each row layout is stored in a field when it
 * is inflated, so reloadCities and resetLayouts act on those stored layouts. The head reports
 * edit-mode changes back through onBoolResult, which hides or shows the tail.
 */
package com.nortaren.weatherlike.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.listener.BoolCallback;
import com.nortaren.weatherlike.ui.DrawerHeadLayout;
import com.nortaren.weatherlike.ui.DrawerTailLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer list of a head row (type 2) and a tail row (type 1); the ListView view type is the type
 * minus 1. The head's edit mode toggles decide whether the tail is shown.
 */
public class DrawerAdapt extends BaseAdapter implements BoolCallback {


    private class DrawerItem {

        String title;

        DrawerItem(String title, int type) {
            this.title = title;
            this.type = type;
        }

        int type;

        public int getType() {
            return type;
        }
    }

    /**
     * Filled once by the constructor with the head at position 0 and the tail at position 1. Both
     * rows use the same settings title string.
     */
    List<DrawerItem> items = new ArrayList<>();
    private DrawerHeadLayout headLayout;
    private DrawerTailLayout tailLayout;

    @Override
    public void onBoolResult(boolean isEditMode) {
        // This needs the tail row to have been built. Until then tailLayout is null.
        tailLayout.setHidden(isEditMode);
    }

    public DrawerAdapt() {
        Context context = App.getInstance();
        items.add(new DrawerItem(context.getResources().getString(R.string.drawer_settings), 2));
        items.add(new DrawerItem(context.getResources().getString(R.string.drawer_settings), 1));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 maps to view type 1 and type 1 to view type 0, staying within the two view types
        // declared below.
        return items.get(position).getType() - 1;

    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (items.get(position).getType()) {
            case 1: {
                // A layout is inflated only when no recycled view is offered. A recycled view is
                // returned as is, and the field keeps the layout that was inflated last.
                if (convertView == null) {
                    tailLayout = (DrawerTailLayout) View.inflate(parent.getContext(), R.layout.drawer_tail_layout, null);
                    convertView = tailLayout;
                }
                break;
            }
            case 2: {
                if (convertView == null) {
                    // The head is inflated with the application context, while the tail uses the
                    // parent's context.
                    headLayout = (DrawerHeadLayout) View.inflate(App.getInstance(), R.layout.drawer_head, null);
                    convertView = headLayout;
                    // Registering this adapter routes the head's edit-mode toggles to
                    // onBoolResult.
                    headLayout.setListener(this);
                }
                break;

            }

        }
        return convertView;
    }

    public void reloadCities(String city) {
        // The head row must have been built first, otherwise headLayout is null.
        headLayout.reloadCities(city);
    }

    public void resetLayouts() {
        // The tail is shown again and the head leaves edit mode. Both rows must already exist.
        tailLayout.setHidden(false);
        headLayout.exitEditMode();
    }
}
