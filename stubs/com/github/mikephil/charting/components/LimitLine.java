// Stand-in for com.github.mikephil.charting.components.LimitLine of the MPAndroidChart chart library
// (not served here): a labelled horizontal line at a value. The line width is in dp, the dash
// lengths in pixels.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

/**
 * Unlike the library, setLineWidth neither clamps to 0.2–12 dp nor converts to pixels, and width,
 * colour and label position start unset (0, 0, null).
 */
public class LimitLine extends ComponentBase {

    public enum LimitLabelPosition {
        RIGHT_TOP, RIGHT_BOTTOM
    }

    private final float limit;
    private final String label;
    private float lineWidth;
    private int lineColor;
    private DashPathEffect dashPathEffect;
    private LimitLabelPosition labelPosition;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public float getLimit() {
        return limit;
    }

    public String getLabel() {
        return label;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public DashPathEffect getDashPathEffect() {
        return dashPathEffect;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public LimitLabelPosition getLabelPosition() {
        return labelPosition;
    }

    public void setLabelPosition(LimitLabelPosition labelPosition) {
        this.labelPosition = labelPosition;
    }
}
