// Stand-in for the Google Maps class BitmapDescriptorFactory, written for this app (no Google Play services here).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Makes {@link BitmapDescriptor}s. Safe to call off the main thread.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /** Copies the bitmap, so later drawing on it does not change the descriptor. */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image.copy(Bitmap.Config.ARGB_8888, false));
    }
}
