/*
 * An ImageView that shows a Wi-Fi or mobile-data icon, or hides itself, in response to
 * connectivity broadcasts. startListening registers an inner WifiStateReceiver for three actions,
 * and stopListening or detaching from the window unregisters it. The receiver field is non-null
 * exactly while registered, which makes both calls safe to repeat. Each broadcast updates the icon
 * and visibility of the enclosing view and then invalidates it.
 */
package com.nortaren.weatherlike.widget;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.util.SystemUtils;

public class WifiView extends ImageView {

    /**
     * Non-null only between registerWifiReceiver and unregisterWifiReceiver.
     */
    private WifiStateReceiver receiver;

    @TargetApi(21)
    public WifiView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public WifiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public WifiView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initView();
    }

    public WifiView(Context context) {
        super(context);
        initView();
    }

    /**
     * Empty; every constructor calls it.
     */
    private void initView() {
    }


    public class WifiStateReceiver extends BroadcastReceiver {
        Context context;

        public WifiStateReceiver(Context c) {
            super();
            this.context = c;
            // Invalidates the enclosing view once as soon as the receiver is created.
            WifiView.this.invalidate();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            //连接状态改变
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Mobile data is checked before Wi-Fi; if neither is reported, icon and visibility
                // stay as they were.
                if (SystemUtils.isMobile(context)) {
                    setVisibility(VISIBLE);
                    setImageResource(R.drawable.ico_data_data);
                } else if (SystemUtils.isWifi(context)) {
                    setImageResource(R.drawable.ico_wifi);
                    setVisibility(VISIBLE);
                }
            } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {    //wifi连接状态变化
                NetworkInfo info = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Only DISCONNECTED and CONNECTED change the view; intermediate states such as
                // connecting leave it alone.
                if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {//wifi状断开
                    setVisibility(View.GONE);
                } else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {//wifi连接上了
                    setVisibility(View.VISIBLE);
                    setImageResource(R.drawable.ico_wifi);
                }
            } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {//wifi打开与否
                // A missing extra defaults to DISABLED, so it is treated as Wi-Fi turned off.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    // Hidden first, then shown again with the data icon if mobile data is active;
                    // ENABLING and DISABLING states change nothing.
                    setVisibility(View.GONE);
                    if (SystemUtils.isMobile(context)) {
                        setVisibility(VISIBLE);
                        setImageResource(R.drawable.ico_data_data);
                    }
                } else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    setImageResource(R.drawable.ico_wifi);
                    setVisibility(View.VISIBLE);
                }
            }
            WifiView.this.invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters on detach so the receiver does not outlive the view even if stopListening
        // was never called.
        unregisterWifiReceiver();
    }

    protected void startListening() {
        registerWifiReceiver();
    }

    protected void stopListening() {
        unregisterWifiReceiver();
    }

    private void unregisterWifiReceiver() {
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void registerWifiReceiver() {
        // Skips registration when a receiver already exists, so repeated startListening calls
        // register only one.
        if (receiver == null) {
            receiver = new WifiStateReceiver(getContext());
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getContext().registerReceiver(receiver, filter);
        }
    }
}
