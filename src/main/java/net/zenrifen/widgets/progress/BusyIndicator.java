/*
 * Inflates the busy_indicator layout into itself when built from XML, so placing this
 * RelativeLayout in a screen shows that layout's content as a busy indicator.
 */
package net.zenrifen.widgets.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import net.zenrifen.widgets.R;

public class BusyIndicator extends RelativeLayout {

    private final Context context;

    public BusyIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
            inflateLayout();
    }

    private void inflateLayout() {
        inflate(context, R.layout.busy_indicator, this);
    }
}
