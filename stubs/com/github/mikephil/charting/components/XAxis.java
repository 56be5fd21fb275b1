// Stand-in for com.github.mikephil.charting.components.XAxis of the MPAndroidChart chart library
// (not served here): the labels under the chart, one per x index as room allows.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.XAxisValueFormatter;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisValueFormatter valueFormatter;

    /**
     * The labels are drawn below the chart, the only position this stand-in has.
     */
    public void setPosition(XAxisPosition position) {
    }

    public XAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(XAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }
}
