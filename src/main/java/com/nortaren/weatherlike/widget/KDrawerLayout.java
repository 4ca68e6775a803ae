/*
 * A DrawerLayout whose layout pass catches any exception from the base onLayout and prints its
 * stack trace instead of propagating it.
 */
package com.nortaren.weatherlike.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

public class KDrawerLayout extends DrawerLayout {
    public KDrawerLayout(Context context) {
        super(context);
    }

    public KDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            super.onLayout(changed, l, t, r, b);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
