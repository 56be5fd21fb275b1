// Stand-in for com.github.mikephil.charting.components.MarkerView of the MPAndroidChart chart
// library (not served here): a view from a layout that the chart draws at the highlighted point.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        // Only inflates; the library also measures and lays out the marker at this point.
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /**
     * Called when the chart highlights the entry.
     */
    public abstract void refreshContent(Entry e, Highlight highlight);

    /**
     * The shift from the point to the marker's left edge.
     */
    public abstract int getXOffset(float xpos);

    /**
     * The shift from the point to the marker's top edge.
     */
    public abstract int getYOffset(float ypos);

    /**
     * Called when the chart drops its highlight.
     */
    public abstract void onHide();

    /**
     * Draws the (measured and laid out) marker at the point, shifted by the offsets.
     */
    public void draw(Canvas canvas, float posx, float posy) {
        posx += getXOffset(posx);
        posy += getYOffset(posy);
        canvas.translate(posx, posy);
        draw(canvas);
        canvas.translate(-posx, -posy);
    }
}
