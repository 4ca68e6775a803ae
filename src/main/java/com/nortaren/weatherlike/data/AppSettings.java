/*
 * Lazily created in-memory singleton that holds flags and the selected city code. Nothing here
 * saves them, so they revert to their defaults in a new process.
 */
package com.nortaren.weatherlike.data;

public final class AppSettings {

    /**
     * Package-private, so code in the same package can write these fields directly, besides using
     * disable and hide.
     */
    boolean enabled  = true;
    boolean visible  = true;
    private boolean showNotice  = true;
    private boolean notified = false;
    private String  selectedCity;

    private AppSettings() {}

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {   this.notified = notified;  }

    public boolean isEnabled() {
        return enabled;
    }

    public void disable() {
        enabled = false;
    }

    public boolean isVisible() {
        return visible;
    }

    public void hide() {
        visible = false;
    }

    public boolean isShowNotice() { return showNotice; }

    public void setShowNotice(boolean showNotice) { this.showNotice = showNotice; }

    /**
     * The holder class is initialized on the first call, and the JVM makes that initialization
     * thread-safe without any locking here.
     */
    public static AppSettings getInstance() {
        return SettingsHolder.instance;
    }

    private static class SettingsHolder {
        private final static AppSettings instance = new AppSettings();
    }

    public String getSelectedCity() {
        return selectedCity;
    }

    public void setSelectedCity(String cityCode) {
        this.selectedCity = cityCode;
    }
}
