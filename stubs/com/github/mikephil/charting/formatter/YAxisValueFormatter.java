// Stand-in for com.github.mikephil.charting.formatter.YAxisValueFormatter of the MPAndroidChart
// chart library (not served here): the text drawn for a y-axis label.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

public interface YAxisValueFormatter {

    String getFormattedValue(float value, YAxis yAxis);
}
