// Stands in for the Baidu location SDK (com.baidu.location.BDLocationListener): receives each result on the main thread.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}
