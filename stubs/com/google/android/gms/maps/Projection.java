// Stand-in for the Google Maps class Projection, written for this app (no Google Play services here).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Converts between LatLng and pixels of the map view for one camera position, in Web Mercator
 * with 256 px tiles: the whole world is 256 * 2^zoom px wide, and the camera target sits at the
 * centre of the view. North is up (no bearing, no tilt). Longitudes are not wrapped, so points
 * left or right of the world's edge get longitudes below -180 or above 180.
 *
 * It is an immutable snapshot, safe to use off the main thread.
 */
public final class Projection {

    static final double TILE_SIZE = 256;
    /** Latitude of the top and bottom edge of the square Mercator world. */
    private static final double MAX_LATITUDE = 85.05112878;

    private final double mWorldSize;
    private final double mCenterX;
    private final double mCenterY;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height) {
        mWorldSize = TILE_SIZE * Math.pow(2, camera.zoom);
        mCenterX = worldX(camera.target.longitude) * mWorldSize;
        mCenterY = worldY(camera.target.latitude) * mWorldSize;
        mWidth = width;
        mHeight = height;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point(
                (int) Math.round(worldX(location.longitude) * mWorldSize - mCenterX + mWidth / 2.0),
                (int) Math.round(worldY(location.latitude) * mWorldSize - mCenterY + mHeight / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(latitudeOf((point.y - mHeight / 2.0 + mCenterY) / mWorldSize),
                longitudeOf((point.x - mWidth / 2.0 + mCenterX) / mWorldSize));
    }

    /** The corners of the map view; latLngBounds runs from the bottom left to the top right. */
    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(mWidth, 0));
        LatLng nearLeft = fromScreenLocation(new Point(0, mHeight));
        LatLng nearRight = fromScreenLocation(new Point(mWidth, mHeight));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight,
                new LatLngBounds(nearLeft, farRight));
    }

    /** Longitude to x on a world of size 1: -180 gives 0 and 180 gives 1. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude to y on a world of size 1, from 0 at the top edge to 1 at the bottom edge. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitudeOf(double x) {
        return x * 360 - 180;
    }

    static double latitudeOf(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
