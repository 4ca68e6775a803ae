/*
 * Converts between dp, sp and pixels using the application's DisplayMetrics, which are loaded into
 * a shared static field the first time a conversion needs them. dpToPx returns 0 while no context
 * is available.
 */
package com.nortaren.weatherlike.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.nortaren.weatherlike.core.App;

public class DensityUtils {
  public static float scale = 1;
  public static DisplayMetrics displayMetrics;
  public static Float screenScale;
  private static Class cachedClass = null;
  private static int cachedValue = -1;

  public static int dpToPx(float valueInDp) {
    if(displayMetrics == null) {
      Context context = App.getInstance();
      if(context != null) {
        displayMetrics = context.getResources().getDisplayMetrics();
      }
    }

    return displayMetrics == null ? 0 : (int)convertDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, displayMetrics);
  }

  public static int pxToSp(float px) {
    if(displayMetrics == null) {
      Context context = App.getInstance();
      if(context != null) {
        displayMetrics = context.getResources().getDisplayMetrics();
      }
    }
    // The argument goes through dpToPx first, then is divided by scaledDensity and rounded half
    // up. With density 2 and scaledDensity 2, an input of 10 gives 20 / 2 + 0.5 = 10.5, so 10.
    return (int) (dpToPx(px) / displayMetrics.scaledDensity + 0.5f);
  }

  private static float convertDimension(int toType, float value, DisplayMetrics m) {
    switch (toType) {
      case TypedValue.COMPLEX_UNIT_DIP:
      case TypedValue.COMPLEX_UNIT_SP:
        return TypedValue.applyDimension(toType, value, m);

      // px to dp
      case 6:
        return value / m.density;

      // px to sp
      case 7:
        return value / m.scaledDensity;

      // dp scaled by the screen height ratio
      case 8:
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getScreenScale() * value, m);

      default:
        return 0.0f;
    }
  }

  public static float getScreenScale() {
    if (screenScale == null) {
      if (displayMetrics == null) {
        Context context = App.getInstance();
        if (context != null) {
          displayMetrics = context.getResources().getDisplayMetrics();
        }
      }

      if (displayMetrics != null) {
        // This is the screen height relative to a 1280-pixel-tall layout at density 2: 1920 pixels
        // at density 3 gives 1920 * 2 / (1280 * 3) = 1.0. The value is cached once computed, and 0
        // is returned while metrics are unavailable.
        screenScale = displayMetrics.heightPixels * 2f / (1280f * displayMetrics.density);
      }
    }
    return screenScale != null ? screenScale : 0.0f;
  }
}
