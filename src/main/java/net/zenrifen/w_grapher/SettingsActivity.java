/*
 * Settings screen for going back, opening the about page, toggling sound, clearing all data after
 * a confirmation, and exporting or importing backup.csv in a W-Grapher folder on external storage.
 * Export and import each check a runtime permission first. If a request has to be made, a pending
 * flag is set and the call returns. onRequestPermissionsResult clears that flag and reruns the
 * same operation with checkPermission false, which skips the check. The sound preference lives in
 * UserProperties, and the button icon is refreshed on resume and after each toggle.
 */
package net.zenrifen.w_grapher;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import java.io.File;

import net.zenrifen.w_grapher.backup.DBBackupHelper;
import net.zenrifen.w_grapher.db.UserProperties;
import net.zenrifen.w_grapher.db.WeightTable;
import net.zenrifen.widgets.Utils;
import net.zenrifen.widgets.buttons.CircleButton;
import net.zenrifen.widgets.buttons.RoundButton;

public class SettingsActivity extends AdsBaseActivity implements View.OnClickListener {
    private static final String LOG_TAG = "W_TRACKER_SETTINGS_ACTV";

    /**
     * Folder created under the external storage path; the mkdir error message repeats this name.
     */
    private static String BACK_UP_DIRECTORY = "W-Grapher";

    private static char CSV_SEPARATOR = '\t';

    /**
     * Request codes let onRequestPermissionsResult tell the export callback from the import
     * callback.
     */
    private static final int BACKUP_REQUEST_WRITE_TO_SD_CARD = 11;
    private static final int BACKUP_REQUEST_READ_FROM_SD_CARD = 12;

    /**
     * Set when a permission request is issued and cleared when a grant is handled, so a grant only
     * resumes the operation that asked for it.
     */
    private boolean exportDataToSDCardWhenParmissionGranted;
    private boolean importDataFromSDCardWhenParmissionGranted;

    private CircleButton backButton;
    private RoundButton clearAllButton;
    private RoundButton exprotButton;
    private RoundButton importButton;
    private RoundButton aboutButton;
    private RoundButton soundButton;

    private Drawable soundOn;
    private Drawable soundOff;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        portraitOnly();

        setContentView(R.layout.activity_settings);

        backButton = (CircleButton)findViewById(R.id.backButton);
        clearAllButton = (RoundButton)findViewById(R.id.clearAllButton);
        exprotButton = (RoundButton)findViewById(R.id.exprotButton);
        importButton = (RoundButton)findViewById(R.id.importButton);
        aboutButton = (RoundButton)findViewById(R.id.aboutButton);
        soundButton = (RoundButton)findViewById(R.id.soundButton);

        // Load button drawable from theme
        int[] themeAttrs = { R.attr.icon_sound_on, R.attr.icon_sound_off };
        TypedArray ta = getTheme().obtainStyledAttributes(R.style.AppTheme, themeAttrs);
        soundOn = ta.getDrawable(0);
        soundOff = ta.getDrawable(1);
        ta.recycle();

        initHandlers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the stored sound mode so the icon is correct after returning from another
        // screen.
        updateSound();
    }

    @Override
    protected Class getActivityClass() {
        return SettingsActivity.class;
    }

    private void initHandlers() {
        backButton.setOnClickListener(this);
        clearAllButton.setOnClickListener(this);
        exprotButton.setOnClickListener(this);
        importButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(backButton)) {
            onBackPressed();
        } else if (view.equals(clearAllButton)) {
            // Only the positive button clears data; the negative button shares this listener and
            // falls into default.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            clearALL();
                            Utils.showLongToasts(getString(R.string.allWasCleared), SettingsActivity.this);
                            break;

                        default:
                            break;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.askClearData)).setPositiveButton(getString(R.string.yesClearData), dialogClickListener)
                    .setNegativeButton(getString(R.string.noClearData), dialogClickListener).show();

        } else if (view.equals(exprotButton)) {
            exportDataToSDCard();
        } else if (view.equals(aboutButton)) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        } else if (view.equals(soundButton)) {
            toggleSound();
        } else if (view.equals(importButton)) {
            // The import runs only from the positive button; the negative button does nothing.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            if (importDataFromSDCard()) {
                            }
                            break;

                        default:
                            break;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.askImportData)).setPositiveButton(getString(R.string.yesImportData), dialogClickListener)
                    .setNegativeButton(getString(R.string.noImportData), dialogClickListener).show();
        }
    }

    private boolean importDataFromSDCard() {
        // Entry point from the dialog; it always goes through the permission check first.
        return importDataFromSDCard(true);
    }

    /**
     * Returns true only when the restore succeeds. A pending permission request, a missing file, a
     * failed restore and any exception all return false. A null storage path is thrown into the
     * catch so it shows the not-imported toast.
     */
    private boolean importDataFromSDCard(boolean checkPermission) {
        boolean imported = false;
        try {
            File externalSDPath = Utils.getExternalSDPath(this);
            if (externalSDPath == null) {
                throw new Exception("No external SD path found");
            }
            // checkSDReadPermission returns true when it has just issued a request; nothing else
            // happens until the callback. With checkPermission false, short-circuiting skips the
            // check entirely.
            if (checkPermission && checkSDReadPermission()) {
                // we will wait for permission
            } else {
                File wFolder = new File(externalSDPath, BACK_UP_DIRECTORY);


                File file = new File(wFolder, "backup.csv");
                // A missing file shows a toast with its full path. A restore that returns false
                // shows no toast and leaves imported false.
                if (file.exists()) {
                    if (DBBackupHelper.restoreDBFromFile(this, file)) {
                        Utils.showLongToasts(getString(R.string.dataWasImported), this);
                        imported = true;
                    }
                } else {
                    Utils.showLongToasts(getString(R.string.csvFileNotFound, file.getAbsolutePath()), this);
                }
            }
        } catch (Exception e) { // fail
            Utils.showLongToasts(getString(R.string.dataWasNotImported), this);
        }

        return imported;
    }

    private boolean exportDataToSDCard() {
        return exportDataToSDCard(true);
    }

    /**
     * Returns true only after the write succeeds and the success dialog is shown. A pending
     * permission request returns early with no toast. Every other failure, including writeDBToFile
     * returning false, falls through to the not-exported toast.
     */
    private boolean exportDataToSDCard(boolean checkPermission) {
        boolean exported = false;

        try {
            File externalSDPath = Utils.getExternalSDPath(this);
            if (externalSDPath == null) {
                throw new Exception("No external SD path found");
            }
            if (checkPermission && checkSDWritePermission()) {
                // we will wait for permission
                return exported;
            } else {
                File wFolder = new File(externalSDPath, BACK_UP_DIRECTORY);
                if (wFolder == null) {
                    throw new Exception("No external SD path found");
                }

                // mkdir creates only the last level, so the external storage path itself must
                // already exist.
                if (!wFolder.exists() && !wFolder.mkdir()) {
                    throw new Exception("Can not create 'W-Grapher' folder on " + wFolder.getAbsolutePath());
                }

                try {
                    File file = new File(wFolder, "backup.csv");
                    // Any earlier backup.csv is deleted first, so the file is rewritten from
                    // scratch.
                    if (file.exists()) {
                        file.delete();
                    }

                    file.createNewFile();

                    if (DBBackupHelper.writeDBToFile(this, file)) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.dataWasExported, file.getAbsolutePath())).setPositiveButton(getString(R.string.ok), null).show();

                        exported = true;

                        return exported;
                    }

                } catch (Exception ex) {
                    // The inner and outer catches only log, then fall through to the shared
                    // not-exported toast.
                    Log.i(LOG_TAG, "exportDataToSDCard[1]: " + ex.getMessage());
                }
            }
        } catch (Exception e) {
            Log.i(LOG_TAG, "exportDataToSDCard[2]: " + e.getMessage());

        }
        Utils.showLongToasts(getString(R.string.dataWasNotExported), this);

        return exported;
    }

    /**
     * Returns true when a request was issued and the caller must wait. Returns false to proceed:
     * either the permission is already granted, or the API level is below 23, where runtime checks
     * are skipped.
     */
    private boolean checkSDWritePermission() {
        boolean requested = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                exportDataToSDCardWhenParmissionGranted = true;
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, BACKUP_REQUEST_WRITE_TO_SD_CARD);
            } else {
                requested = false;
            }
        } else {
            requested = false;
        }

        return requested;
    }

    /**
     * Read-side twin of checkSDWritePermission, with its own pending flag and request code.
     */
    private boolean checkSDReadPermission() {
        boolean requested = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                importDataFromSDCardWhenParmissionGranted = true;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, BACKUP_REQUEST_READ_FROM_SD_CARD);
            } else {
                requested = false;
            }
        } else {
            requested = false;
        }

        return requested;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as from a cancelled request, counts as denied.
        boolean isGranted = grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        switch (requestCode) {
            case BACKUP_REQUEST_WRITE_TO_SD_CARD: {
                if (isGranted) {
                    // The flag is cleared before the rerun; passing false skips the check, so the
                    // rerun cannot request again.
                    if(exportDataToSDCardWhenParmissionGranted) {
                        exportDataToSDCardWhenParmissionGranted = false;
                        exportDataToSDCard(false);
                    }
                }
                break;
            }
            case BACKUP_REQUEST_READ_FROM_SD_CARD: {
                if (isGranted) {
                    if(importDataFromSDCardWhenParmissionGranted) {
                        importDataFromSDCardWhenParmissionGranted = false;
                        importDataFromSDCard(false);
                    }
                }
                break;
            }
        }
    }

    /**
     * Empties the weight table and removes the stored aim, height and graph state; the sound mode
     * is left as it is.
     */
    private void clearALL() {
        WeightTable table = WeightTable.getInstance(this);
        table.clearAll();

        UserProperties.deleteAim(this);
        UserProperties.deleteHeight(this);
        UserProperties.deleteGraphState(this);
    }

    private void toggleSound() {
        // Flips the stored preference and refreshes the icon from storage, so the button always
        // shows the saved value.
        boolean soundState = UserProperties.getSoundMode(this);
        UserProperties.setSoundMode(this, !soundState);
        updateSound();
    }

    private void updateSound() {
        boolean soundState = UserProperties.getSoundMode(this);
        if (soundState) {
            soundButton.setIcon(soundOn, true);
        } else {
            soundButton.setIcon(soundOff, true);
        }
    }
}
