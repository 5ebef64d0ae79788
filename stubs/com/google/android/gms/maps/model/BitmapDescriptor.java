// Stand-in for the Google Maps class BitmapDescriptor, written for this app (no Google Play services here).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * An image for a ground overlay, made by {@link BitmapDescriptorFactory}.
 */
public final class BitmapDescriptor {

    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
