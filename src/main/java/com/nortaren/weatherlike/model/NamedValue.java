/*
 * Pairs a name with an integer value, both set at construction and read through getters.
 */
package com.nortaren.weatherlike.model;

public class NamedValue {
    private String name;
    private int value;

    public NamedValue(String name, int value) {
        this.name = name;
        this.value = value;
    }
    public int getValue() { return value; }
    public String getName() { return name; }

}
