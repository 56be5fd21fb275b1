/*
 * Backs up a seeded weight log and one setting through the app's BackupAgent and checks the two
 * entities it writes. It then wipes the database, the preferences and the dump file, and restores
 * everything into a second agent. The nested shadow does the file copying itself, so the backup
 * output carries real bytes and the restore writes them back to disk. Both agents keep their state
 * in a file named state under the cache directory.
 */
package net.zenrifen.w_grapher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

import net.zenrifen.w_grapher.backup.BackupAgent;
import net.zenrifen.w_grapher.db.UserProperties;
import net.zenrifen.w_grapher.db.WeightTable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The Android backup agent, driven as the backup service drives it: onBackup, then onRestore on a fresh install. */
@Config(shadows = BackupTest.ShadowFileBackupHelperBase.class)
public class BackupTest extends AppTest {

    /**
     * Test stand-in for the native part of the framework's file and preferences helpers, which Robolectric
     * runs as no-ops: a backup sends each existing file whole under its key; a restore writes the entity to the file.
     */
    @Implements(className = "android.app.backup.FileBackupHelperBase", isInAndroidSdk = false)
    public static class ShadowFileBackupHelperBase {
        @Implementation
        protected static void performBackup_checked(ParcelFileDescriptor oldState, BackupDataOutput data,
                ParcelFileDescriptor newState, String[] files, String[] keys) {
            try {
                // files and keys are parallel arrays; a file that does not exist is skipped and
                // yields no entity.
                for (int i = 0; i < files.length; i++) {
                    File file = new File(files[i]);
                    if (file.exists()) {
                        byte[] bytes = Files.readAllBytes(file.toPath());
                        // The header carries the full size and the data follows in one piece,
                        // which matches writeFile reading in.size() bytes.
                        data.writeEntityHeader(keys[i], bytes.length);
                        data.writeEntityData(bytes, bytes.length);
                    }
                }
            } catch (IOException e) {
                // Rethrown unchecked because the shadowed method declares no checked exception.
                throw new UncheckedIOException(e);
            }
        }

        @Implementation
        protected boolean writeFile(File file, BackupDataInputStream in) {
            try {
                // in.size() is the entity length from its header, so readFully takes the whole
                // entity.
                byte[] bytes = new byte[in.size()];
                new DataInputStream(in).readFully(bytes);
                // Creates the parent directory in case it does not exist yet.
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), bytes);
                return true;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private static ParcelFileDescriptor state(BackupAgent agent) throws IOException {
        // Opened for reading and writing, and created if absent.
        return ParcelFileDescriptor.open(new File(agent.getCacheDir(), "state"),
                ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
    }

    @Test
    public void backupThenRestoreOnAFreshInstallBringsBackWeighingsAndSettings() throws Exception {
        weigh(3, 180.5);
        weigh(1, 178);
        UserProperties.setSoundMode(context, false);
        List<String> weighings = stored();

        BackupAgent agent = Robolectric.setupBackupAgent(BackupAgent.class);
        BackupDataOutput out = BackupDataOutputFactory.newInstance();
        // The shadow never reads the old state, so null is enough here.
        agent.onBackup(null, out, state(agent));
        List<BackupDataEntity> entities = shadowOf(out).getEntities();
        // The written entities are replayed unchanged as the restore input.
        BackupDataInputBuilder input = BackupDataInputBuilder.newBuilder();
        for (BackupDataEntity entity : entities) {
            input.addEntity(entity);
        }
        assertEquals(2, entities.size());
        String dump = new String(entities.get(0).data(), StandardCharsets.UTF_8);
        assertEquals("dbfile:weights", entities.get(0).key());
        // One line per weighing, so the two seeded weighings give two lines.
        assertEquals(2, dump.split("\n").length);
        // Weights appear as quoted doubles, so 178 is written as 178.0.
        assertTrue(dump, dump.contains("\"178.0\"") && dump.contains("\"180.5\""));
        assertEquals("prefs:user_properties", entities.get(1).key());
        // The preferences entity must contain the sound setting's key.
        assertTrue(new String(entities.get(1).data(), StandardCharsets.UTF_8).contains("SOUND_STATE"));

        // A fresh install: no weighings, no settings, no dump file.
        WeightTable.getInstance(context).clearAll();
        // Removes the settings, so the sound-mode check at the end can only pass through the
        // restore.
        assertTrue(context.deleteSharedPreferences("user_properties"));
        // Deletes the dump file named weights, so the restore has to recreate it from the entity.
        new File(agent.getFilesDir(), "weights").delete();

        BackupAgent restorer = Robolectric.setupBackupAgent(BackupAgent.class);
        // Passes 1 as the app version code of the backup set.
        restorer.onRestore(input.build(), 1, state(restorer));
        // Equal lists mean the same dates, weights and comments in the same order.
        assertEquals(weighings, stored());
        assertFalse(UserProperties.getSoundMode(context));
    }
}
