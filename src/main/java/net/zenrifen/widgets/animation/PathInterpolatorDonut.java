package net.zenrifen.widgets.animation;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.Interpolator;

/**
 * Interpolator that follows a path from (0, 0) to x = 1, giving for each input the y of the path
 * at that x. Unlike android.view.animation.PathInterpolator it accepts any end y.
 */
public class PathInterpolatorDonut implements Interpolator {
    private static final float PRECISION = 0.002f;

    private final float[] mX;
    private final float[] mY;

    /**
     * The x of the path must not decrease along it; it is sampled about every PRECISION of its
     * length.
     */
    public PathInterpolatorDonut(Path path) {
        PathMeasure pathMeasure = new PathMeasure(path, false);
        float length = pathMeasure.getLength();
        // Samples are spaced at most PRECISION apart along the length. A length of 1.5 gives 751
        // samples.
        int numPoints = (int) (length / PRECISION) + 1;
        mX = new float[numPoints];
        mY = new float[numPoints];
        float[] position = new float[2];
        for (int i = 0; i < numPoints; i++) {
            // The first sample falls at distance 0 and the last at the full length, so mX starts
            // at the path's start and ends at its end. The tangent is not needed, so null is
            // passed.
            pathMeasure.getPosTan(length * i / (numPoints - 1), position, null);
            mX[i] = position[0];
            mY[i] = position[1];
        }
    }

    @Override
    public float getInterpolation(float t) {
        // Inputs outside 0..1 are clamped to the y at the ends of the path.
        if (t <= 0) {
            return mY[0];
        }
        if (t >= 1) {
            return mY[mY.length - 1];
        }
        // Binary search for the samples around t, then linear interpolation between them.
        int start = 0;
        // The path runs from x = 0 to x = 1, so mX[start] <= t < mX[end] holds before the loop.
        int end = mX.length - 1;
        // Stops when start and end are neighbouring samples.
        while (end - start > 1) {
            int mid = (start + end) / 2;
            if (t < mX[mid]) {
                end = mid;
            } else {
                start = mid;
            }
        }
        // mX[start] <= t < mX[end], so the range is never zero.
        float fraction = (t - mX[start]) / (mX[end] - mX[start]);
        return mY[start] + fraction * (mY[end] - mY[start]);
    }
}
