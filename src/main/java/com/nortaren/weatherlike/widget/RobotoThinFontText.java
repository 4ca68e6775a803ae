package com.nortaren.weatherlike.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoThinFontText extends TextView {

	public RobotoThinFontText(Context context) {
		super(context);
	}

	public RobotoThinFontText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RobotoThinFontText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The typeface is applied only here; the one- and two-argument constructors keep the
		// default.
		setTypeface(Typeface.create("Roboto-Thin", Typeface.NORMAL));
	}
}
