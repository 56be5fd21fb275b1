package net.zenrifen.w_grapher.backup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Backs up the user preferences and a CSV dump of the weights table, keyed so each helper's data
 * can be matched on restore.
 */
public class BackupAgent extends BackupAgentHelper {
    private static final String LOG_TAG ="EC_BACKUP_AGENT";

    static final String PREFS = "user_properties";
    static final String WEIGHTS = "weights";
    static final String PREFS_BACKUP_KEY = "prefs";
    static final String FILES_BACKUP_KEY = "dbfile";
    // CSV dump of the weights table, backed up as a plain file
    private File dbFile;

    @Override
    public void onCreate() {
        dbFile = new File(getFilesDir(), WEIGHTS);

        SharedPreferencesBackupHelper prefs = new SharedPreferencesBackupHelper(this, PREFS);
        addHelper(PREFS_BACKUP_KEY, prefs);

        // FileBackupHelper takes names relative to getFilesDir(), so WEIGHTS here must match the
        // dbFile path built above.
        FileBackupHelper dbs = new FileBackupHelper(this, WEIGHTS);
        addHelper(FILES_BACKUP_KEY, dbs);
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState,
                         BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {

        // The dump must be written before super.onBackup, because the file helper reads the file
        // as it is on disk at that moment.
        // A failed dump fails the backup, so the last good one is kept.
        if (!DBBackupHelper.writeDBToFile(this, dbFile)) {
            throw new IOException("weights dump failed");
        }
        super.onBackup(oldState, data, newState);

        Log.i(LOG_TAG, " >>>>>> BackupAgent onBackup");
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode,
                          ParcelFileDescriptor newState) throws IOException {
        // The file must be restored by super.onRestore first; only then does it hold the backed-up
        // rows to load into the database.
        super.onRestore(data, appVersionCode, newState);

        DBBackupHelper.restoreDBFromFile(this, dbFile);

        Log.i(LOG_TAG, " >>>>>> BackupAgent onRestore");
    }

}
