// Stand-in for MPAndroidChart's PieDataSet, written for this app.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Pie slices, one per entry. Slice space and selection shift are in dp.
 */
public class PieDataSet extends DataSet<PieEntry> {
    private float mSliceSpace = 0f;
    private float mSelectionShift = 12f;

    public PieDataSet(List<PieEntry> values, String label) {
        super(values, label);
    }

    /** Gap left between two slices. */
    public void setSliceSpace(float space) {
        mSliceSpace = space;
    }

    public float getSliceSpace() {
        return mSliceSpace;
    }

    /** Room kept around the pie. */
    public void setSelectionShift(float shift) {
        mSelectionShift = shift;
    }

    public float getSelectionShift() {
        return mSelectionShift;
    }
}
