// Stand-in for MPAndroidChart's ViewPortHandler, written for this app.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * Holds the chart size, the rectangle the data is drawn in, and the screen density.
 */
public class ViewPortHandler {
    private final RectF mContentRect = new RectF();
    private float mChartWidth;
    private float mChartHeight;
    private float mDensity = 1f;

    public void setChartDimens(float width, float height) {
        mChartWidth = width;
        mChartHeight = height;
    }

    /** Insets the content rectangle from the chart edges by the given pixels. */
    public void setContentOffsets(float left, float top, float right, float bottom) {
        mContentRect.set(left, top, mChartWidth - right, mChartHeight - bottom);
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    public float getChartWidth() {
        return mChartWidth;
    }

    public float getChartHeight() {
        return mChartHeight;
    }

    public void setDensity(float density) {
        mDensity = density;
    }

    public float dpToPx(float dp) {
        return dp * mDensity;
    }
}
