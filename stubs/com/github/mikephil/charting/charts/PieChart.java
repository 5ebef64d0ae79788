// Stand-in for MPAndroidChart's PieChart, written for this app.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

/**
 * Donut chart: one wedge per entry, sized by its share of the total, starting at the rotation
 * angle and going clockwise. A ring of the transparent-circle color lies around the hole, and
 * the center text is written in the middle. Radii are in percent of the pie radius.
 */
public class PieChart extends Chart<PieData> {
    private CharSequence mCenterText = "";
    private float mCenterTextSize = 12f;
    private int mCenterTextColor = Color.BLACK;
    private boolean mDrawCenterText = true;
    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    private int mTransparentCircleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    private float mHoleRadius = 50f;
    private float mTransparentCircleRadius = 55f;
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;
    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCenterTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCenterTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text;
    }

    /** In dp. */
    public void setCenterTextSize(float size) {
        mCenterTextSize = size;
    }

    public void setCenterTextColor(int color) {
        mCenterTextColor = color;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    /** 0..255. */
    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    /** Where the first wedge starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    /** Kept only: no gesture turns the pie. */
    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    /**
     * Unlike the library's PieChart, this stub draws no value labels or entry labels on the
     * wedges, whatever the data set's draw-values setting says; only the wedges, the hole rings
     * and the center text are painted.
     */
    @Override
    protected void drawChart(Canvas canvas) {
        PieDataSet set = mData.getDataSetByIndex(0);
        float left = mViewPortHandler.dpToPx(mExtraLeft);
        float top = mViewPortHandler.dpToPx(mExtraTop);
        float width = getWidth() - left - mViewPortHandler.dpToPx(mExtraRight);
        float height = getHeight() - top - mViewPortHandler.dpToPx(mExtraBottom);
        float cx = left + width / 2f;
        float cy = top + height / 2f;
        float radius = Math.min(width, height) / 2f - mViewPortHandler.dpToPx(set.getSelectionShift());
        if (radius <= 0f) return;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += Math.abs(set.getEntryForIndex(i).getY());
        }
        if (total > 0f) {
            float gap = (float) Math.toDegrees(mViewPortHandler.dpToPx(set.getSliceSpace()) / radius);
            float angle = mRotationAngle;
            for (int i = 0; i < set.getEntryCount(); i++) {
                float sweep = Math.abs(set.getEntryForIndex(i).getY()) / total * 360f;
                if (sweep > gap) {
                    mSlicePaint.setColor(set.getColor(i));
                    canvas.drawArc(mOval, angle + gap / 2f, sweep - gap, true, mSlicePaint);
                }
                angle += sweep;
            }
        }

        if (mDrawHole) {
            mHolePaint.setColor(mTransparentCircleColor);
            mHolePaint.setAlpha(mTransparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * mTransparentCircleRadius / 100f, mHolePaint);
            mHolePaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, radius * mHoleRadius / 100f, mHolePaint);
        }
        if (mDrawCenterText && mCenterText != null) {
            mCenterTextPaint.setTextSize(mViewPortHandler.dpToPx(mCenterTextSize));
            mCenterTextPaint.setColor(mCenterTextColor);
            float centerShift = -(mCenterTextPaint.ascent() + mCenterTextPaint.descent()) / 2f;
            canvas.drawText(mCenterText.toString(), cx, cy + centerShift, mCenterTextPaint);
        }
    }
}
