/*
 * A RecyclerView that reports two things to listeners: a header alpha from 0 to 255 driven by the
 * vertical distance scrolled, and a bottom-reached event when scrolling stops with the last item
 * visible. onScrolled adds each dy to scrolledDistance and converts the total to an alpha against
 * the listener's threshold. When the distance passes 40 while refreshTriggered is false, it calls
 * onThresholdPassed. scrollToPosition(0) resets the distance and the alpha. The bottom event is
 * gated on AppSettings.isVisible and calls hide before notifying, so later stops do not fire it
 * while isVisible is false.
 */
package com.nortaren.weatherlike.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.nortaren.weatherlike.data.AppSettings;

/**
 * 带滚动透明度回调和触底回调的列表
 */
public class FixedRecyclerView extends RecyclerView {
    /**
     * Public and never cleared in this class, so onThresholdPassed fires again only if outside
     * code sets this back to false.
     */
    public boolean refreshTriggered = false;
    private ScrollAlphaListener scrollAlphaListener;
    private ScrollToBottomListener scrollToBottomListener;
    /**
     * Running sum of dy from onScrolled; only scrollToPosition(0) resets it.
     */
    private int scrolledDistance = 0;

    public FixedRecyclerView(Context context) {
        super(context);
    }

    public FixedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void clearListeners() {
        scrollAlphaListener = null;
        scrollToBottomListener = null;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        boolean result;
        if (direction < 1) {
            boolean original = super.canScrollVertically(direction);
            // For a direction below 1 (upward or 0), reports true when the first attached child's
            // top is above the view's top even though the base class says no; otherwise it keeps
            // the base answer.
            if (original || getChildAt(0) == null || getChildAt(0).getTop() >= 0) {
                return original;
            } else {
                result = true;
            }
        } else {
            result = super.canScrollVertically(direction);
        }
        return result;
    }

    public void setScrollAlphaListener(ScrollAlphaListener listener) {
        scrollAlphaListener = listener;
    }

    @Override
    public void scrollToPosition(int state) {
        super.scrollToPosition(state);
        if (state == 0) {
            scrolledDistance = 0;
            if (scrollAlphaListener != null) {
                scrollAlphaListener.setAlpha(0);
            }
        }
    }

    public void setScrollToBottomListener(ScrollToBottomListener listener) {
        scrollToBottomListener = listener;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (AppSettings.getInstance().isVisible()) {
            RecyclerView.LayoutManager manager = this.getLayoutManager();
            // total counts attached child views, while max counts adapter items.
            int total = manager.getChildCount();
            int max = manager.getItemCount();
            int last = 0;
            // With any other kind of layout manager, last stays 0.
            if (manager instanceof LinearLayoutManager) {
                last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
            } else if (manager instanceof GridLayoutManager) {
                last = ((GridLayoutManager) manager).findLastVisibleItemPosition();
            }

            // Example: with 20 items, the event fires only when scrolling comes to rest (state 0)
            // and position 19 is visible.
            if (total > 0 && state == 0 && last >= max - 1 && scrollToBottomListener != null) {
                AppSettings.getInstance().hide();
                scrollToBottomListener.onScrollToBottom();
            }
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (scrollAlphaListener != null) {
            int thres = scrollAlphaListener.getAlphaThreshold();
            scrolledDistance += dy;
            // The distance is compared against 40 raw pixels, not a dp value.
            if (scrolledDistance > 40 && !refreshTriggered) {
                refreshTriggered = true;
                scrollAlphaListener.onThresholdPassed();
            }
            if (scrolledDistance <= 0) {
                scrollAlphaListener.setAlpha(0);
            } else if (scrolledDistance > 0 && scrolledDistance <= thres) {
                // Example: threshold 200 and distance 50 give 0.25, so the alpha is 63. A
                // threshold of 0 or less sends every positive distance straight to 255.
                float alpha = scrolledDistance / (float) thres;
                scrollAlphaListener.setAlpha((int) (255 * alpha));
            } else {
                scrollAlphaListener.setAlpha(255);
            }

            // Back at the top, the alpha is forced to 0 whatever the accumulated distance; the
            // check goes through the overridden canScrollVertically.
            if (!this.canScrollVertically(-1)) {
                scrollAlphaListener.setAlpha(0);
            }
        }
    }

    public interface ScrollToBottomListener {
        void onScrollToBottom();
    }

    public interface ScrollAlphaListener {
        int getAlphaThreshold();

        void setAlpha(int alpha);

        void onThresholdPassed();
    }
}
