// Stand-in for the Google Maps class PolylineOptions, written for this app (no Google Play services here).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A line through a list of points. Every setter returns this for chaining.
 */
public final class PolylineOptions {

    private final ArrayList<LatLng> mPoints = new ArrayList<>();
    private int mColor;
    private float mWidth;

    public PolylineOptions add(LatLng... points) {
        mPoints.addAll(Arrays.asList(points));
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptions width(float width) {
        mWidth = width;
        return this;
    }
}
