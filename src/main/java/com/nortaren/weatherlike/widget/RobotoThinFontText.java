package com.nortaren.weatherlike.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoThinFontText extends TextView {

	public RobotoThinFontText(Context context) {
		this(context, null);
	}

	public RobotoThinFontText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public RobotoThinFontText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Every constructor comes here, so views inflated from XML get the thin typeface too.
		setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
	}
}
