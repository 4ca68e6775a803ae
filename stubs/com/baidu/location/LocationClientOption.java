// Stands in for the Baidu location SDK (com.baidu.location.LocationClientOption): only the scan span is used.
package com.baidu.location;

/**
 * The setters the app calls. The stand-in reads only the scan span; the other settings are kept
 * for the call sites and have no effect.
 */
public class LocationClientOption {

    /**
     * Only Hight_Accuracy is defined here; the SDK's enum also has Battery_Saving and
     * Device_Sensors.
     */
    public enum LocationMode {
        Hight_Accuracy
    }

    int scanSpan;

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setTimeOut(int timeOut) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }

    /**
     * A span of 1000 ms or more repeats the request that often while the client runs; less means
     * one result per start or requestLocation.
     */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setLocationNotify(boolean locationNotify) {
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
    }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
    }
}
