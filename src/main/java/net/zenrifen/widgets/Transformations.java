/*
 * Rotates an ImageView's image about the view's centre through a matrix.
 */
package net.zenrifen.widgets;

import android.graphics.Matrix;
import android.widget.ImageView;

public class Transformations {
    private static Matrix matrix;

    public static void RotateImageView(ImageView iv, int angle) {
        Matrix matrix = getMatrix();
        matrix.postRotate(angle, iv.getWidth() / 2, iv.getHeight() / 2);
        iv.setScaleType(ImageView.ScaleType.MATRIX); //required
        iv.setImageMatrix(matrix);
    }

    private static Matrix getMatrix() {
        // One static matrix is reset on every call, so each rotation starts from identity rather
        // than adding to the last one.
        if(matrix == null) matrix = new Matrix();
        else matrix.reset();
        return matrix;
    }
}
