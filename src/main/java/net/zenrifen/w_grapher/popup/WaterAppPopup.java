/*
 * Suggests installing a separate water-tracker app through WaterAppDialog. It first waits five
 * days, then repeats every four days. The dialog is skipped when the device is offline, the
 * package is already installed, or either of this popup's own preference flags is set.
 */
package net.zenrifen.w_grapher.popup;

import android.app.Activity;

import net.zenrifen.w_grapher.Helper;
import net.zenrifen.w_grapher.db.UserProperties;
import net.zenrifen.w_grapher.dialogs.WaterAppDialog;
import net.zenrifen.widgets.Utils;
import net.zenrifen.widgets.popups.Popup;

public class WaterAppPopup implements Popup {
    public static final String KEY = "WATER_APP";
    /**
     * Derived keys: "WATER_APP_DONE" and "WATER_APP_DO_NOT_REMIND". They are read with a default
     * of false, so a flag that was never saved counts as not set.
     */
    public static final String KEY_DONE = KEY + "_DONE";
    public static final String KEY_DO_NOT_REMIND = KEY + "_DO_NOT_REMIND";
    public static final String WATER_TRACKER_PACKAGE = "net.zenrifen.drink_reminder";

    private WaterAppDialog waterAppDialog;

    @Override
    public String getId() {
        return KEY;
    }

    @Override
    public Long getFirstStart() {
        // 5 × 86,400,000 = 432,000,000 ms before the first showing.
        return 5 * 24 * 60 * 60 * 1000L;
    }

    @Override
    public Long getRepeatPeriod() {
        // Repeats every 4 × 86,400,000 = 345,600,000 ms.
        return 4 * 24 * 60 * 60 * 1000L;
    }

    @Override
    public boolean show(Activity activity) {
        boolean isInstalled = Utils.isAppInstalled(activity, WATER_TRACKER_PACKAGE);
        boolean doNotRemind = UserProperties.getValue(activity, KEY_DO_NOT_REMIND, false);
        boolean done = UserProperties.getValue(activity, KEY_DONE, false);
        boolean online = Helper.isOnline(activity);

        if (!online || isInstalled || doNotRemind || done) {
            return false;
        }

        // An open dialog from an earlier call counts as shown, so no duplicate is created.
        if(waterAppDialog != null && waterAppDialog.isShowing()) {
            return true;
        }

        waterAppDialog = new WaterAppDialog(activity);
        waterAppDialog.show();
        return true;
    }
}
