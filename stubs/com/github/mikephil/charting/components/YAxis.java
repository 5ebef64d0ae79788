// Stand-in for MPAndroidChart's YAxis, written for this app.
package com.github.mikephil.charting.components;

/**
 * The left or right value axis. Its labels are drawn outside the data area.
 */
public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private final AxisDependency mDependency;

    public YAxis(AxisDependency dependency) {
        mDependency = dependency;
    }

    public AxisDependency getAxisDependency() {
        return mDependency;
    }

    /** OUTSIDE_CHART is the only position there is, and the one the chart draws. */
    public void setPosition(YAxisLabelPosition position) {
    }

    /** Like the base, then adds 10 % of the range beyond each end that is not fixed. */
    @Override
    public void calculate(float dataMin, float dataMax) {
        super.calculate(dataMin, dataMax);
        float space = (mAxisMaximum - mAxisMinimum) * 0.1f;
        if (!mCustomAxisMin) mAxisMinimum -= space;
        if (!mCustomAxisMax) mAxisMaximum += space;
    }
}
