// Stand-in for MPAndroidChart's LineDataProvider, written for this app.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.utils.Transformer;

/**
 * What a line renderer needs from its chart.
 */
public interface LineDataProvider {

    Transformer getTransformer(YAxis.AxisDependency axis);

    LineData getLineData();

    float getLowestVisibleX();

    float getHighestVisibleX();
}
