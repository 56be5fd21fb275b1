/*
 * Chart X-axis formatter that returns each label exactly as given.
 */
package net.zenrifen.w_grapher;

import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class MyCustomFormatter implements XAxisValueFormatter {

	@Override
	public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
		return original;
	}
}
