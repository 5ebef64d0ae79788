// Stand-in for the Google Maps class Circle, written for this app (no Google Play services here).
package com.google.android.gms.maps.model;

/**
 * A circle held by the map until the map is cleared.
 */
public final class Circle {

    private final CircleOptions mOptions;

    public Circle(CircleOptions options) {
        mOptions = options;
    }
}
