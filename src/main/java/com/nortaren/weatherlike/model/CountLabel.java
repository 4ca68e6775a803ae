package com.nortaren.weatherlike.model;

public class CountLabel {
    public String text;
    public int code;

    /**
     * text stays null when the object is built with only a code.
     */
    public CountLabel(int code) {
        this.code = code;
    }

    public CountLabel(int code, String text) {
        this.text = text;  this.code = code;
    }

    public int getCode() {
        return code;
    }
}
