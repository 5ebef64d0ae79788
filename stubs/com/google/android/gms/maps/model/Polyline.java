// Stand-in for the Google Maps class Polyline, written for this app (no Google Play services here).
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A line held by the map until {@link #remove()} or until the map is cleared.
 */
public final class Polyline {

    private final PolylineOptions mOptions;
    private final List<Polyline> mOwner;

    /** owner is the map's list of polylines, from which remove() takes this line. */
    public Polyline(PolylineOptions options, List<Polyline> owner) {
        mOptions = options;
        mOwner = owner;
    }

    public void remove() {
        mOwner.remove(this);
    }
}
