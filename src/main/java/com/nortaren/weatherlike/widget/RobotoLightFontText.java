package com.nortaren.weatherlike.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoLightFontText extends TextView {
  public RobotoLightFontText(Context context) {
    super(context);
  }

  public RobotoLightFontText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RobotoLightFontText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Only the three-argument constructor applies this typeface; views built with the other two
    // constructors keep the default.
    setTypeface(Typeface.create("Roboto-Light", Typeface.NORMAL));
  }
}
