/*
 * Shows a battery icon as a compound drawable to the right of the text, rotated 90 degrees when
 * drawn, with the drawable's level following the charge. Monitoring is off after construction.
 * startMonitoring reads the current state through BatteryUtils and applies it. updateBattery takes
 * effect only between startMonitoring and stopMonitoring. While charging, the level is held at
 * 10000 instead of the charge value.
 */
package com.nortaren.weatherlike.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.nortaren.weatherlike.util.BatteryUtils;

public class ChargeSmallIcon extends TextView {

	private Drawable batteryImage;
	private int batteryLevel;
	private boolean charging;
	private final String layoutTag = "ChargeIconLayout";
	private boolean paused;
	public ChargeSmallIcon(Context context) {
		this(context, null);
	}

	public ChargeSmallIcon(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public ChargeSmallIcon(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.batteryLevel = 0;
		this.charging = false;
		// Because paused starts as true, updateBattery does nothing until startMonitoring runs.
		paused = true;
		int defaultBatteryWidthInDp = 22;
		int defaultBatteryHeightInDp = 26;
		// ARGB white with alpha 0xC0.
		int defaultThemeColor = 0xC0FFFFFF;

		setGravity(Gravity.CENTER_VERTICAL);
		setSingleLine(true);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		float density = getResources().getDisplayMetrics().density;
		// Example: at density 2.0 the icon is 44 by 52 px.
		final int batteryImageWidthPx = (int) Math.round(defaultBatteryWidthInDp * density);
		final int batteryImageHeightPx = (int) Math.round(defaultBatteryHeightInDp * density);

		setBatteryImage(new BatteryDrawable(context, batteryImageWidthPx, batteryImageHeightPx, defaultThemeColor) {
			@Override
			public void draw(Canvas canvas) {
				canvas.save();
				// Rotates about the centre of the drawable's own size; the bounds used for layout
				// are unchanged.
				canvas.rotate(90, batteryImageWidthPx / 2, batteryImageHeightPx / 2);//旋转90°
				super.draw(canvas);
				canvas.restore();
			}
		});
	}

	public void setBatteryImage(Drawable image) {

		batteryImage = image;

		if (image != null) {
			int width = image.getIntrinsicWidth();
			int height = image.getIntrinsicHeight();
			// Bounds are set only from a positive intrinsic size; otherwise the drawable keeps the
			// bounds it already had.
			if ((width > 0) && (height > 0)) {
				image.setBounds(0, 0, width, height);
			}
		}

		setCompoundDrawables(null, null, batteryImage, null);


		if (image != null) {
			// 10000 is the top of the Drawable level range and is used while charging.
			image.setLevel(charging ? 10000 : batteryLevel);
		}

		requestLayout();
	}

	protected void startMonitoring() {
		paused = false;
		int[] level = BatteryUtils.readBatteryState();
		// Index 0 of the returned array is the level; index 1 means plugged when it is nonzero.
		int state = level[0];
		boolean plugged = level[1] != 0;

		updateBattery(plugged, state);
	}

	protected void stopMonitoring() {
		paused = true;
	}

	public void updateBattery(boolean plugged, int state) {
		if (paused) {
			return;
		}

		// Only a change in level or plug state updates the drawable and requests layout.
		if ((batteryLevel != state) || (charging != plugged)) {
			batteryLevel = state;
			charging = plugged;

			if (batteryImage != null) {
				batteryImage.setLevel(charging ? 10000 : batteryLevel);
			}
			requestLayout();
		}
	}
}
