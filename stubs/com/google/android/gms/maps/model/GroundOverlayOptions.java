// Stand-in for the Google Maps class GroundOverlayOptions, written for this app (no Google Play services here).
package com.google.android.gms.maps.model;

/**
 * An image stretched over a LatLngBounds. Every setter returns this for chaining.
 */
public final class GroundOverlayOptions {

    private BitmapDescriptor mImage;
    private LatLngBounds mBounds;
    private float mZIndex;
    private boolean mClickable;

    public GroundOverlayOptions image(BitmapDescriptor image) {
        mImage = image;
        return this;
    }

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        mBounds = bounds;
        return this;
    }

    public GroundOverlayOptions zIndex(float zIndex) {
        mZIndex = zIndex;
        return this;
    }

    public GroundOverlayOptions clickable(boolean clickable) {
        mClickable = clickable;
        return this;
    }
}
