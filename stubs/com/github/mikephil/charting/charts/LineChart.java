// Stand-in for MPAndroidChart's LineChart, written for this app.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.renderer.LineChartRenderer;

/**
 * Line chart; its data sets are drawn by a LineChartRenderer, which setRenderer may replace.
 */
public class LineChart extends BarLineChartBase<LineData> implements LineDataProvider {
    private LineChartRenderer mRenderer = new LineChartRenderer(this, getAnimator(), mViewPortHandler);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderer(LineChartRenderer renderer) {
        mRenderer = renderer;
    }

    @Override
    public LineData getLineData() {
        return mData;
    }

    @Override
    protected void drawData(Canvas canvas) {
        mRenderer.drawData(canvas);
        if (mHighlight != null) {
            mRenderer.drawHighlighted(canvas, mHighlight);
        }
        mRenderer.drawExtras(canvas);
    }
}
