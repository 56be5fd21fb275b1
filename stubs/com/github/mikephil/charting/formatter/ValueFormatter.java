// Stand-in for com.github.mikephil.charting.formatter.ValueFormatter of the MPAndroidChart chart
// library (not served here): the text drawn above each point of a set.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface ValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
