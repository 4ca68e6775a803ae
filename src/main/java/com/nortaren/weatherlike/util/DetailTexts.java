/*
 * Turns numeric readings and 1-based level codes into the strings shown on the detail cards,
 * reading localized labels from the application resources on each call. A code outside a method's
 * range yields "-", except in uvIndexText, which falls back to the normal-UV label.
 */
package com.nortaren.weatherlike.util;

import android.content.res.Resources;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.core.App;

public class DetailTexts {

  private static Resources getResources() {
    return App.getInstance().getResources();
  }


  public static String formatPercent(double percent) {
    // Multiplies a 0..1 fraction by 100 and truncates, so 0.456 gives "45%".
    return (int)(percent*100)+"%";
  }

  public static String humidityLevelText(double humidity) {
    // At or above 0.8 is wet and from 0.3 up to 0.8 is comfortable. Below 0.3 is dry, and so is
    // NaN, because both comparisons fail.
    if(humidity >= 0.8) {
          return getResources().getString(R.string.detail_card_wet);
    }else if(humidity >= 0.3){
          return getResources().getString(R.string.detail_comfortable);
    }else {
          return getResources().getString(R.string.detail_card_dry);
    }

  }

  public static String precipitationPercent(int prob) {
    String text = "-";
    // Code 1 is the highest chance and code 4 the lowest, the reverse of cloudinessPercent, where
    // 1 maps to 10%.
    switch (prob) {
      case 1: text = "90%"; break;
      case 2: text = "60%"; break;
      case 3: text = "30%"; break;
      case 4: text = "10%"; break;
    }
    return text;
  }

  public static String carWashText(int index) {
    String text = "-";
    // Codes 1 to 4 run from most to least suitable.
    switch (index) {
      case 1: text = getResources().getString(R.string.detail_car_wash_suitable); break;
      case 2: text = getResources().getString(R.string.detail_car_wash_normal); break;
      case 3: text = getResources().getString(R.string.detail_car_wash_less_suitable); break;
      case 4: text = getResources().getString(R.string.detail_car_wash_not_suitable); break;
    }
    return text;
  }
 
  public static String coldIndexText(int index) {
    String text = "-";
    switch (index) {
      case 1: text = getResources().getString(R.string.detail_cold_weak); break;
      case 2: text = getResources().getString(R.string.detail_cold_normal); break;
      case 3: text = getResources().getString(R.string.detail_cold_easy); break;
      case 4: text = getResources().getString(R.string.detail_cold_very_easy); break;
    }
    return text;
  }

  public static String cloudinessPercent(int cloudiness) {
    String text = "-";
    switch (cloudiness) {
      case 1: text = "10%"; break;
      case 2: text = "30%"; break;
      case 3: text = "60%"; break;
      case 4: text = "90%"; break;
    }
    return text;
  }

  public static String cloudCoverPercent(int cloudCover) {
    String text = "-";
    // There are five steps here against four in cloudinessPercent, and code 4 is 75% rather than
    // 90%.
    switch (cloudCover) {
      case 1: text = "10%"; break;
      case 2: text = "30%"; break;
      case 3: text = "60%"; break;
      case 4: text = "75%"; break;
      case 5: text = "95%"; break;
    }
    return text;
  }

  public static String uvIndexText(int uvIndex) {
    // The text starts as the normal label, so codes outside 1..5, including 0, read as normal UV
    // rather than "-".
    String text = getResources().getString(R.string.detail_uv_normal);
    switch (uvIndex) {
      case 1: text = getResources().getString(R.string.detail_uv_weak); break;
      case 2: text = getResources().getString(R.string.detail_uv_normal); break;
      case 3: text = getResources().getString(R.string.detail_uv_careful); break;
      case 4: text = getResources().getString(R.string.detail_uv_strong); break;
      case 5: text = getResources().getString(R.string.detail_uv_harmful); break;
    }
    return text;
  }
}
