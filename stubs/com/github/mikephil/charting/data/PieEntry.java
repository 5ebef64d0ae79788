// Stand-in for MPAndroidChart's PieEntry, written for this app.
package com.github.mikephil.charting.data;

/**
 * One pie slice; its size is kept as y.
 */
public class PieEntry extends Entry {

    public PieEntry(float value) {
        super(0f, value);
    }
}
