// Stand-in for the Google Maps class PolygonOptions, written for this app (no Google Play services here).
package com.google.android.gms.maps.model;

import java.util.ArrayList;

/**
 * A filled polygon through a list of points. Every setter returns this for chaining.
 */
public final class PolygonOptions {

    private final ArrayList<LatLng> mPoints = new ArrayList<>();
    private int mStrokeColor;
    private float mStrokeWidth;
    private int mFillColor;

    public PolygonOptions add(LatLng point) {
        mPoints.add(point);
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        mStrokeWidth = width;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        mFillColor = color;
        return this;
    }
}
