// Stand-in for MPAndroidChart's LineChartRenderer, written for this app.
package com.github.mikephil.charting.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws the data sets of a line chart, its highlight lines and its circles. Subclasses may
 * replace drawLinear, which draws one data set's line.
 */
public class LineChartRenderer {

    /** Index range of the entries in view: from min to min + range. */
    protected static class XBounds {
        public int min;
        public int max;
        public int range;

        public void set(LineDataProvider chart, ILineDataSet dataSet) {
            min = Math.max(dataSet.getEntryIndex(chart.getLowestVisibleX()), 0);
            max = Math.max(dataSet.getEntryIndex(chart.getHighestVisibleX()), 0);
            range = max - min;
        }
    }

    protected LineDataProvider mChart;
    protected ViewPortHandler mViewPortHandler;
    /** Set up by drawDataSet with the set's line width and dash before drawLinear runs. */
    protected Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** A chart-sized layer for dashed lines, drawn onto the chart after all sets. */
    protected Canvas mBitmapCanvas;
    protected XBounds mXBounds = new XBounds();
    private Bitmap mDrawBitmap;
    private final Paint mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] mPoints = new float[4];
    private final float[] mPoint = new float[2];

    /** The charts here do not animate, so the animator is not needed. */
    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mViewPortHandler = viewPortHandler;
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mHighlightPaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStyle(Paint.Style.FILL);
    }

    /** Draws every data set that has entries. */
    public void drawData(Canvas c) {
        int width = (int) mViewPortHandler.getChartWidth();
        int height = (int) mViewPortHandler.getChartHeight();
        if (width <= 0 || height <= 0) return;
        if (mDrawBitmap == null || mDrawBitmap.getWidth() != width || mDrawBitmap.getHeight() != height) {
            mDrawBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mBitmapCanvas = new Canvas(mDrawBitmap);
        }
        mDrawBitmap.eraseColor(Color.TRANSPARENT);

        LineData data = mChart.getLineData();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            if (set.getEntryCount() > 0) {
                drawDataSet(c, set);
            }
        }
        c.drawBitmap(mDrawBitmap, 0f, 0f, null);
    }

    protected void drawDataSet(Canvas c, ILineDataSet dataSet) {
        mRenderPaint.setStrokeWidth(mViewPortHandler.dpToPx(dataSet.getLineWidth()));
        mRenderPaint.setPathEffect(dataSet.getDashPathEffect());
        drawLinear(c, dataSet);
        mRenderPaint.setPathEffect(null);
    }

    /** Joins neighbouring entries; each segment takes the color of its first entry. */
    protected void drawLinear(Canvas c, ILineDataSet dataSet) {
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        Canvas canvas = dataSet.isDashedLineEnabled() ? mBitmapCanvas : c;
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mXBounds.set(mChart, dataSet);
        for (int j = mXBounds.min + 1; j <= mXBounds.min + mXBounds.range; j++) {
            Entry e1 = dataSet.getEntryForIndex(j - 1);
            Entry e2 = dataSet.getEntryForIndex(j);
            mPoints[0] = e1.getX();
            mPoints[1] = e1.getY();
            mPoints[2] = e2.getX();
            mPoints[3] = e2.getY();
            trans.pointValuesToPixel(mPoints);
            mRenderPaint.setColor(dataSet.getColor(j - 1));
            canvas.drawLine(mPoints[0], mPoints[1], mPoints[2], mPoints[3], mRenderPaint);
        }
    }

    /** Filling is never enabled here (see LineDataSet.isDrawFilledEnabled), so nothing is drawn. */
    protected void drawLinearFill(Canvas c, ILineDataSet dataSet, Transformer trans, XBounds bounds) {
    }

    /**
     * Crosses the data area at the highlighted entry of a highlight-enabled set, in that set's
     * highlight color.
     */
    public void drawHighlighted(Canvas c, Highlight h) {
        ILineDataSet set = mChart.getLineData().getDataSetByIndex(h.getDataSetIndex());
        if (set == null || !set.isHighlightEnabled()) return;
        Entry e = set.getEntryForXValue(h.getX());
        if (e == null) return;
        mPoint[0] = e.getX();
        mPoint[1] = e.getY();
        mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(mPoint);
        RectF content = mViewPortHandler.getContentRect();
        mHighlightPaint.setColor(set.getHighLightColor());
        mHighlightPaint.setStrokeWidth(mViewPortHandler.dpToPx(set.getHighlightLineWidth()));
        c.drawLine(mPoint[0], content.top, mPoint[0], content.bottom, mHighlightPaint);
        c.drawLine(content.left, mPoint[1], content.right, mPoint[1], mHighlightPaint);
    }

    /** Draws the entry circles of the sets that have them, with a white hole when enabled. */
    public void drawExtras(Canvas c) {
        LineData data = mChart.getLineData();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            if (!set.isDrawCirclesEnabled() || set.getEntryCount() == 0) continue;
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            float radius = mViewPortHandler.dpToPx(set.getCircleRadius());
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                mPoint[0] = e.getX();
                mPoint[1] = e.getY();
                trans.pointValuesToPixel(mPoint);
                mCirclePaint.setColor(set.getCircleColor(j));
                c.drawCircle(mPoint[0], mPoint[1], radius, mCirclePaint);
                if (set.isDrawCircleHoleEnabled()) {
                    mCirclePaint.setColor(Color.WHITE);
                    c.drawCircle(mPoint[0], mPoint[1], radius / 2f, mCirclePaint);
                }
            }
        }
    }
}
