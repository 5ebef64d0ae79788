// Stand-in for the Google Maps class VisibleRegion, written for this app (no Google Play services here).
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The four corners of the map view (near = bottom, far = top) and the rectangle around them.
 * Parcelable, so it can travel in an Intent extra.
 */
public final class VisibleRegion implements Parcelable {

    public final LatLng nearLeft;
    public final LatLng nearRight;
    public final LatLng farLeft;
    public final LatLng farRight;
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLng nearLeft, LatLng nearRight, LatLng farLeft, LatLng farRight,
                         LatLngBounds latLngBounds) {
        this.nearLeft = nearLeft;
        this.nearRight = nearRight;
        this.farLeft = farLeft;
        this.farRight = farRight;
        this.latLngBounds = latLngBounds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This stub writes twelve plain doubles in this order, and createFromParcel must read them
        // back in the same order; the Google Maps class writes its own safe-parcel layout instead.
        writeLatLng(dest, nearLeft);
        writeLatLng(dest, nearRight);
        writeLatLng(dest, farLeft);
        writeLatLng(dest, farRight);
        writeLatLng(dest, latLngBounds.southwest);
        writeLatLng(dest, latLngBounds.northeast);
    }

    private static void writeLatLng(Parcel dest, LatLng latLng) {
        dest.writeDouble(latLng.latitude);
        dest.writeDouble(latLng.longitude);
    }

    private static LatLng readLatLng(Parcel in) {
        return new LatLng(in.readDouble(), in.readDouble());
    }

    public static final Creator<VisibleRegion> CREATOR = new Creator<VisibleRegion>() {
        @Override
        public VisibleRegion createFromParcel(Parcel in) {
            LatLng nearLeft = readLatLng(in);
            LatLng nearRight = readLatLng(in);
            LatLng farLeft = readLatLng(in);
            LatLng farRight = readLatLng(in);
            LatLng southwest = readLatLng(in);
            LatLng northeast = readLatLng(in);
            return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(southwest, northeast));
        }

        @Override
        public VisibleRegion[] newArray(int size) {
            return new VisibleRegion[size];
        }
    };
}
