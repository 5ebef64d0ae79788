// Stand-in for the Google Maps class CircleOptions, written for this app (no Google Play services here).
package com.google.android.gms.maps.model;

/**
 * A circle with a radius in metres. Every setter returns this for chaining.
 */
public final class CircleOptions {

    private LatLng mCenter;
    private double mRadius;
    private float mStrokeWidth;
    private int mStrokeColor;
    private int mFillColor;

    public CircleOptions center(LatLng center) {
        mCenter = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        mRadius = radius;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        mStrokeWidth = width;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        mFillColor = color;
        return this;
    }
}
