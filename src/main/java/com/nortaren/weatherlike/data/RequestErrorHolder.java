/*
 * One process-wide slot: each setLastError replaces the previous message, and reading it does not
 * clear it.
 */
package com.nortaren.weatherlike.data;

/**
 * Static and unsynchronized. getLastError() returns null until an error is set.
 */
public class RequestErrorHolder {
    private static String lastError;

    public static String getLastError() { return lastError; }
    public static void setLastError(String error) {  lastError = error;  }
}
