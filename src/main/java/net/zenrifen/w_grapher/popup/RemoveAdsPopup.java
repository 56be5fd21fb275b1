/*
 * Offers removal of ads through InAppBillingHelper. It first waits two days, then repeats every
 * REMIND_PERIOD. The offer appears only if ads are still on, the user hasn't opted out, enough
 * weights are recorded, and the activity is an AdsBaseActivity.
 */
package net.zenrifen.w_grapher.popup;

import android.app.Activity;

import net.zenrifen.w_grapher.AdsBaseActivity;
import net.zenrifen.w_grapher.Constants;
import net.zenrifen.w_grapher.db.UserProperties;
import net.zenrifen.w_grapher.db.WeightTable;
import net.zenrifen.w_grapher.inappbilling.InAppBillingHelper;
import net.zenrifen.widgets.popups.Popup;

public class RemoveAdsPopup implements Popup {
    @Override
    public String getId() {
        return "REMOVE_ADS";
    }

    @Override
    public Long getFirstStart() {
        // 2 days in milliseconds: 2 × 86,400,000 = 172,800,000.
        return 2 * 24 * 60 * 60 * 1000L;
    }

    @Override
    public Long getRepeatPeriod() {
        return Constants.REMIND_PERIOD;
    }

    @Override
    public boolean show(Activity activity) {

        boolean doNotRemind = UserProperties.isAdsRemoveDoNotRemind(activity);
        boolean adsRemoved =  UserProperties.isAdsRemoved(activity);

        if (adsRemoved || doNotRemind) {
            return false;
        }

        WeightTable weightTable = WeightTable.getInstance(activity);
        if (weightTable.getWeightsListCount() < Constants.REMIND_START_RECORD_COUNT) {
            return false;
        }

        // The remover needs an AdsBaseActivity; from any other activity the method reports false
        // and shows nothing.
        if (activity instanceof AdsBaseActivity) {
            InAppBillingHelper.showAdsRemover((AdsBaseActivity) activity);
        } else {
            return false;
        }
        return true;
    }
}
