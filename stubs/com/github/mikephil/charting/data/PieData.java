// Stand-in for MPAndroidChart's PieData, written for this app.
package com.github.mikephil.charting.data;

import java.util.Collections;

/**
 * The single data set of a pie chart.
 */
public class PieData extends ChartData<PieDataSet> {

    public PieData(PieDataSet dataSet) {
        super(Collections.singletonList(dataSet));
    }
}
