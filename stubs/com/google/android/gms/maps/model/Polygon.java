// Stand-in for the Google Maps class Polygon, written for this app (no Google Play services here).
package com.google.android.gms.maps.model;

/**
 * A polygon held by the map until the map is cleared.
 */
public final class Polygon {

    private final PolygonOptions mOptions;

    public Polygon(PolygonOptions options) {
        mOptions = options;
    }
}
