// Stand-in for the Google Maps class UiSettings, written for this app (no Google Play services here).
package com.google.android.gms.maps;

/**
 * Gesture and toolbar switches of a {@link GoogleMap}. The stand-in map has no rotation, tilt or
 * toolbar, so the values are only kept.
 */
public final class UiSettings {

    private boolean mRotateGesturesEnabled = true;
    private boolean mTiltGesturesEnabled = true;
    private boolean mMapToolbarEnabled = true;

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotateGesturesEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        mTiltGesturesEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mMapToolbarEnabled = enabled;
    }
}
