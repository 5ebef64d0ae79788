// Stand-in for MPAndroidChart's BarChart, written for this app.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Transformer;

/**
 * Bar chart: each entry is a bar from 0 to its y, BarData.getBarWidth() wide in x units, with its
 * value written above it (or just inside its top) through the BarData value formatter.
 */
public class BarChart extends BarLineChartBase<BarData> {
    private boolean mDrawBarShadow = false;
    private boolean mDrawValueAboveBar = true;
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadowPaint = new Paint();
    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] mBar = new float[4];

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mShadowPaint.setColor(Color.rgb(215, 215, 215));
        mValuePaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Fills the full height behind each bar in light grey. */
    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    /** The x range takes in half a bar on each side, and both y ranges take in 0. */
    @Override
    protected void calcAxisRanges() {
        float half = mData.getBarWidth() / 2f;
        mXAxis.calculate(mData.getXMin() - half, mData.getXMax() + half);
        mAxisLeft.calculate(Math.min(0f, mData.getYMin(YAxis.AxisDependency.LEFT)),
                Math.max(0f, mData.getYMax(YAxis.AxisDependency.LEFT)));
        mAxisRight.calculate(Math.min(0f, mData.getYMin(YAxis.AxisDependency.RIGHT)),
                Math.max(0f, mData.getYMax(YAxis.AxisDependency.RIGHT)));
    }

    /** A value label above the highest bar must fit too. */
    @Override
    protected float getValueLabelRoom() {
        return mDrawValueAboveBar ? mViewPortHandler.dpToPx(mData.getValueTextSize() + 4f) : 0f;
    }

    /**
     * The highlighted entry gets no mark here, while MPAndroidChart draws a translucent overlay on
     * a highlighted bar.
     */
    @Override
    protected void drawData(Canvas canvas) {
        RectF content = mViewPortHandler.getContentRect();
        float half = mData.getBarWidth() / 2f;
        boolean drawValues = mData.getEntryCount() <= mMaxVisibleValueCount;
        float valueOffset = mViewPortHandler.dpToPx(4f);
        mValuePaint.setTextSize(mViewPortHandler.dpToPx(mData.getValueTextSize()));
        mValuePaint.setColor(mData.getValueTextColor());

        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IBarDataSet set = mData.getDataSetByIndex(i);
            Transformer trans = getTransformer(set.getAxisDependency());
            mBorderPaint.setColor(set.getBarBorderColor());
            mBorderPaint.setStrokeWidth(mViewPortHandler.dpToPx(set.getBarBorderWidth()));
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                mBar[0] = e.getX() - half;
                mBar[1] = e.getY();
                mBar[2] = e.getX() + half;
                mBar[3] = 0f;
                trans.pointValuesToPixel(mBar);
                float top = Math.min(mBar[1], mBar[3]);
                float bottom = Math.max(mBar[1], mBar[3]);
                if (mDrawBarShadow) {
                    canvas.drawRect(mBar[0], content.top, mBar[2], content.bottom, mShadowPaint);
                }
                mBarPaint.setColor(set.getColor(j));
                canvas.drawRect(mBar[0], top, mBar[2], bottom, mBarPaint);
                if (set.getBarBorderWidth() > 0f) {
                    canvas.drawRect(mBar[0], top, mBar[2], bottom, mBorderPaint);
                }
                if (drawValues && set.isDrawValuesEnabled()) {
                    // For a negative bar, top is the zero line, so an above-bar label sits above
                    // zero; MPAndroidChart places the label of a negative bar past its lower end
                    // instead.
                    float y = mDrawValueAboveBar ? top - valueOffset : top + valueOffset - mValuePaint.ascent();
                    canvas.drawText(mData.getValueFormatter().getFormattedValue(e.getY()),
                            (mBar[0] + mBar[2]) / 2f, y, mValuePaint);
                }
            }
        }
    }
}
