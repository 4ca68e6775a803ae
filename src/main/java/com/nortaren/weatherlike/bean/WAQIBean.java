/*
 * Maps only the status and the integer aqi of the feed. A missing data object leaves data null,
 * and a missing aqi leaves 0.
 */
package com.nortaren.weatherlike.bean;

import java.io.Serializable;

/**
 * WAQI geo feed. Field names are the JSON keys.
 */
public class WAQIBean implements Serializable {
    private String status;
    private DataBean data;

    public String getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private int aqi;

        public int getAqi() {
            return aqi;
        }
    }
}
