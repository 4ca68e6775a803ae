/*
 * Reads the battery level and plug state from the sticky battery broadcast and scales down levels
 * that are reported above 100. readBatteryState gets the intent from getBatteryStatus, corrects
 * the level through correctLevelForModel and records it with setCurrentLevel.
 */
package com.nortaren.weatherlike.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import com.nortaren.weatherlike.core.App;

public class BatteryUtils {

	private static int cachedLevel = -1;
	private static int cachedPlugged = -1;
	private static int cachedTemperature = -1;
	private static int currentLevel = 0;
	
	private static Intent getBatteryStatus() {
		Intent batteryIntent = null;
		Context context = App.getInstance();
		if(context != null) {
			try {
				IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
				// With a null receiver this only returns the last sticky ACTION_BATTERY_CHANGED
				// intent and registers nothing; any exception leaves the result null.
				batteryIntent = context.registerReceiver(null, iFilter);
			} catch(Exception e) {				
			}
		}
		return batteryIntent;
	}
	
	public static int[] readBatteryState() {
		Intent iStatus = getBatteryStatus();
		int[] nChargeStatus = new int[2];
		int level = 0;
		int plug = 0;
		if(iStatus != null) {
			// Missing extras default to 50 percent and 0 (not plugged), the same values returned
			// when no intent is available.
			level = iStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 50);
			plug = iStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			level = correctLevelForModel(level, plug);
			setCurrentLevel(level);
			nChargeStatus[0] = level;//Charge Level
			nChargeStatus[1] = plug; //Charging state
		} else {
			nChargeStatus[0] = 50;
			nChargeStatus[1] = 0;
		}
		return nChargeStatus;
	}

	public static int correctLevelForModel(int level, int plugged) {
		String strModel = android.os.Build.MODEL;
		// For the three listed models, a level above 100 is first divided by 10 once.
		if((strModel.equalsIgnoreCase("SCH-i909")) || (strModel.equalsIgnoreCase("SCH-I535")) ||
				(strModel.equalsIgnoreCase("SCH-W899"))) {
			if(level > 100) {
				level = level /10;
			}
		}
		else if(strModel.trim().toUpperCase().contains("XT702")) {
		}
		else if(strModel.trim().toUpperCase().contains("XT907")) {
		}
		else if(strModel.trim().toUpperCase().contains("XT1058")) {
		}
		else if(strModel.trim().toUpperCase().contains("XT1080")) {
		}
		
		// Unplugged, the level is divided by 10 until it is at most 100, so 850 becomes 85.
		// Plugged, 101 to 109 clamps to 100, while 110 and above is divided, so 950 becomes 95.
		if(level > 100) {
			if(plugged == 0) {
				while(level > 100) {
					level = level/10;
				}
			}
			else {
				if(level >= 110) {
					while(level > 100) {
						level = level/10;
					}
				}
				else {
					level = 100;
				}
			}
		}
		
		return level;
	}
	
	public synchronized static void setCurrentLevel(int level) {
		currentLevel = level;
	}
}
