/*
 * Asks the user to rate the app through RateAppDialog. It first waits three days, then repeats
 * every REMIND_PERIOD. The dialog is shown only if the user has neither rated the app nor opted
 * out, the device is online, and at least REMIND_START_RECORD_COUNT weights are recorded.
 */
package net.zenrifen.w_grapher.popup;

import android.app.Activity;
import android.util.Log;

import net.zenrifen.w_grapher.Helper;
import net.zenrifen.w_grapher.Constants;
import net.zenrifen.w_grapher.db.UserProperties;
import net.zenrifen.w_grapher.db.WeightTable;
import net.zenrifen.w_grapher.dialogs.RateAppDialog;
import net.zenrifen.widgets.popups.Popup;

public class RateAppPopup implements Popup {
    private static final String LOG_TAG = "EC_RATE_APP";

    /**
     * Kept between calls so that a dialog that is still open is not opened a second time.
     */
    private RateAppDialog dialog;

    @Override
    public String getId() {
        return "RATE_APP";
    }

    @Override
    public Long getFirstStart() {
        // 3 days × 24 h × 60 min × 60 s × 1000 ms = 259,200,000 ms.
        return 3 * 24 * 60 * 60 * 1000L;
    }

    @Override
    public Long getRepeatPeriod() {
        return Constants.REMIND_PERIOD;
    }

    @Override
    public boolean show(Activity activity) {
        boolean doNotRemind = UserProperties.isRateAppDoNotRemind(activity);
        boolean rated =  UserProperties.isAppRated(activity);

        if (rated || doNotRemind) {
            Log.i(LOG_TAG, "showRateApp NO");
            return false;
        }
        boolean isOnline = Helper.isOnline(activity);
        Log.i(LOG_TAG, "showRateApp is online: " + isOnline);
        if (isOnline) {
            WeightTable weightTable = WeightTable.getInstance(activity);
            if (weightTable.getWeightsListCount() >= Constants.REMIND_START_RECORD_COUNT) {
                // If the dialog from an earlier call is still open, this reports true without
                // creating a second one.
                if (dialog != null && dialog.isShowing()) {
                    return true;
                }
                dialog = new RateAppDialog(activity);
                dialog.show();
                return true;
            }
        }

        // Reached when the device is offline or too few weights are recorded.
        return false;
    }
}
