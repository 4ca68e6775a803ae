/*
 * Pairs an integer code with a text label. The code is also public and writable, while the label
 * is fixed at construction.
 */
package com.nortaren.weatherlike.model;

public class CodeLabel {
    public int code;
    private String label;

    public CodeLabel(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
