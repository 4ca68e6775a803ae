/*
 * A plain value holder for one strip column. temperature has no setter, so only the three-argument
 * constructor sets it; a column built empty and filled with setters has no text below its icon.
 */
package com.nortaren.weatherlike.view;

/**
 * One column of the hourly and minutes strips: the label (time) on top, the sky icon key and the
 * text below it (temperature or sun event). Unset parts stay null.
 */
public class HourPoint {
    private String label;
    private String iconName;
    private String temperature;

    public HourPoint() {
    }

    public HourPoint(String label, String iconName, String temperature) {
        this.label = label;
        this.iconName = iconName;
        this.temperature = temperature;
    }

    /**
     * Takes the time text shown above the icon.
     */
    public void setLabel(String time) {
        this.label = time;
    }

    public void setIconName(String value) {
        this.iconName = value;
    }

    public String getLabel() {
        return label;
    }

    public String getIconName() {
        return iconName;
    }

    public String getTemperature() {
        return temperature;
    }
}
