// Stand-in for the Google Maps class LatLng, written for this app (no Google Play services here).
package com.google.android.gms.maps.model;

/**
 * A position in degrees. The latitude is limited to [-90, 90]; the longitude is kept as given.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90, Math.min(90, latitude));
        this.longitude = longitude;
    }
}
