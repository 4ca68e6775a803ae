/*
 * Wires the navigation drawer found in the given window. On construction it finds the drawer
 * layout and its list, installs a drawer listener, then attaches a fresh DrawerAdapt. Opening
 * scrolls the list to the top; closing also asks the adapter to reset its layouts first.
 * openDrawer, closeDrawer and reloadCities pass straight through to the layout or adapter.
 */
package com.nortaren.weatherlike.ui;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.adapter.DrawerAdapt;
import com.nortaren.weatherlike.widget.KDrawerLayout;

import java.lang.ref.WeakReference;

public class DrawerController {

    /**
     * Weak so the controller does not keep the activity alive.
     */
    WeakReference<Activity> activityRef;

    private ListView drawerList;//侧滑栏list
    private KDrawerLayout drawerLayout;//侧滑栏drawer
    DrawerAdapt adapter;

    private Window window;

    public DrawerController(Window window, Activity activity) {
        this.window = window;
        activityRef = new WeakReference<>(activity);
        initDrawer();
    }

    private void initDrawer() {
        // Fails early when no window is given, since every view here is looked up through it.
        if (window == null) {
            throw new NullPointerException("rootView is null");
        }

        drawerLayout = window.findViewById(R.id.drawer_layout);
        drawerList = window.findViewById(R.id.left_drawer);

        // The callbacks read the adapter field when they fire, not when they are created, so
        // assigning it after this call is enough.
        drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                adapter.resetLayouts();
                if(drawerList != null){
                    drawerList.smoothScrollToPosition(0);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if(drawerList != null){
                    drawerList.smoothScrollToPosition(0);
                }
            }
        });

        adapter = new DrawerAdapt();
        drawerList.setAdapter(adapter);
    }


    public void closeDrawer() {
        drawerLayout.closeDrawers();
    }

    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Has the drawer's head read its city list again.
     */
    public void reloadCities(String city) {
        adapter.reloadCities(city);
    }
}
