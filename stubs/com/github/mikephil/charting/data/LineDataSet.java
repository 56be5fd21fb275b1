// Stand-in for com.github.mikephil.charting.data.LineDataSet of the MPAndroidChart chart library
// (not served here): the entries of one line and how the chart draws them. Sizes are in dp.
package com.github.mikephil.charting.data;

import android.graphics.DashPathEffect;
import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

    private int color;
    private float lineWidth;
    private boolean drawCircles = true;
    private float circleSize;
    private int circleColor;
    private boolean drawValues = true;
    private ValueFormatter valueFormatter;
    private Typeface valueTypeface;
    private float valueTextSize;
    private int valueTextColor;
    private int highLightColor;
    private DashPathEffect dashPathEffectHighlight;

    /**
     * The label names the set in a legend, which this stand-in does not draw.
     */
    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        // Stored as given, default 0; the library clamps it to 0.2 to 10 dp and converts it to
        // pixels.
        this.lineWidth = lineWidth;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setDrawCircles(boolean drawCircles) {
        this.drawCircles = drawCircles;
    }

    /**
     * The circle radius.
     */
    public float getCircleSize() {
        return circleSize;
    }

    public void setCircleSize(float circleSize) {
        // Stored as given; the library converts the size from dp to pixels.
        this.circleSize = circleSize;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    /**
     * Circles are drawn filled; this stand-in draws no holes in them, which is what the app asks.
     */
    public void setDrawCircleHole(boolean drawCircleHole) {
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public Typeface getValueTypeface() {
        return valueTypeface;
    }

    public void setValueTypeface(Typeface valueTypeface) {
        this.valueTypeface = valueTypeface;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextSize(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTextColor(int valueTextColor) {
        this.valueTextColor = valueTextColor;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    public void setHighLightColor(int highLightColor) {
        this.highLightColor = highLightColor;
    }

    public DashPathEffect getDashPathEffectHighlight() {
        return dashPathEffectHighlight;
    }

    /**
     * Draws the highlight lines dashed; the lengths are in pixels.
     */
    public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) {
        dashPathEffectHighlight = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }
}
