// Stand-in for com.github.mikephil.charting.utils.ViewPortHandler of the MPAndroidChart chart
// library (not served here): the content area and the touch matrix (zoom and pan) of a chart.
// The matrix scales and moves the content in pixels from its bottom-left corner.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

public class ViewPortHandler {

    private final Matrix matrixTouch = new Matrix();
    private final RectF contentRect = new RectF();
    private float minScaleX = 1f;
    private float maxScaleX = Float.MAX_VALUE;

    /**
     * The chart's own matrix, not a copy.
     */
    public Matrix getMatrixTouch() {
        return matrixTouch;
    }

    public RectF getContentRect() {
        return contentRect;
    }

    public void setMinMaxScaleX(float minScaleX, float maxScaleX) {
        this.minScaleX = Math.max(1f, minScaleX);
        this.maxScaleX = maxScaleX;
    }

    /**
     * Takes over the scale and translation of the given matrix, kept within the zoom limits and
     * so that the content still fills the content area.
     */
    public void refresh(Matrix newMatrix, View chart, boolean invalidate) {
        float[] v = new float[9];
        newMatrix.getValues(v);
        float scaleX = Math.min(Math.max(minScaleX, v[Matrix.MSCALE_X]), maxScaleX);
        float scaleY = Math.max(1f, v[Matrix.MSCALE_Y]);
        float transX = Math.min(Math.max(v[Matrix.MTRANS_X], -contentRect.width() * (scaleX - 1f)), 0f);
        float transY = Math.max(Math.min(v[Matrix.MTRANS_Y], contentRect.height() * (scaleY - 1f)), 0f);
        // The library also writes the limited values back into newMatrix; this stub leaves it
        // unchanged.
        matrixTouch.setValues(new float[]{scaleX, 0f, transX, 0f, scaleY, transY, 0f, 0f, 1f});
        if (invalidate) {
            chart.invalidate();
        }
    }
}
