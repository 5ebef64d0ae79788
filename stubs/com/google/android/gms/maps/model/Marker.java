// Stand-in for the Google Maps class Marker, written for this app (no Google Play services here).
package com.google.android.gms.maps.model;

/**
 * Only named as a field type by the app, which adds no markers.
 */
public final class Marker {

    private Marker() {
    }
}
