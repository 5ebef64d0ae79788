// Stand-in for the Google Maps class CameraPosition, written for this app (no Google Play services here).
package com.google.android.gms.maps.model;

/**
 * The point at the centre of the map view and the Web Mercator zoom level (the world is
 * 256 * 2^zoom px wide).
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
