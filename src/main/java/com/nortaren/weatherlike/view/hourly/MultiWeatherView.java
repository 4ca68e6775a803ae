/*
 * Hosts the hourly strip. After inflation it finds the bounce scroll view by id, replaces its
 * children with a new WeatherInfoPaintView, and forwards data to it through setData or
 * setDataCompact. dispatchTouchEvent watches each gesture before the children see it. Once a move
 * is more horizontal than vertical, it asks the parent not to intercept. On release it posts
 * snapRunnable 200 ms later, so the scroll lands on a column edge. Data calls made before
 * inflation finishes are ignored, because paintView is still null.
 */
package com.nortaren.weatherlike.view.hourly;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.view.HourPoint;

public class MultiWeatherView extends LinearLayout {

	public BounceHorizontalScrollView scrollView;
	/**
	 * Set to 1 once the current gesture is judged horizontal, otherwise 0; it is reset on down, up
	 * and cancel.
	 */
	int dragState;
	/**
	 * Position of the previous event used in the direction test; it is updated on each move until
	 * the drag is judged horizontal.
	 */
	float downX;
	float downY;
	private WeatherInfoPaintView paintView;

	/**
	 * 滚动停止后对齐到最近的列边界（已到最右端时不处理）
	 */
	Runnable snapRunnable = new Runnable() {
		@Override
		public void run() {
			int curX = scrollView.getScrollX();
			// Skipped at the far right end, where the offset equals the paint view width minus the
			// scroll view width, so the end is not rounded to a column edge.
			if (curX != paintView.getMeasuredWidth() - scrollView.getMeasuredWidth()) {
				int pointWidth = WeatherInfoPaintView.COLUMN_WIDTH;
				int half = pointWidth / 2;
				// Example: with a 144 px column, curX 300 gives rem 12, below 72, so the view
				// scrolls back 12 to 288; curX 400 gives rem 112, so it scrolls forward 32 to 432.
				int rem = curX % pointWidth;
				if (rem < half) { //不足半列，回退到当前列起点
					scrollView.smoothScrollBy(-rem, 0);
				} else { //超过半列，前进到下一列起点
					scrollView.smoothScrollBy(pointWidth - rem, 0);
				}
			}
		}
	};

	public MultiWeatherView(Context context) {
		super(context);
	}

	public MultiWeatherView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiWeatherView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		scrollView = (BounceHorizontalScrollView) findViewById(R.id.hourly_scrollview);
		if (scrollView != null) {
			scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
			// removeAllViews and addView run only on the main thread; on any other thread the
			// paint view is created but not attached.
			if (Looper.myLooper() == Looper.getMainLooper())
				scrollView.removeAllViews();
			paintView = new WeatherInfoPaintView(getContext());
			if (Looper.myLooper() == Looper.getMainLooper())
				scrollView.addView(paintView);
		}
	}

	public void setData(HourPoint[] points) {
		if (paintView != null) {
			// setData always turns compact off, so the paint view measures TOTAL_WIDTH.
			paintView.compact = false;
			paintView.setItems(points);
		}
	}

	public void setDataCompact(HourPoint[] points, boolean compact) {
		if (paintView != null) {
			paintView.compact = compact;
			paintView.setItems(points);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		ViewParent p = getParent();

		switch (action) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				dragState = 0;
				if (p != null) {
					p.requestDisallowInterceptTouchEvent(false);
				}
				if (scrollView != null) {
					// The snap runs 200 ms after release rather than at once; earlier posts are
					// not removed, so each release adds one more run.
					postDelayed(snapRunnable, 200);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (dragState != 1) {
					float dx = Math.abs(downX - ev.getX());
					float dy = Math.abs(downY - ev.getY());
					downX = ev.getX();
					downY = ev.getY();

					// Example: a step of 10 px sideways and 4 px down marks the drag horizontal.
					// The test compares only the step since the previous event, not the total
					// since down.
					if (dx > dy) {
						dragState = 1;
						if (p != null) {
							p.requestDisallowInterceptTouchEvent(true);
						}
					}
				}
				break;

			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				dragState = 0;
				break;
		}

		// Every event is still passed on, so the scroll view handles the whole gesture either way.
		return super.dispatchTouchEvent(ev);
	}
}
