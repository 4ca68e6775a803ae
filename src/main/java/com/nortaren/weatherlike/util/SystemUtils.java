/*
 * Groups device queries (network type, SIM country code, a per-device identifier) with the
 * rate-or-feedback dialog. The public mutable static fields hold app-wide screen and summary state
 * and are not used by these methods. All the network checks derive from getNetworkType, so
 * connectivity is judged from the active network only.
 */
package com.nortaren.weatherlike.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import com.nortaren.weatherlike.R;
import com.nortaren.weatherlike.activites.KFeedBackActivity;
import com.nortaren.weatherlike.core.App;
import com.nortaren.weatherlike.widget.CommonDialog;
import com.nortaren.weatherlike.widget.RateDialog;

import java.util.HashMap;
import java.util.UUID;

public class SystemUtils {
  public static int screenWidth = 0;
  public static int chartWidth = 0;
  public static boolean publishTimeStale = false;
  public static String previousLocatedCity = "";
  public static String locatedCity = "";
  public static int updateVersion = 0;
  public static int summaryIconRes = 0;
  public static String defaultSkycon = "CLEAR_DAY";
  public static boolean summaryHasWarning = true;
  public static String summaryContent = "";
  public static String summarySubContent = "";
  public static HashMap<String, Boolean> flagsByKey = new HashMap<>();

  /** 获取当前所使用的网络类型
   */
  public static NetworkType getNetworkType(Context context) {
    try {

      ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
      if (networkInfo == null || !networkInfo.isConnected()) {
        return NetworkType.NONE;
      }

      int netType = networkInfo.getType();
      // WiMAX is grouped with Wi-Fi; every other connected type, cellular or ethernet, is reported
      // as MOBILE.
      if (netType == ConnectivityManager.TYPE_WIFI || netType == ConnectivityManager.TYPE_WIMAX) {
        try {
          return NetworkType.WIFI;
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }
      //目前也就是两种，暂的做移动数据网络处理
      return NetworkType.MOBILE;
    } catch (Throwable t) {
      t.printStackTrace();
    }
    return NetworkType.NONE;
  }


  public static boolean isWifi(Context context) {
    return getNetworkType(context)==NetworkType.WIFI;
  }

  public static boolean isMobile(Context context) {
    return getNetworkType(context)==NetworkType.MOBILE;
  }

  public static boolean isConnected(Context context) {
    // True exactly when getNetworkType is not NONE. It may query the network twice, and the two
    // reads can differ if the network changes in between.
    return isMobile(context) || isWifi(context);
  }

  public static int getSimMcc(Context context) {
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);//取得相关系统服务
    String simOperator = telephonyManager.getSimOperator();
    // The first three digits of the operator code are the country code, so "12345" gives 123. A
    // shorter or null code gives 0, which getDayMonthPattern maps to its default pattern.
    if(simOperator != null && simOperator.length() >= 3) {
      return Integer.parseInt(simOperator.substring(0, 3));
    }
    return 0;
  }

  public static String getDeviceUuid() {
    // 手机串号
    TelephonyManager tm = (TelephonyManager) App.getInstance()
            .getSystemService(Context.TELEPHONY_SERVICE);
    // Prefixing with "" turns a null identifier into the text "null", so hashCode is never called
    // on null.
    String deviceid = "" + tm.getDeviceId();
    // 手机Sim串号
    String simSerial = "" + tm.getSimSerialNumber();
    // Android 手机识别码
    final String androidId = "" + Settings.Secure.getString(
            App.getInstance().getContentResolver(),
            Settings.Secure.ANDROID_ID);

    // The Android ID hash forms the high 64 bits, and the device id hash shifted left 32 and OR'd
    // with the SIM serial hash forms the low 64 bits. The result stays the same as long as all
    // three identifiers do.
    UUID deviceUuid = new UUID(
            androidId.hashCode(),
            ((long) deviceid.hashCode() << 32) | simSerial.hashCode());
    String deviceId = deviceUuid.toString();
    return deviceId;
  }

  /**
   * 评级对话框
   */
  public static void showFeedbackDialog(final Activity activity) {
    final CommonDialog dialog = new CommonDialog(activity);
    dialog.setTitle(R.string.dlg_feedback_dlg_title);
    dialog.setMessage(R.string.dlg_feedback_dlg_content);
    dialog.setOkButton(R.string.dlg_feedback_dlg_like, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        RateDialog.showRateDialog(activity);
      }
    });
    dialog.setCancelButton(R.string.dlg_feedback_dlg_fb, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        Intent intent = new Intent(App.getInstance(), KFeedBackActivity.class);
        // The activity is started from the application context, which is not an Activity, so the
        // new-task flag is required.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getInstance().startActivity(intent);
      }
    });
    dialog.show();
  }
}
