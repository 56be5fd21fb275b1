// Stand-in for com.github.mikephil.charting.charts.LineChart of the MPAndroidChart chart library
// (not served here): a plain line chart. It keeps the data, the axes with their bounds and limit
// lines, and the viewport (ViewPortHandler's touch matrix); it draws grid, lines, circles, values,
// labels, limit lines, the highlight and the marker. A tap highlights the nearest entry, a drag
// moves the viewport, a pinch zooms it along the axis the fingers spread on, and the listeners
// hear of each. Sizes set in dp are drawn times the display density.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class LineChart extends Chart {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final YAxis[] yAxes = {axisLeft, axisRight};
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    private LineData data;
    /**
     * The smallest and largest entry value; dataMin > dataMax when there is no entry.
     */
    private float dataMin;
    private float dataMax;
    private boolean dragEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private Highlight highlight;
    private Entry highlightedEntry;
    private ChartGesture gesture = ChartGesture.NONE;
    private MotionEvent touchEvent;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                gesture = ChartGesture.SINGLE_TAP;
                if ((gestureListener == null || gestureListener.onChartSingleTapped(e)) && highlightPerTap) {
                    highlightNearest(e.getX(), e.getY());
                }
                return true;
            }

            // A double tap here only tells the listener; the library also zooms in by 1.4 when
            // double-tap zoom is on, which it is by default.
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                gesture = ChartGesture.DOUBLE_TAP;
                if (gestureListener != null) {
                    gestureListener.onChartDoubleTapped(e);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                gesture = ChartGesture.LONG_PRESS;
                if (gestureListener != null) {
                    gestureListener.onChartLongPressed(e);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                gesture = ChartGesture.FLING;
                if (gestureListener != null) {
                    gestureListener.onChartFling(e1, e2, velocityX, velocityY);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!dragEnabled || scaleDetector.isInProgress()) {
                    return false;
                }
                gesture = ChartGesture.DRAG;
                Matrix touch = new Matrix(viewPortHandler.getMatrixTouch());
                touch.postTranslate(-distanceX, -distanceY);
                viewPortHandler.refresh(touch, LineChart.this, true);
                if (gestureListener != null) {
                    gestureListener.onChartTranslate(e2, -distanceX, -distanceY);
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                boolean alongX = detector.getPreviousSpanX() > detector.getPreviousSpanY();
                float scaleX = alongX && scaleXEnabled ? detector.getCurrentSpanX() / detector.getPreviousSpanX() : 1f;
                float scaleY = !alongX && scaleYEnabled ? detector.getCurrentSpanY() / detector.getPreviousSpanY() : 1f;
                gesture = alongX ? ChartGesture.X_ZOOM : ChartGesture.Y_ZOOM;
                RectF c = viewPortHandler.getContentRect();
                Matrix touch = new Matrix(viewPortHandler.getMatrixTouch());
                touch.postScale(scaleX, scaleY, detector.getFocusX() - c.left, detector.getFocusY() - c.bottom);
                viewPortHandler.refresh(touch, LineChart.this, true);
                if (gestureListener != null) {
                    gestureListener.onChartScale(touchEvent, scaleX, scaleY);
                }
                return true;
            }
        });
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /**
     * Gets the same bounds as the left axis from the data; the app draws only its grid.
     */
    public YAxis getAxisRight() {
        return axisRight;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleXEnabled = enabled;
        scaleYEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    /**
     * A pinch zooms along one axis at a time in this stand-in, which is what the app asks.
     */
    public void setPinchZoom(boolean enabled) {
    }

    /**
     * The y bounds stay as they are while panning in this stand-in, which is what the app asks.
     */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
    }

    /**
     * Takes the data and drops the highlight, which belonged to the old data.
     */
    public void setData(LineData data) {
        this.data = data;
        dataMin = Float.MAX_VALUE;
        dataMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getYVals()) {
                dataMin = Math.min(dataMin, e.getVal());
                dataMax = Math.max(dataMax, e.getVal());
            }
        }
        if (highlight != null) {
            select(null, -1);
        }
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /**
     * Limits the zoom to between minXRange and maxXRange x indexes across the content.
     */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        viewPortHandler.setMinMaxScaleX(deltaX() / maxXRange, deltaX() / minXRange);
    }

    /**
     * Moves the viewport so that the x index is at its left edge and the value in its middle.
     */
    public void moveViewTo(float xIndex, float yValue, YAxis.AxisDependency axis) {
        // The axis argument is ignored in this stub, which always places by the left axis; the
        // library moves by the transformer of the axis named.
        moveView(xIndex, yValue, true);
    }

    /**
     * Moves the viewport up or down so that the value is in its middle.
     */
    public void moveViewToY(float yValue, YAxis.AxisDependency axis) {
        // As in moveViewTo, the axis is ignored here.
        moveView(0f, yValue, false);
    }

    /**
     * The smallest distance in pixels between neighbouring points of a set as drawn now, or 0
     * when no set has two points.
     */
    public float getCircleMinDistance() {
        Matrix m = transform(axisLeft);
        float min = Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            float[] pts = positions(m, set);
            for (int i = 2; i < pts.length; i += 2) {
                min = Math.min(min, (float) Math.hypot(pts[i] - pts[i - 2], pts[i + 1] - pts[i - 1]));
            }
        }
        return min == Float.MAX_VALUE ? 0f : min;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return false;
        }
        touchEvent = event;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            gesture = ChartGesture.NONE;
            if (gestureListener != null) {
                gestureListener.onChartGestureStart(event, gesture);
            }
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && gestureListener != null) {
            gestureListener.onChartGestureEnd(event, gesture);
        }
        return true;
    }

    /**
     * The content area leaves 15dp around it and room for the x labels below.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float offset = 15 * density;
        float labels = xAxis.isDrawLabelsEnabled()
                ? textHeight(textPaint(xAxis.getTypeface(), xAxis.getTextSize(), xAxis.getTextColor())) + xAxis.getYOffset() * density
                : 0f;
        viewPortHandler.getContentRect().set(offset, offset, w - offset, h - offset - labels);
        viewPortHandler.refresh(viewPortHandler.getMatrixTouch(), this, true);
    }

    /**
     * Draws the chart, or the no-data texts when there is no entry, then tells the draw listener.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || dataMin > dataMax) {
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, infoPaint);
            canvas.drawText(noDataTextDescription, getWidth() / 2f,
                    getHeight() / 2f - infoPaint.ascent() + infoPaint.descent(), infoPaint);
        } else {
            drawChart(canvas);
        }
        if (drawListener != null) {
            drawListener.onDrawFinished();
        }
    }

    private void drawChart(Canvas canvas) {
        RectF c = viewPortHandler.getContentRect();
        Matrix m = transform(axisLeft);
        for (YAxis axis : yAxes) {
            drawYAxis(canvas, axis, false);
        }
        drawXAxis(canvas, m, false);

        canvas.save();
        canvas.clipRect(c);
        drawLimitLines(canvas, true);
        for (LineDataSet set : data.getDataSets()) {
            float[] pts = positions(m, set);
            float[] lines = new float[Math.max(0, pts.length - 2) * 2];
            for (int i = 0; i + 2 < pts.length; i += 2) {
                System.arraycopy(pts, i, lines, i * 2, 4);
            }
            canvas.drawLines(lines, linePaint(set.getColor(), set.getLineWidth() * density, null));
            if (set.isDrawCirclesEnabled()) {
                // Circles are plain filled discs in this stub; by default the library also draws a
                // hole in each circle.
                Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
                circle.setColor(set.getCircleColor());
                for (int i = 0; i < pts.length; i += 2) {
                    canvas.drawCircle(pts[i], pts[i + 1], set.getCircleSize() * density, circle);
                }
            }
        }
        float[] highlighted = highlight == null ? null : position(m, highlight.getXIndex(), highlightedEntry.getVal());
        if (highlight != null) {
            LineDataSet set = data.getDataSets().get(highlight.getDataSetIndex());
            Path path = new Path();
            path.moveTo(highlighted[0], c.top);
            path.lineTo(highlighted[0], c.bottom);
            path.moveTo(c.left, highlighted[1]);
            path.lineTo(c.right, highlighted[1]);
            canvas.drawPath(path, linePaint(set.getHighLightColor(), density / 2, set.getDashPathEffectHighlight()));
        }
        drawLimitLines(canvas, false);
        canvas.restore();

        drawXAxis(canvas, m, true);
        for (YAxis axis : yAxes) {
            drawYAxis(canvas, axis, true);
        }
        drawValues(canvas, m);
        if (markerView != null && highlight != null && c.contains(highlighted[0], highlighted[1])) {
            markerView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
            markerView.draw(canvas, highlighted[0], highlighted[1]);
        }
    }

    /**
     * Draws the grid lines or the labels of a y axis, if it draws them, at round values about a
     * sixth of the visible range apart.
     */
    private void drawYAxis(Canvas canvas, YAxis axis, boolean labels) {
        if (labels ? !axis.isDrawLabelsEnabled() : !axis.isDrawGridLinesEnabled()) {
            return;
        }
        RectF c = viewPortHandler.getContentRect();
        Matrix m = transform(axis);
        Matrix inverse = new Matrix();
        m.invert(inverse);
        float[] range = {0f, c.bottom, 0f, c.top};
        inverse.mapPoints(range);
        double raw = (range[3] - range[1]) / 6.0;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double ratio = raw / magnitude;
        double step = magnitude * (ratio > 5 ? 10 : ratio > 2 ? 5 : ratio > 1 ? 2 : 1);
        int digits = (int) Math.max(0, -Math.floor(Math.log10(step)));
        Paint paint = labels
                ? textPaint(axis.getTypeface(), axis.getTextSize(), axis.getTextColor())
                : linePaint(axis.getGridColor(), density, null);
        float labelOffset = textHeight(paint) / 2.5f + axis.getYOffset() * density;
        // The bounds get a little slack, so that a round value at an edge is not lost to rounding.
        double slack = step / 1000;
        for (double v = Math.ceil((range[1] - slack) / step) * step; v <= range[3] + slack; v += step) {
            float y = position(m, 0f, (float) v)[1];
            if (labels) {
                String text = axis.getValueFormatter() == null
                        ? String.format("%." + digits + "f", v)
                        : axis.getValueFormatter().getFormattedValue((float) v, axis);
                canvas.drawText(text, c.left + 5 * density, y + labelOffset, paint);
            } else {
                canvas.drawLine(c.left, y, c.right, y, paint);
            }
        }
    }

    /**
     * Draws the grid lines or the labels of the x axis, if it draws them, at every step-th x
     * index within the content; the step is the smallest power of two that leaves room between
     * the labels.
     */
    private void drawXAxis(Canvas canvas, Matrix m, boolean labels) {
        if (labels ? !xAxis.isDrawLabelsEnabled() : !xAxis.isDrawGridLinesEnabled()) {
            return;
        }
        RectF c = viewPortHandler.getContentRect();
        List<String> xVals = data.getXVals();
        Paint text = textPaint(xAxis.getTypeface(), xAxis.getTextSize(), xAxis.getTextColor());
        text.setTextAlign(Paint.Align.CENTER);
        Paint grid = linePaint(xAxis.getGridColor(), density, null);
        float labelWidth = 0f;
        for (String x : xVals) {
            labelWidth = Math.max(labelWidth, text.measureText(x));
        }
        float indexWidth = position(m, 1f, 0f)[0] - position(m, 0f, 0f)[0];
        int step = 1;
        while (step < xVals.size() && step * indexWidth < labelWidth * 1.5f) {
            step *= 2;
        }
        float y = c.bottom + xAxis.getYOffset() * density + textHeight(text);
        for (int i = 0; i < xVals.size(); i += step) {
            float x = position(m, i, 0f)[0];
            if (x < c.left || x > c.right) {
                continue;
            }
            if (labels) {
                String label = xAxis.getValueFormatter() == null
                        ? xVals.get(i)
                        : xAxis.getValueFormatter().getXValue(xVals.get(i), i, viewPortHandler);
                canvas.drawText(label, x, y, text);
            } else {
                canvas.drawLine(x, c.top, x, c.bottom, grid);
            }
        }
    }

    /**
     * Draws the limit lines of the axes that draw them behind (or in front of) the data, each
     * with its label at the right, above or below the line.
     */
    private void drawLimitLines(Canvas canvas, boolean behindData) {
        RectF c = viewPortHandler.getContentRect();
        for (YAxis axis : yAxes) {
            if (axis.isDrawLimitLinesBehindDataEnabled() != behindData) {
                continue;
            }
            Matrix m = transform(axis);
            for (LimitLine l : axis.getLimitLines()) {
                float y = position(m, 0f, l.getLimit())[1];
                Path path = new Path();
                path.moveTo(c.left, y);
                path.lineTo(c.right, y);
                canvas.drawPath(path, linePaint(l.getLineColor(), l.getLineWidth() * density, l.getDashPathEffect()));
                Paint text = textPaint(l.getTypeface(), l.getTextSize(), l.getTextColor());
                text.setTextAlign(Paint.Align.RIGHT);
                float height = textHeight(text);
                float offset = (l.getLineWidth() + l.getYOffset()) * density + height;
                float labelY = l.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP ? y - offset + height : y + offset;
                canvas.drawText(l.getLabel(), c.right - 4 * density, labelY, text);
            }
        }
    }

    /**
     * Draws the value above each point within the content, for the sets that draw values.
     */
    private void drawValues(Canvas canvas, Matrix m) {
        RectF c = viewPortHandler.getContentRect();
        List<LineDataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            LineDataSet set = sets.get(s);
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            Paint text = textPaint(set.getValueTypeface(), set.getValueTextSize(), set.getValueTextColor());
            text.setTextAlign(Paint.Align.CENTER);
            float offset = set.getCircleSize() * density * (set.isDrawCirclesEnabled() ? 1.75f : 0.875f);
            float[] pts = positions(m, set);
            for (int i = 0; i < pts.length; i += 2) {
                if (c.contains(pts[i], pts[i + 1])) {
                    Entry e = set.getYVals().get(i / 2);
                    String value = set.getValueFormatter() == null
                            ? String.valueOf(e.getVal())
                            : set.getValueFormatter().getFormattedValue(e.getVal(), e, s, viewPortHandler);
                    canvas.drawText(value, pts[i], pts[i + 1] - offset, text);
                }
            }
        }
    }

    /**
     * Highlights the entry drawn nearest to the point, or drops the highlight when that entry is
     * the highlighted one.
     */
    private void highlightNearest(float x, float y) {
        Matrix m = transform(axisLeft);
        List<LineDataSet> sets = data.getDataSets();
        Entry nearest = null;
        int nearestSet = -1;
        double best = Double.MAX_VALUE;
        for (int s = 0; s < sets.size(); s++) {
            float[] pts = positions(m, sets.get(s));
            for (int i = 0; i < pts.length; i += 2) {
                double distance = Math.hypot(pts[i] - x, pts[i + 1] - y);
                if (distance < best) {
                    best = distance;
                    nearest = sets.get(s).getYVals().get(i / 2);
                    nearestSet = s;
                }
            }
        }
        select(nearest == highlightedEntry ? null : nearest, nearestSet);
    }

    /**
     * Highlights the entry (null: none), refreshes or hides the marker and tells the listener.
     */
    private void select(Entry e, int dataSetIndex) {
        highlightedEntry = e;
        highlight = e == null ? null : new Highlight(e.getXIndex(), dataSetIndex);
        if (markerView != null) {
            if (e == null) {
                markerView.onHide();
            } else {
                markerView.refreshContent(e, highlight);
            }
        }
        if (selectedListener != null) {
            if (e == null) {
                selectedListener.onNothingSelected();
            } else {
                selectedListener.onValueSelected(e, dataSetIndex, highlight);
            }
        }
        invalidate();
    }

    /**
     * Moves the touch matrix so the x index lands on the content's left edge (if moveX) and the
     * value on its middle.
     */
    private void moveView(float xIndex, float yValue, boolean moveX) {
        RectF c = viewPortHandler.getContentRect();
        float[] p = position(transform(axisLeft), xIndex, yValue);
        Matrix touch = new Matrix(viewPortHandler.getMatrixTouch());
        touch.postTranslate(moveX ? c.left - p[0] : 0f, c.centerY() - p[1]);
        viewPortHandler.refresh(touch, this, true);
    }

    /**
     * Maps (x index, value) to pixels: the x indexes and the axis range onto the content area,
     * then the touch matrix.
     */
    private Matrix transform(YAxis axis) {
        RectF c = viewPortHandler.getContentRect();
        // The range spans the data with no room added in this stub; the library pads it by the
        // axis's top and bottom space, 10% each by default. When all values are equal, max - min
        // is 0 here. The library widens such a range by 1.
        float min = Float.isNaN(axis.getAxisMinValue())
                ? (axis.isStartAtZeroEnabled() ? Math.min(0f, dataMin) : dataMin)
                : axis.getAxisMinValue();
        float max = Float.isNaN(axis.getAxisMaxValue()) ? dataMax : axis.getAxisMaxValue();
        Matrix m = new Matrix();
        m.setTranslate(0f, -min);
        m.postScale(c.width() / deltaX(), -c.height() / (max - min));
        m.postConcat(viewPortHandler.getMatrixTouch());
        m.postTranslate(c.left, c.bottom);
        return m;
    }

    /**
     * The x index range: one less than the number of x labels, at least 1.
     */
    private float deltaX() {
        return Math.max(1, data.getXVals().size() - 1);
    }

    /**
     * The pixel positions (x, y pairs) of the set's entries.
     */
    private static float[] positions(Matrix m, LineDataSet set) {
        List<Entry> entries = set.getYVals();
        float[] pts = new float[entries.size() * 2];
        for (int i = 0; i < entries.size(); i++) {
            pts[i * 2] = entries.get(i).getXIndex();
            pts[i * 2 + 1] = entries.get(i).getVal();
        }
        m.mapPoints(pts);
        return pts;
    }

    private static float[] position(Matrix m, float x, float y) {
        float[] p = {x, y};
        m.mapPoints(p);
        return p;
    }

    private Paint textPaint(Typeface typeface, float size, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(size * density);
        paint.setColor(color);
        return paint;
    }

    private static Paint linePaint(int color, float width, PathEffect effect) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        paint.setPathEffect(effect);
        return paint;
    }

    private static float textHeight(Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds("A", 0, 1, bounds);
        return bounds.height();
    }
}
