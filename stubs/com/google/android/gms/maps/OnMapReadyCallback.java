// Stand-in for the Google Maps class OnMapReadyCallback, written for this app (no Google Play services here).
package com.google.android.gms.maps;

/**
 * Receives the map of a {@link SupportMapFragment} once its view exists.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
