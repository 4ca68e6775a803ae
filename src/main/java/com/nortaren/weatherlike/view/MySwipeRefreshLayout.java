/*
 * Holds back setRefreshing until the first measure: earlier calls only record the wanted state,
 * and the first measure turns refreshing on if true was recorded. After that, every call goes
 * straight to the base layout. setPreMeasureRefreshing sets the recorded state directly.
 */
package com.nortaren.weatherlike.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    private boolean measured = false;
    private boolean mPreMeasureRefreshing = false;

    public MySwipeRefreshLayout(Context context) {
        super(context);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPreMeasureRefreshing(boolean mPreMeasureRefreshing) {
        this.mPreMeasureRefreshing = mPreMeasureRefreshing;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!measured && mPreMeasureRefreshing) {
            // measured is set before setRefreshing so the call reaches the base class instead of
            // being recorded again.
            measured = true;
            setRefreshing(true);
        }
        measured = true;

    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (measured) {
            super.setRefreshing(refreshing);
        } else {
            mPreMeasureRefreshing = refreshing;
        }
    }
}
