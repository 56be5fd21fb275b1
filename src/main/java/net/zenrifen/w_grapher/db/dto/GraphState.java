/*
 * Holds a graph's transformation matrix together with an x-range that starts at 1.
 */
package net.zenrifen.w_grapher.db.dto;

import android.graphics.Matrix;

public class GraphState {
	public Matrix matrix;
	public int xRange = 1;
}
