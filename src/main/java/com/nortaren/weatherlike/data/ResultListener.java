/*
 * Listener that takes a callback reporting a city code and an integer result.
 */
package com.nortaren.weatherlike.data;

public interface ResultListener {
   void setCallback(ResultCallback callback);
   void onFinished();

   abstract class ResultCallback {
      public abstract void onResult(String cityCode, int code);
   }
}
