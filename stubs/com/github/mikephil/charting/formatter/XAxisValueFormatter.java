// Stand-in for com.github.mikephil.charting.formatter.XAxisValueFormatter of the MPAndroidChart
// chart library (not served here): the text drawn for an x label.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.utils.ViewPortHandler;

public interface XAxisValueFormatter {

    String getXValue(String original, int index, ViewPortHandler viewPortHandler);
}
