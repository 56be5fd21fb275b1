package net.zenrifen.widgets;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Animations {
    /**
     * Sways the view by rotating it about (pivotX, pivotY), in pixels from its top left, from
     * fromDegrees to toDegrees and back, cycles times over the duration.
     */
    public static class WaveAnimation extends Animation {
        private final float fromDegrees;
        private final float toDegrees;
        private final int pivotX;
        private final int pivotY;
        /**
         * With the default of 1 the view goes out and back once. A cycles value that is not a
         * whole number ends the animation away from fromDegrees.
         */
        private double cycles = 1;

        public WaveAnimation(float fromDegrees, float toDegrees, int pivotX, int pivotY) {
            this.fromDegrees = fromDegrees;
            this.toDegrees = toDegrees;
            this.pivotX = pivotX;
            this.pivotY = pivotY;
        }

        public void setCycles(double cycles) {
            this.cycles = cycles;
        }

        /**
         * With cycles 2, swing reaches 1 at times 0.25 and 0.75 and falls back to 0 at 0.5 and 1.
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // 0 at fromDegrees, 1 at toDegrees, back to 0 at the end of each cycle.
            float swing = (float) (1 - Math.cos(2 * Math.PI * cycles * interpolatedTime)) / 2;
            // setRotate replaces the whole matrix, so any earlier transformation in t is dropped.
            t.getMatrix().setRotate(fromDegrees + (toDegrees - fromDegrees) * swing, pivotX, pivotY);
        }
    }
}
