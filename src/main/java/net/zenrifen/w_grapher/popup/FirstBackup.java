/*
 * Popup with no first-start delay or repeat period. When stored weights exist, it tells the
 * Android backup service that the app's data has changed.
 */
package net.zenrifen.w_grapher.popup;

import android.app.Activity;
import android.app.backup.BackupManager;

import net.zenrifen.w_grapher.db.WeightTable;
import net.zenrifen.widgets.popups.Popup;

public class FirstBackup implements Popup {
    @Override
    public String getId() {
        return "FIRST_BACKUP";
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
        // With no weights recorded there is nothing to back up, so the call is skipped. The method
        // still reports true either way.
        if (table.getWeightsListCount() != 0) {
            BackupManager.dataChanged(activity.getPackageName());
        }
        return true;
    }
}
