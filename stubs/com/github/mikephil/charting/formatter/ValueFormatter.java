// Stand-in for MPAndroidChart's ValueFormatter, written for this app.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/**
 * Turns axis and value numbers into label text. Subclasses override getFormattedValue.
 */
public abstract class ValueFormatter {

    /**
     * Whole numbers are shown without a fraction, e.g. 20.0 gives "20"; others as Float prints them.
     */
    public String getFormattedValue(float value) {
        if (value == Math.round(value)) {
            return Long.toString(Math.round(value));
        }
        return String.valueOf(value);
    }

    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
