package com.nortaren.weatherlike.util;

/**
 * 应用网络
 */
public enum NetworkType {
    /**
     * 不可用
     */
    NONE,

    /**
     * 移动等其它网络
     */
    MOBILE,

    /**
     * WIFI
     */
    WIFI
}
