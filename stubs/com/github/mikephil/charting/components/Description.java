// Stand-in for MPAndroidChart's Description, written for this app.
package com.github.mikephil.charting.components;

/**
 * Description settings of a chart. The app only ever sets null, so nothing draws it.
 */
public class Description extends ComponentBase {
}
