/*
 * Ties the update service to the widget's presence and records that in CityPrefs. The first widget
 * sets the flag and starts the service, every update starts it again, and removing the last widget
 * clears the flag and stops it.
 */
package com.nortaren.weatherlike.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.nortaren.weatherlike.data.CityPrefs;
import com.nortaren.weatherlike.service.WidgetUpdateService;

/**
 * The home-screen widget. WidgetUpdateService draws it and runs while at least one widget is on
 * the home screen.
 */
public class KWidgetProvider extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        CityPrefs.getPrefs().setWidgetWeatherEnabled(true);
        context.startService(new Intent(context, WidgetUpdateService.class));
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starting a service that is already running creates no second instance; the running one
        // just receives another start request.
        context.startService(new Intent(context, WidgetUpdateService.class));
    }

    @Override
    public void onDisabled(Context context) {
        CityPrefs.getPrefs().setWidgetWeatherEnabled(false);
        context.stopService(new Intent(context, WidgetUpdateService.class));
    }
}
