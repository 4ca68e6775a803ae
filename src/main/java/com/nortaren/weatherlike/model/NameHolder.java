/*
 * Stores one name string, which is set only at construction.
 */
package com.nortaren.weatherlike.model;

public class NameHolder {
    private String name;

    public NameHolder(String name) {
        this.name = name;
    }
}
