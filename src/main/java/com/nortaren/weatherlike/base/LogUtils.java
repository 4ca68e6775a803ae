/*
 * Static front for LogManager; info and warn both become the same entry, with the tag as the
 * bracketed prefix, e.g. "[Net] ok".
 */
package com.nortaren.weatherlike.base;

import com.nortaren.weatherlike.base.log.LogConfig;
import com.nortaren.weatherlike.base.log.LogManager;

public final class LogUtils {
    public static void init(LogConfig config){
        LogManager.init(config);
    }

    public static void info(String tag, String message){
        LogManager.log(tag, message);
    }

    public static void warn(String tag, String message){
        LogManager.log(tag, message);
    }
}
