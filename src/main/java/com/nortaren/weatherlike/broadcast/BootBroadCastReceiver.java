/*
 * Any broadcast delivered to this receiver starts BackgroundService through its static start
 * method, and the intent itself is not read.
 */
package com.nortaren.weatherlike.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nortaren.weatherlike.service.BackgroundService;

//开机自启动，启动桌面天气后台保活
public class BootBroadCastReceiver extends BroadcastReceiver {
	
	
	private final String bootAction = "android.intent.action.BOOT_COMPLETED";
	
    @Override
    public void onReceive(Context context, Intent intent) {
        BackgroundService.start();
    }
}
