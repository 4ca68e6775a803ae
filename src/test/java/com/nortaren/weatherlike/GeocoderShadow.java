/*
 * A Robolectric shadow for Geocoder that returns the same list of addresses, whatever the
 * coordinates, to every instance the app creates. Phone.locate fills the shared static list before
 * the app asks for an address.
 */
package com.nortaren.weatherlike;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The phone's address for every Geocoder the app makes (Robolectric's own is set per instance). */
@Implements(Geocoder.class)
public class GeocoderShadow {
    /**
     * The list is shared by all instances and is not thread-confined. Phone.locate clears it and
     * adds a single address.
     */
    public static final List<Address> addresses = new ArrayList<Address>();

    @Implementation
    protected static boolean isPresent() {
        // Returning true lets the app take its reverse-geocoding path instead of treating the
        // geocoder as missing.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Returns a copy, so callers cannot change the shared list. maxResults is ignored.
        return new ArrayList<Address>(addresses);
    }
}
