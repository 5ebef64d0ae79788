// Stand-in for MPAndroidChart's BarLineChartBase, written for this app.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Transformer;

/**
 * A chart with an x axis and a left and a right y axis. The whole data range is always in view;
 * the drag and zoom flags are kept but no gesture moves the view.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected int mMaxVisibleValueCount = 100;
    private final Transformer mLeftTransformer = new Transformer(mViewPortHandler);
    private final Transformer mRightTransformer = new Transformer(mViewPortHandler);
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom = false;
    private boolean mDoubleTapToZoomEnabled = true;
    private boolean mDrawGridBackground = false;
    private final Paint mGridBackgroundPaint = new Paint();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] mPoint = new float[2];

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void setData(T data) {
        super.setData(data);
        notifyDataSetChanged();
    }

    /** Recomputes the axis ranges from the data; call after the data changed. */
    public void notifyDataSetChanged() {
        if (mData == null) return;
        calcAxisRanges();
    }

    protected void calcAxisRanges() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT));
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Transformer getTransformer(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mLeftTransformer : mRightTransformer;
    }

    public float getLowestVisibleX() {
        return mXAxis.getAxisMinimum();
    }

    public float getHighestVisibleX() {
        return mXAxis.getAxisMaximum();
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    /** Value labels are drawn only while the data has at most this many entries. */
    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleValueCount = count;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /** The entry closest in x to the tap, among the highlight-enabled sets. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        float xValue = mLeftTransformer.pixelToValueX(x);
        Highlight closest = null;
        float distance = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(i);
            if (!set.isHighlightEnabled()) continue;
            Entry e = set.getEntryForXValue(xValue);
            // No maximum distance applies here, so a tap far from every entry still picks one;
            // MPAndroidChart ignores taps beyond its maximum highlight distance.
            if (e != null && Math.abs(e.getX() - xValue) < distance) {
                distance = Math.abs(e.getX() - xValue);
                closest = new Highlight(e.getX(), i);
            }
        }
        return closest;
    }

    /**
     * No legend or description is drawn here, though MPAndroidChart draws both by default.
     */
    @Override
    protected void drawChart(Canvas canvas) {
        mXAxis.computeLabels();
        mAxisLeft.computeLabels();
        mAxisRight.computeLabels();
        calculateOffsets();
        float xMin = mXAxis.getAxisMinimum();
        float xRange = mXAxis.getAxisMaximum() - xMin;
        mLeftTransformer.prepare(xMin, xRange, mAxisLeft.getAxisMinimum(),
                mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum());
        mRightTransformer.prepare(xMin, xRange, mAxisRight.getAxisMinimum(),
                mAxisRight.getAxisMaximum() - mAxisRight.getAxisMinimum());

        RectF content = mViewPortHandler.getContentRect();
        if (mDrawGridBackground) {
            canvas.drawRect(content, mGridBackgroundPaint);
        }
        drawGridLines(canvas, content);
        drawData(canvas);
        drawAxisLines(canvas, content);
        drawXLabels(canvas, content);
        drawYLabels(canvas, content, mAxisLeft);
        drawYLabels(canvas, content, mAxisRight);
    }

    /** Draws the data sets inside the content rectangle. */
    protected abstract void drawData(Canvas canvas);

    /** Pixels kept free above the content rectangle for value labels. */
    protected float getValueLabelRoom() {
        return 0f;
    }

    /** Leaves room for the labels outside the content rectangle. */
    private void calculateOffsets() {
        float pad = mViewPortHandler.dpToPx(4f);
        float left = mViewPortHandler.dpToPx(mExtraLeft) + pad;
        float top = mViewPortHandler.dpToPx(mExtraTop) + pad + getValueLabelRoom();
        float right = mViewPortHandler.dpToPx(mExtraRight) + pad;
        float bottom = mViewPortHandler.dpToPx(mExtraBottom) + pad;
        if (mAxisLeft.isDrawLabelsEnabled()) left += maxLabelWidth(mAxisLeft) + pad;
        if (mAxisRight.isDrawLabelsEnabled()) right += maxLabelWidth(mAxisRight) + pad;
        setLabelPaint(mXAxis);
        float xLabelHeight = mLabelPaint.getTextSize() + pad;
        // Every x axis position other than TOP puts the labels below the content, whereas
        // MPAndroidChart also has both-sided and inside positions.
        if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP) {
            top += xLabelHeight;
        } else {
            bottom += xLabelHeight;
        }
        mViewPortHandler.setContentOffsets(left, top, right, bottom);
    }

    private float maxLabelWidth(AxisBase axis) {
        setLabelPaint(axis);
        float width = 0f;
        for (float v : axis.getLabelValues()) {
            width = Math.max(width, mLabelPaint.measureText(axis.getFormattedLabel(v)));
        }
        return width;
    }

    private void setLabelPaint(AxisBase axis) {
        mLabelPaint.setTextSize(mViewPortHandler.dpToPx(axis.getTextSize()));
        mLabelPaint.setColor(axis.getTextColor());
    }

    private float xToPixel(float x) {
        mPoint[0] = x;
        mPoint[1] = 0f;
        mLeftTransformer.pointValuesToPixel(mPoint);
        return mPoint[0];
    }

    private float yToPixel(YAxis axis, float y) {
        mPoint[0] = 0f;
        mPoint[1] = y;
        getTransformer(axis.getAxisDependency()).pointValuesToPixel(mPoint);
        return mPoint[1];
    }

    private void setLinePaint(int color, float widthDp) {
        mLinePaint.setColor(color);
        mLinePaint.setStrokeWidth(mViewPortHandler.dpToPx(widthDp));
    }

    private void drawGridLines(Canvas canvas, RectF content) {
        if (mXAxis.isDrawGridLinesEnabled()) {
            setLinePaint(mXAxis.getGridColor(), mXAxis.getGridLineWidth());
            for (float v : mXAxis.getLabelValues()) {
                float px = xToPixel(v);
                canvas.drawLine(px, content.top, px, content.bottom, mLinePaint);
            }
        }
        for (YAxis axis : new YAxis[] {mAxisLeft, mAxisRight}) {
            if (!axis.isDrawGridLinesEnabled()) continue;
            setLinePaint(axis.getGridColor(), axis.getGridLineWidth());
            for (float v : axis.getLabelValues()) {
                float py = yToPixel(axis, v);
                canvas.drawLine(content.left, py, content.right, py, mLinePaint);
            }
        }
    }

    /**
     * All three axis lines are drawn on every frame with no check for a disabled axis or axis
     * line, unlike MPAndroidChart, which skips those.
     */
    private void drawAxisLines(Canvas canvas, RectF content) {
        setLinePaint(mXAxis.getAxisLineColor(), mXAxis.getAxisLineWidth());
        float y = mXAxis.getPosition() == XAxis.XAxisPosition.TOP ? content.top : content.bottom;
        canvas.drawLine(content.left, y, content.right, y, mLinePaint);
        setLinePaint(mAxisLeft.getAxisLineColor(), mAxisLeft.getAxisLineWidth());
        canvas.drawLine(content.left, content.top, content.left, content.bottom, mLinePaint);
        setLinePaint(mAxisRight.getAxisLineColor(), mAxisRight.getAxisLineWidth());
        canvas.drawLine(content.right, content.top, content.right, content.bottom, mLinePaint);
    }

    private void drawXLabels(Canvas canvas, RectF content) {
        // X labels are drawn with no check whether the axis or its labels are turned off, unlike
        // MPAndroidChart, which skips them then.
        setLabelPaint(mXAxis);
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        float pad = mViewPortHandler.dpToPx(4f);
        float baseline = mXAxis.getPosition() == XAxis.XAxisPosition.TOP
                ? content.top - pad - mLabelPaint.descent()
                : content.bottom + pad - mLabelPaint.ascent();
        float[] values = mXAxis.getLabelValues();
        for (int i = 0; i < values.length; i++) {
            String text = mXAxis.getFormattedLabel(values[i]);
            float px = xToPixel(values[i]);
            if (mXAxis.isAvoidFirstLastClippingEnabled() && (i == 0 || i == values.length - 1)) {
                float half = mLabelPaint.measureText(text) / 2f;
                px = Math.max(half, Math.min(getWidth() - half, px));
            }
            canvas.drawText(text, px, baseline, mLabelPaint);
        }
    }

    private void drawYLabels(Canvas canvas, RectF content, YAxis axis) {
        if (!axis.isDrawLabelsEnabled()) return;
        setLabelPaint(axis);
        float pad = mViewPortHandler.dpToPx(4f);
        float x;
        if (axis.getAxisDependency() == YAxis.AxisDependency.LEFT) {
            mLabelPaint.setTextAlign(Paint.Align.RIGHT);
            x = content.left - pad;
        } else {
            mLabelPaint.setTextAlign(Paint.Align.LEFT);
            x = content.right + pad;
        }
        float centerShift = -(mLabelPaint.ascent() + mLabelPaint.descent()) / 2f;
        for (float v : axis.getLabelValues()) {
            canvas.drawText(axis.getFormattedLabel(v), x, yToPixel(axis, v) + centerShift, mLabelPaint);
        }
    }
}
