// Stand-in for the Google Maps class GroundOverlay, written for this app (no Google Play services here).
package com.google.android.gms.maps.model;

/**
 * A ground overlay held by the map until the map is cleared.
 */
public final class GroundOverlay {

    private final GroundOverlayOptions mOptions;

    public GroundOverlay(GroundOverlayOptions options) {
        mOptions = options;
    }
}
