/*
 * No fields or methods; an instance says nothing beyond its class.
 */
package com.nortaren.weatherlike.event;

public class LanguageChangedEvent {
}
