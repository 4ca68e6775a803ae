/*
 * Inspects every touch in dispatchTouchEvent before any view sees it. A down near the edge arms
 * tracking, and a long enough rightward move finishes the screen and consumes that event.
 */
package com.nortaren.weatherlike.widget.swipeback.app;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * A screen that closes when a swipe starts at its swipe-back edge and crosses a third of the
 * screen. Edge 1 is the left edge; with no edge set, swipes do nothing.
 */
public class SwipeBackActivity extends Activity {
    private int edge;
    private float downX;
    private boolean tracking;

    public void setSwipeBackEdge(int edge) {
        this.edge = edge;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (edge == 1) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    // a down within 20dp of the left edge starts a swipe
                    tracking = downX <= 20 * getResources().getDisplayMetrics().density;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // On a 1080-pixel-wide screen the finger must get more than 360 pixels right
                    // of the down point. Integer division means a 1081-pixel screen needs the same
                    // 360.
                    if (tracking && ev.getX() - downX > getResources().getDisplayMetrics().widthPixels / 3) {
                        // Cleared so that further moves in the same gesture do not call finish
                        // again.
                        tracking = false;
                        finish();
                        return true;
                    }
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
