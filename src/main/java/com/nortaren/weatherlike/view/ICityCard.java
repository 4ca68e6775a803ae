/*
 * Abstract frame layout for a card tied to one city name, returned by getCity; the constructor
 * that takes attributes leaves the city null. Both constructors keep the context in a public
 * field.
 */
package com.nortaren.weatherlike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.nortaren.weatherlike.listener.IntCallback;

/**
 * Base for city cards. Subclasses free themselves in release(), and setClickListener does
 * nothing unless overridden.
 */
public abstract class ICityCard extends FrameLayout {
    public Context context;

    private String city;
    public abstract void release();

    public void setClickListener(IntCallback callback){
    }

    public ICityCard(Context context,String city) {
        super(context,null,0);
        this.context=context;
        this.city=city;
    }

    public String getCity() {
        return city;
    }

    public ICityCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }
}
