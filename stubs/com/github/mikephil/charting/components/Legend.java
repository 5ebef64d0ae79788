// Stand-in for MPAndroidChart's Legend, written for this app.
package com.github.mikephil.charting.components;

/**
 * Legend settings of a chart. The app always disables the legend, so nothing draws it.
 */
public class Legend extends ComponentBase {
}
