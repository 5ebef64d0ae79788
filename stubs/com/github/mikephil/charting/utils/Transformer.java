// Stand-in for MPAndroidChart's Transformer, written for this app.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * Maps chart values to pixels of the content rectangle: x grows to the right, y grows upwards.
 */
public class Transformer {
    private final ViewPortHandler mViewPortHandler;
    private float mXMin;
    private float mXRange = 1f;
    private float mYMin;
    private float mYRange = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    /** Sets the value ranges that span the content rectangle. Both ranges must be above 0. */
    public void prepare(float xMin, float xRange, float yMin, float yRange) {
        mXMin = xMin;
        mXRange = xRange;
        mYMin = yMin;
        mYRange = yRange;
    }

    /** Converts (x, y) pairs in place, from values to pixels. */
    public void pointValuesToPixel(float[] pts) {
        RectF r = mViewPortHandler.getContentRect();
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = r.left + (pts[i] - mXMin) / mXRange * r.width();
            pts[i + 1] = r.bottom - (pts[i + 1] - mYMin) / mYRange * r.height();
        }
    }

    public float pixelToValueX(float px) {
        RectF r = mViewPortHandler.getContentRect();
        return mXMin + (px - r.left) / r.width() * mXRange;
    }
}
