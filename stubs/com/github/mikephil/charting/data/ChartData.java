// Stand-in for MPAndroidChart's ChartData, written for this app.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

/**
 * The data sets of one chart, kept by reference, and their common value ranges.
 */
public class ChartData<T extends IDataSet<? extends Entry>> {
    protected final List<T> mDataSets;
    private float mXMin;
    private float mXMax;
    private float mYMin;
    private float mYMax;
    private float mLeftYMin;
    private float mLeftYMax;
    private float mRightYMin;
    private float mRightYMax;

    public ChartData(List<T> dataSets) {
        mDataSets = dataSets;
        notifyDataChanged();
    }

    /** Call after the data sets changed (each set's own notifyDataSetChanged comes first). */
    public void notifyDataChanged() {
        calcMinMax();
    }

    /**
     * Takes the ranges over all sets that have entries. An axis without sets of its own gets the
     * range of all sets; with no entries at all every range is 0.
     */
    protected void calcMinMax() {
        mXMin = mYMin = mLeftYMin = mRightYMin = Float.MAX_VALUE;
        mXMax = mYMax = mLeftYMax = mRightYMax = -Float.MAX_VALUE;
        for (T set : mDataSets) {
            if (set.getEntryCount() == 0) continue;
            mXMin = Math.min(mXMin, set.getXMin());
            mXMax = Math.max(mXMax, set.getXMax());
            mYMin = Math.min(mYMin, set.getYMin());
            mYMax = Math.max(mYMax, set.getYMax());
            if (set.getAxisDependency() == YAxis.AxisDependency.LEFT) {
                mLeftYMin = Math.min(mLeftYMin, set.getYMin());
                mLeftYMax = Math.max(mLeftYMax, set.getYMax());
            } else {
                mRightYMin = Math.min(mRightYMin, set.getYMin());
                mRightYMax = Math.max(mRightYMax, set.getYMax());
            }
        }
        if (mXMin > mXMax) {
            mXMin = mXMax = mYMin = mYMax = 0f;
        }
        if (mLeftYMin > mLeftYMax) {
            mLeftYMin = mYMin;
            mLeftYMax = mYMax;
        }
        if (mRightYMin > mRightYMax) {
            mRightYMin = mYMin;
            mRightYMax = mYMax;
        }
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    /** The set at index, or null when there is none. */
    public T getDataSetByIndex(int index) {
        if (index < 0 || index >= mDataSets.size()) return null;
        return mDataSets.get(index);
    }

    /** Entries of all sets together. */
    public int getEntryCount() {
        int count = 0;
        for (T set : mDataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    public float getXMin() {
        return mXMin;
    }

    public float getXMax() {
        return mXMax;
    }

    public float getYMin(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mLeftYMin : mRightYMin;
    }

    public float getYMax(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mLeftYMax : mRightYMax;
    }
}
