package com.nortaren.weatherlike.model;

public class CountLabel {
    public String text;
    public int count;

    /**
     * text stays null when the object is built with only a count.
     */
    public CountLabel(int count) {
        this.count = count;
    }

    public CountLabel(int count, String text) {
        this.text = text;  this.count = count;
    }

    public int getCount() {
        return count;
    }
}
