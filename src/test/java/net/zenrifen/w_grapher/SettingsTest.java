/*
 * Tests the settings screen through its buttons and the dialogs and toasts they raise. Clearing
 * data and importing both ask for confirmation first. Export and import write or read backup.csv
 * in a W-Grapher folder on external storage, but only after the storage permission request is
 * answered, which grant() does by calling onRequestPermissionsResult directly. The CSV has one
 * tab-separated line per weighing, with a quoted date, weight and note. The tests check file
 * contents, the weighings stored afterwards, and the message shown when the file or the storage is
 * missing.
 */
package net.zenrifen.w_grapher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import net.zenrifen.w_grapher.db.UserProperties;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The settings screen: clearing the data, the sound toggle, the about screen, and the CSV export and import. */
public class SettingsTest extends AppTest {

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Idling after the click lets dialogs and toasts posted by the handler appear before the test
     * looks for them.
     */
    private static void click(SettingsActivity settings, int id) {
        settings.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps a button of the dialog on show and returns the dialog's message. */
    private static String answer(int button) {
        // The message is read before the button is tapped, while the dialog is still the latest
        // one and its text view still holds the message.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return message;
    }

    /** Answers the app's last storage permission request as the user granting it. */
    private void grant(SettingsActivity settings, String permission) {
        // Checks that the permission the screen just asked for is the expected one. The permission
        // is then granted on the shadow application, and the result is delivered by hand with the
        // original request code, so the screen continues as after a real grant.
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        shadowOf((Application) context).grantPermissions(permission);
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED });
        ShadowLooper.idleMainLooper();
    }

    /**
     * The same path the screen writes to and reads from, built under the shadowed external storage
     * directory.
     */
    private static File backupFile() {
        return new File(new File(Environment.getExternalStorageDirectory(), "W-Grapher"), "backup.csv");
    }

    @Test
    public void clearAllAsksThenDeletesTheWeighings() {
        weigh(3, 180);
        weigh(1, 178);
        UserProperties.setAim(context, 170);
        SettingsActivity settings = open();

        click(settings, R.id.clearAllButton);
        // Declining keeps both weighings. Confirming on the second try removes them, removes the
        // aim and shows the cleared toast.
        assertEquals(settings.getString(R.string.askClearData), answer(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(2, stored().size());

        click(settings, R.id.clearAllButton);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, stored().size());
        assertFalse(UserProperties.isAim(context));
        assertEquals(settings.getString(R.string.allWasCleared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void soundButtonTogglesTheStoredSoundMode() {
        assertTrue(UserProperties.getSoundMode(context));
        click(open(), R.id.soundButton);
        assertFalse(UserProperties.getSoundMode(context));
        // A new settings screen starts from the stored choice: the next tap turns the sound back on.
        click(open(), R.id.soundButton);
        assertTrue(UserProperties.getSoundMode(context));
    }

    @Test
    public void aboutShowsTheVersion() {
        SettingsActivity settings = open();
        click(settings, R.id.aboutButton);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.appVersion)).getText().toString());
    }

    @Test
    public void exportAsksForStorageThenWritesEveryWeighing() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        weigh(3, 180.5);
        weigh(1, 178);
        SettingsActivity settings = open();

        // The first tap only asks for write permission, so no file exists until grant() answers
        // it. The file then lists the newer 178.0 before the older 180.5, and the dialog reports
        // the file's path.
        click(settings, R.id.exprotButton);
        assertFalse(backupFile().exists());
        grant(settings, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> lines = Files.readAllLines(backupFile().toPath(), StandardCharsets.UTF_8);
        assertEquals(2, lines.size());
        assertTrue(lines.get(0), lines.get(0).contains("\"178.0\""));
        assertTrue(lines.get(1), lines.get(1).contains("\"180.5\""));
        assertEquals(settings.getString(R.string.dataWasExported, backupFile().getAbsolutePath()),
                answer(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void importAsksThenReplacesTheWeighingsWithTheFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        weigh(0, 200);
        backupFile().getParentFile().mkdirs();
        // Two weighings in the backup format: quoted date, weight and note separated by tabs, with
        // an empty note written as "".
        Files.write(backupFile().toPath(), Arrays.asList(
                "\"02 March 2024\"\t\"180.5\"\t\"after a run\"",
                "\"09 March 2024\"\t\"178.0\"\t\"\""), StandardCharsets.UTF_8);
        SettingsActivity settings = open();

        click(settings, R.id.importButton);
        // Confirming starts a read permission request. The one existing weighing stays until the
        // grant, after which the file's two weighings replace it.
        assertEquals(settings.getString(R.string.askImportData), answer(DialogInterface.BUTTON_POSITIVE));
        assertEquals(1, stored().size());
        grant(settings, Manifest.permission.READ_EXTERNAL_STORAGE);

        assertEquals(Arrays.asList("2024-03-02 180.5 after a run", "2024-03-09 178.0 "), stored());
        assertEquals(settings.getString(R.string.dataWasImported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingFileOrStorageIsReported() {
        weigh(3, 180);
        weigh(1, 178);
        // Both permissions are granted up front, so export and import run without asking and only
        // the file and storage state decide the outcome.
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingsActivity settings = open();

        // No backup file: the weighings stay.
        click(settings, R.id.importButton);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(settings.getString(R.string.csvFileNotFound, backupFile().getAbsolutePath()),
                ShadowToast.getTextOfLatestToast());
        assertEquals(2, stored().size());

        // No storage: neither export nor import runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(settings, R.id.exprotButton);
        assertEquals(settings.getString(R.string.dataWasNotExported), ShadowToast.getTextOfLatestToast());
        click(settings, R.id.importButton);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(settings.getString(R.string.dataWasNotImported), ShadowToast.getTextOfLatestToast());
        assertEquals(2, stored().size());
    }
}
