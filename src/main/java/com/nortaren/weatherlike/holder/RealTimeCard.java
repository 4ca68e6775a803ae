/*
 * A plain FrameLayout card that stores a city key and a click callback, with getCityName resolving
 * the key through WeatherManager. It draws nothing itself and provides the three standard view
 * constructors.
 */
package com.nortaren.weatherlike.holder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.nortaren.weatherlike.listener.IntCallback;
import com.nortaren.weatherlike.data.WeatherManager;

public class RealTimeCard extends FrameLayout {
    String cityKey;
    IntCallback itemClickListener;

    public String getCityName(){
        return WeatherManager.getInstance().getCityName(cityKey);
    }

    public void setItemClickListener(IntCallback clickListener) {
        this.itemClickListener = clickListener;
    }

    public RealTimeCard(Context context) {
        super(context);
    }

    public RealTimeCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RealTimeCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
