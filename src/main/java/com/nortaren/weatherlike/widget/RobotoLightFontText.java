package com.nortaren.weatherlike.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoLightFontText extends TextView {
  public RobotoLightFontText(Context context) {
    this(context, null);
  }

  public RobotoLightFontText(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.textViewStyle);
  }

  public RobotoLightFontText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Every constructor comes here, so views inflated from XML get the light typeface too.
    setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
  }
}
