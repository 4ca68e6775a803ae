/*
 * Supplies the logging framework's settings: the context, a tag filter, a log name that depends on
 * the running process, and the log directory. One lazily created instance is shared, and
 * getInstance is synchronized so that concurrent first calls create only one.
 */
package com.nortaren.weatherlike.util;

import android.content.Context;

import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.core.AppProcessState;

import java.io.File;

/**
 * log配置
 *
 */
public class LogConfig implements com.nortaren.weatherlike.base.log.LogConfig {
  private static LogConfig instance;
  private String cachedLogDir = null;
  private String cachedTag = null;

  private LogConfig() {
  }

  public static synchronized LogConfig getInstance() {
    if (null == instance) {
      instance = new LogConfig();
    }
    return instance;
  }

  @Override
  public Context getContext() {
    return App.getInstance();
  }

  @Override
  public String[] getTags() {
    String[] tags = new String[]{
            "KLogWrap.java"
    };
    return tags;
  }

  @Override
  public String getAppName() {
    String ret = "other_log";
    // Process roles are checked in the order main, background, crash; any other process logs as
    // "other_log".
    if(AppProcessState.isMain()) {
      ret = "ui_log";
    } else if(AppProcessState.isBackground()) {
      ret = "service_log";
    } else if(AppProcessState.isCrash()) {
      ret = "crash_log";
    }
    return ret;
  }

  @Override
  public String getDirPath() {
    if(cachedLogDir == null) {
      File logDir = new File(App.getExternalDataDir());
      // The path is computed once per instance, under the external data directory.
      cachedLogDir = logDir.getAbsolutePath() + "/logs";
    }
    return cachedLogDir;
  }
}
