/*
 * Reports whether the lock screen is currently shown.
 */
package com.nortaren.weatherlike.util;

import android.app.KeyguardManager;
import android.content.Context;

public class KeyguardUtils {
  private static KeyguardManager keyguardManager = null;
  private static KeyguardManager.KeyguardLock keyguardLock = null;

  public static boolean isKeyguardLocked(Context context) {
    // The manager is cached from the first context passed in, and later calls reuse it whatever
    // context they get.
    if(keyguardManager == null) {
      keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
    }
    return keyguardManager.isKeyguardLocked();
  }
}
