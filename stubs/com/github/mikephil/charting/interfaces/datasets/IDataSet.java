// Stand-in for MPAndroidChart's IDataSet, written for this app.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * What the chart data and the chart views read from any data set.
 */
public interface IDataSet<T extends Entry> {

    int getEntryCount();

    T getEntryForIndex(int index);

    /** Index of the entry whose x is closest to xValue, or -1 when the set is empty. */
    int getEntryIndex(float xValue);

    /** The entry whose x is closest to xValue, or null when the set is empty. */
    T getEntryForXValue(float xValue);

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();

    YAxis.AxisDependency getAxisDependency();

    boolean isHighlightEnabled();

    boolean isDrawValuesEnabled();

    int getColor(int index);

    List<Integer> getColors();
}
