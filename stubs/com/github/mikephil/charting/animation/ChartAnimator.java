// Stand-in for MPAndroidChart's ChartAnimator, written for this app.
package com.github.mikephil.charting.animation;

/**
 * Handed from a chart to its renderer. The charts here draw without animation, so it carries no
 * state.
 */
public class ChartAnimator {
}
