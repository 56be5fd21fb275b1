// Stand-in for com.github.mikephil.charting.listener.ChartTouchListener of the MPAndroidChart chart
// library (not served here). In the library it is the base of the chart's touch handler; here it
// only names the gestures, and LineChart handles the touches.
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {

    public enum ChartGesture {
        NONE, DRAG, X_ZOOM, Y_ZOOM, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }
}
