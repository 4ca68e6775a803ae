/*
 * Empty class with no fields or methods of its own.
 */
package com.nortaren.weatherlike.model;

public class ModelStubF {
}
