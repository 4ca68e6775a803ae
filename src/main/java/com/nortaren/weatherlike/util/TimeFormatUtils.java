/*
 * Formats and compares millisecond timestamps as text with SimpleDateFormat. Clock patterns switch
 * between 12- and 24-hour by the default locale, and the day-month order follows a SIM country
 * code. Methods without a zone argument use the device's default time zone, while the zone
 * variants set the named zone on the formatter. Each call builds its own formatter, so no
 * formatter instance is shared between threads. isSameDay and isSameHour compare formatted
 * strings.
 */
package com.nortaren.weatherlike.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utility class for dealing with time, and formating time.
 *
 */
public class TimeFormatUtils {

  /**
   * Gives the hour 0..23 in the device time zone by formatting with "HH" and parsing the digits
   * back.
   */
  public static int getHourOfDay(long time) {
    SimpleDateFormat sdf = new SimpleDateFormat("HH");
    Date date = new Date(time);
    String strHour = sdf.format(date);
    return Integer.parseInt(strHour);
  }

  //以city的时区格式，返回格式化的时间 (分钟固定为00）
  public static String formatHourWithZone(long time,String strTimezone ){
    // The minutes are the literal "00", so any time within the same hour gives the same string.
    SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:00" );// hh:12 小时制，HH：24小时制
    // An empty zone keeps the device default, and a null zone throws NullPointerException here.
    if (!strTimezone.equals("")){
      sdf.setTimeZone(TimeZone.getTimeZone(strTimezone));
    }
    Date date = new Date(time);
    String strHour = sdf.format(date);
    return strHour;

  }

  public static String formatDateTime(long time) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    Date date = new Date(time);
    String strTime = sdf.format(date);
    return strTime;
  }

  public static Date parseDateTime(String time) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    Date date = null;
    try {
      // Returns null after printing the parse message when the text does not match "yyyy-MM-dd
      // HH:mm", so callers must check for null.
      date = sdf.parse(time);
    } catch (ParseException e){
      System.out.println(e.getMessage());
    }
    return date;
  }

  public static String formatNowInZone(String strTimeZone) {
    // An unrecognised zone ID gives GMT rather than an error, as TimeZone.getTimeZone does.
    TimeZone timeZone = TimeZone.getTimeZone(strTimeZone);
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getTimePattern());
    simpleDateFormat.setTimeZone(timeZone);
    return simpleDateFormat.format(new Date(System.currentTimeMillis()));
  }

  public static String formatTimeWithPattern(long time){
    SimpleDateFormat sdf = new SimpleDateFormat(getTimePattern());
    Date date = new Date(time);

    String strTime = sdf.format(date);
    return strTime;
  }

  public static String formatTimeInZone(long time, String strTimezone){
    SimpleDateFormat sdf = new SimpleDateFormat(getTimePattern());

    if (!strTimezone.equals("")){
      sdf.setTimeZone(TimeZone.getTimeZone(strTimezone));
    }
    Date date = new Date(time);
    String strTime = sdf.format(date);
    return strTime;
  }

  /**
   * 这里的英语，只用美国和澳大利亚来判断
   */
  public static String getTimePattern(){
    String currentLanguage = Locale.getDefault().toString();
    String timeFormat = "HH:mm";
    // Locale.toString() gives forms such as "en_US", which are matched case-insensitively. Any
    // other locale, "en_GB" for instance, keeps the 24-hour "HH:mm".
    if ("en_us".equalsIgnoreCase(currentLanguage) || "en_au".equalsIgnoreCase(currentLanguage)) {
      timeFormat = "h:mm a";
    }
    return timeFormat;
  }

  public static String formatTimeWithPreferredPattern(long time){
    // The day-month order comes from WeatherUnits, and the device default zone is used.
    SimpleDateFormat sdf = new SimpleDateFormat(WeatherUnits.getDayMonthPattern());
    Date date = new Date(time);
    String strTime = sdf.format(date);
    return strTime;
  }


  public static String formatClockTime(long time, boolean withMinute){
    String currentLlanguage = Locale.getDefault().toString();
    String timeFormat = "HH:mm";
    // This if has no braces and governs the whole inner if/else, so withMinute only matters for
    // the two English locales; every other locale gets "HH:mm".
    if ("en_us".equalsIgnoreCase(currentLlanguage) || "en_au".equalsIgnoreCase(currentLlanguage))
      if (withMinute) {
        // This 12-hour form has no AM/PM marker, so 3:05 in the afternoon prints "3:05".
        timeFormat = "h:mm";
      }else{
        timeFormat = "h a";
      }

    SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
    Date date = new Date(time);
    String strTime = sdf.format(date);

    return strTime;
  }

  /**
   * Unlike formatTimeInZone, an empty zone is not skipped here: it is passed to
   * TimeZone.getTimeZone and so formats in GMT.
   */
  public static String formatClockTimeInZone(long time, boolean withMinute, String strTimeZone){
    String currentLlanguage = Locale.getDefault().toString();
    String timeFormat = "HH:mm";
    if ("en_us".equalsIgnoreCase(currentLlanguage) || "en_au".equalsIgnoreCase(currentLlanguage)) {
      if (!withMinute) {
        timeFormat = "h a";
        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
        sdf.setTimeZone(TimeZone.getTimeZone(strTimeZone));
        Date date = new Date(time);
        return sdf.format(date);
      } else {
        timeFormat = "h:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
        sdf.setTimeZone(TimeZone.getTimeZone(strTimeZone));
        Date date = new Date(time);
        return sdf.format(date);
      }
    }

    SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
    sdf.setTimeZone(TimeZone.getTimeZone(strTimeZone));
    Date date = new Date(time);
    String strTime = sdf.format(date);

    return strTime;
  }

  /**
   * 同一个小时 (即FormatDataTime中，冒号前面数据是否相同）
   */
  public static boolean isSameHour(Date date,Date date2){
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    String strDate = sdf.format(date);
    String strDate2 = sdf.format(date2);
    // Cutting at the first colon leaves "yyyy-MM-dd HH", so 10:05 and 10:59 on the same day match,
    // but 10:59 and 11:00 do not.
    strDate = strDate.substring(0,strDate.indexOf(":"));
    strDate2 = strDate2.substring(0,strDate2.indexOf(":"));

    if (strDate.equals(strDate2)){
      return true;
    }else {
      return false;
    }
  }

  /**
   * 是否同一天
   */
  public static boolean isSameDay(long date,long date2){
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    // format(Object) accepts the long as a Number, and days are compared in the device time zone.
    String strDate = sdf.format(date);
    String strDate2 = sdf.format(date2);
    if (strDate.equals(strDate2)){
      return true;
    }else {
      return false;
    }
  }

  /**
   * 当前时刻，是否在晚上9点之后
   * 是返回true
   */
  public static boolean isLateNight(long date){
    try{
      SimpleDateFormat sdf = new SimpleDateFormat("HH");
      String strHour = sdf.format(date);
      // Greater than 20 means hours 21 to 23, from 21:00 until midnight.
      if (Integer.parseInt(strHour) > 20){
        return true;
      }
      return false;
    } catch (Exception e){

    }
    return false;
  }

  /**
   * 条件 早晨04：00-24：00
   */
  public static boolean isAfterFourAm(long date){
    try{
      SimpleDateFormat sdf = new SimpleDateFormat("HH");
      String strHour = sdf.format(date);
      // True from 04:00 through 23:59; hours 0 to 3 return false.
      if (Integer.parseInt(strHour) >= 4 ){
        return true;
      }
      return false;
    } catch (Exception e){

    }
    return false;
  }

  //根据SIM卡的MCC，选择对应的日期格式
  public static String getDayMonthPattern(int mcc){
    // Codes not listed, including the 0 that getSimMcc returns when no usable SIM operator code is
    // present, fall back to day/month.
    String dateFormat = "d/M";
    // Groups country codes into five patterns that differ in separator and order. Single letters
    // mean no leading zeros, so day 5 of month 3 under "d.M" prints "5.3".
    switch(mcc) {
      case 204:
      case 238:
      case 272:
      case 404:
      case 405:
      case 406:
      case 470:
        dateFormat = "d-M";
        break;

      case 216:
        dateFormat = "M.d";
        break;

      case 218:
      case 219:
      case 220:
      case 226:
      case 228:
      case 230:
      case 231:
      case 232:
      case 242:
      case 244:
      case 247:
      case 248:
      case 250:
      case 255:
      case 257:
      case 260:
      case 262:
      case 270:
      case 274:
      case 282:
      case 284:
      case 286:
      case 293:
      case 294:
      case 295:
      case 297:
      case 400:
      case 401:
      case 434:
      case 436:
      case 437:
      case 438:
        dateFormat = "d.M";
        break;

      case 240:
      case 246:
      case 413:
      case 450:
      case 454:
      case 455:
      case 460:
      case 461:
      case 467:
      case 525:
      case 651:
      case 655:
        dateFormat = "M-d";
        break;

      case 310:
      case 311:
      case 312:
      case 313:
      case 314:
      case 315:
      case 316:
      case 330:
      case 332:
      case 402:
      case 412:
      case 414:
      case 428:
      case 429:
      case 440:
      case 441:
      case 466:
      case 502:
      case 505:
      case 528:
      case 534:
      case 535:
      case 544:
      case 550:
      case 551:
      case 620:
      case 635:
      case 653:
      case 714:
        dateFormat = "M/d";
        break;
    }
    return dateFormat;
  }
}
