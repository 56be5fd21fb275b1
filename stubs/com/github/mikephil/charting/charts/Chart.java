// Stand-in for com.github.mikephil.charting.charts.Chart of the MPAndroidChart chart library (not
// served here): the view settings every chart has (the text shown without data, the listeners,
// the marker and the touch switches). LineChart draws and handles touches.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.listener.OnDrawListener;

public abstract class Chart extends View {

    /**
     * setPaint's key for the paint of the text shown without data.
     */
    public static final int PAINT_INFO = 7;

    protected final float density;
    protected Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Empty in this stub, unlike the library, which starts with its own default no-data message.
     */
    protected String noDataText = "";
    protected String noDataTextDescription = "";
    protected OnChartGestureListener gestureListener;
    protected OnChartValueSelectedListener selectedListener;
    protected OnDrawListener drawListener;
    protected MarkerView markerView;
    protected boolean touchEnabled = true;
    protected boolean highlightPerTap = true;
    private final Legend legend = new Legend();

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * This stand-in draws no border, which is what the app asks.
     */
    public void setDrawBorders(boolean enabled) {
    }

    /**
     * This stand-in draws no grid background, which is what the app asks.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    /**
     * This stand-in draws no description; the app clears it.
     */
    public void setDescription(String desc) {
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
    }

    /**
     * Keys other than PAINT_INFO are ignored in this stub, whereas the library's Chart also sets
     * the description paint for PAINT_DESCRIPTION.
     */
    public void setPaint(Paint p, int which) {
        if (which == PAINT_INFO) {
            infoPaint = p;
        }
    }

    public void setOnChartGestureListener(OnChartGestureListener l) {
        gestureListener = l;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        selectedListener = l;
    }

    public void setOnDrawListener(OnDrawListener l) {
        drawListener = l;
    }

    public void setMarkerView(MarkerView v) {
        markerView = v;
    }

    public MarkerView getMarkerView() {
        return markerView;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    /**
     * Drags never highlight in this stand-in, which is what the app asks.
     */
    public void setHighlightPerDragEnabled(boolean enabled) {
    }
}
