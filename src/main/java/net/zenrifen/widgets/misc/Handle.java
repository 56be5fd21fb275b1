package net.zenrifen.widgets.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain view used as a grip to tap; its look comes from the layout.
 */
public class Handle extends View {
    /**
     * Layout inflation calls this constructor with the XML attributes.
     */
    public Handle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
