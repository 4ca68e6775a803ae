/*
 * Settings LogManager.init reads: log directory, tags, context and app name.
 */
package com.nortaren.weatherlike.base.log;

import android.content.Context;

public interface LogConfig {
    String getDirPath();
    String[] getTags();
    Context getContext();
    String getAppName();
}
