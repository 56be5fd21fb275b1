/*
 * Popup with no first-start delay or repeat period. It shows a tooltip above the add-weight button
 * while no weights have been recorded yet.
 */
package net.zenrifen.w_grapher.popup;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import net.zenrifen.w_grapher.R;
import net.zenrifen.w_grapher.db.WeightTable;
import net.zenrifen.widgets.Utils;
import net.zenrifen.widgets.buttons.CircleButton;
import net.zenrifen.widgets.popups.Popup;

public class HelpTooltipPopup implements Popup {
    private static int arrowWidth = Utils.dpToPx(24);
    private static int arrowHeight = Utils.dpToPx(12);
    /**
     * Semi-transparent black, also used as the arrow color so the arrow blends into the bubble.
     */
    private static int backgroundColor = Color.argb(150, 0, 0, 0);

    @Override
    public String getId() {
        return "HELP_TOOLTIP";
    }

    @Override
    public Long getFirstStart() {
        return null;
    }

    @Override
    public Long getRepeatPeriod() {
        return null;
    }

    @Override
    public boolean show(Activity activity) {
        WeightTable table = WeightTable.getInstance(activity);
        // The result is false only when the table is empty and the current activity's layout has
        // no addWeight view. When weights already exist, or the tooltip was shown, it is true.
        boolean gotIt = true;
        if (table.getWeightsListCount() <= 0) {
            CircleButton addWeightButton = (CircleButton) activity.findViewById(R.id.addWeight);
            if (addWeightButton == null) {
                gotIt = false;
            } else {
                new SimpleTooltip.Builder(activity)
                    .anchorView(addWeightButton)
                    .text(activity.getString(R.string.no_data_description))
                    .gravity(Gravity.TOP)
                    .backgroundColor(backgroundColor)
                    .textColor(Color.WHITE)
                    .arrowHeight(arrowHeight)
                    .arrowWidth(arrowWidth)
                    .arrowColor(backgroundColor)
                    .build()
                    .show();
            }
        }

        return gotIt;
    }

}
