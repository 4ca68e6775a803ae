/*
 * Lets a horizontal scroll view overscroll 100 pixels past each horizontal end, beyond the
 * overscroll distance it is given. It does this by overriding overScrollBy to clamp the target
 * position itself and pass the result to onOverScrolled. The vertical axis keeps the standard
 * limits.
 */
package com.nortaren.weatherlike.view.hourly;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class BounceHorizontalScrollView extends HorizontalScrollView {

	public BounceHorizontalScrollView(Context context) {
		super(context);
	}

	public BounceHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BounceHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
								   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

		int finalScrollX = scrollX + deltaX;
		int finalScrollY = scrollY + deltaY;

		// Only the horizontal bounds get the extra 100 px on each side. For example, with
		// maxOverScrollX 0 and scrollRangeX 500, scrollX may run from -100 to 600.
		final int scrollLeft = -maxOverScrollX - 100;
		final int scrollRight = maxOverScrollX + scrollRangeX + 100;
		final int scrollTop = -maxOverScrollY;
		final int scrollBottom = maxOverScrollY + scrollRangeY;

		boolean clampedX = false;
		if (finalScrollX > scrollRight) {
			finalScrollX = scrollRight;
			clampedX = true;
		} else if (finalScrollX < scrollLeft) {
			finalScrollX = scrollLeft;
			clampedX = true;
		}

		boolean clampedY = false;
		if (finalScrollY > scrollBottom) {
			finalScrollY = scrollBottom;
			clampedY = true;
		} else if (finalScrollY < scrollTop) {
			finalScrollY = scrollTop;
			clampedY = true;
		}

		onOverScrolled(finalScrollX, finalScrollY, clampedX, clampedY);

		// A true result reports that at least one axis was clamped on this step.
		return clampedX || clampedY;
	}
}
