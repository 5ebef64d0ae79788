// Stand-in for the Google Maps class CameraUpdate, written for this app (no Google Play services here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera change made by {@link CameraUpdateFactory} and applied by {@link GoogleMap#moveCamera}.
 * Exactly one of mTarget and mBounds is set.
 */
public final class CameraUpdate {

    private final LatLng mTarget;
    /** New zoom level, or NaN to keep the current one. */
    private final float mZoom;
    private final LatLngBounds mBounds;
    /** Box to fit mBounds into, in px; 0 means the map view's own size. */
    private final int mWidth;
    private final int mHeight;
    private final int mPadding;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
        mBounds = null;
        mWidth = 0;
        mHeight = 0;
        mPadding = 0;
    }

    CameraUpdate(LatLngBounds bounds, int width, int height, int padding) {
        mTarget = null;
        mZoom = Float.NaN;
        mBounds = bounds;
        mWidth = width;
        mHeight = height;
        mPadding = padding;
    }

    /**
     * Returns the camera after this update, starting from current on a map view of mapWidth x
     * mapHeight px. The zoom is not limited here.
     */
    CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight) {
        if (mBounds == null) {
            return new CameraPosition(mTarget, Float.isNaN(mZoom) ? current.zoom : mZoom);
        }
        int width = mWidth > 0 ? mWidth : mapWidth;
        int height = mHeight > 0 ? mHeight : mapHeight;
        double left = Projection.worldX(mBounds.southwest.longitude);
        double right = Projection.worldX(mBounds.northeast.longitude);
        double top = Projection.worldY(mBounds.northeast.latitude);
        double bottom = Projection.worldY(mBounds.southwest.latitude);
        // Largest zoom at which the bounds still fit inside the box less the padding on each side.
        double scaleX = Math.max(1, width - 2 * mPadding) / (Projection.TILE_SIZE * (right - left));
        double scaleY = Math.max(1, height - 2 * mPadding) / (Projection.TILE_SIZE * (bottom - top));
        float zoom = (float) (Math.log(Math.min(scaleX, scaleY)) / Math.log(2));
        LatLng center = new LatLng(Projection.latitudeOf((top + bottom) / 2),
                Projection.longitudeOf((left + right) / 2));
        return new CameraPosition(center, zoom);
    }
}
