/*
 * Dumps the weights table to a tab-separated text file and rebuilds the table from such a file.
 * writeDBToFile walks a cursor over every row and writes one record per entry. restoreDBFromFile
 * empties the table and re-adds each record through the same table object. The reader must use the
 * same CSV_SEPARATOR the writer used.
 */
package net.zenrifen.w_grapher.backup;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import net.zenrifen.w_grapher.db.WeightTable;
import net.zenrifen.w_grapher.db.dto.WeightEntry;

public class DBBackupHelper {
    private static final String LOG_TAG = "EC_DBBackupHelper";
    private static char CSV_SEPARATOR = '\t';

    /**
     * Returns true only when every entry was written and both the writer and the cursor were
     * closed; any exception is logged and turned into false.
     */
    public static boolean writeDBToFile(Context cnt, File file) {
        try {
            FileWriter fw = new FileWriter(file);
            CSVWriter csvWriter = new CSVWriter(fw, CSV_SEPARATOR);

            WeightTable table = WeightTable.getInstance(cnt);
            Cursor cursor = table.getWeightsList();
            WeightEntry entry;
            // getNextEntry yields null once the cursor is exhausted, which ends the loop.
            while ((entry = WeightTable.getNextEntry(cursor))!=null ) {
                csvWriter.writeNext(entry.getCSV());
            }
            // Closing the writer flushes buffered records to disk, so the file is complete only
            // after this call.
            csvWriter.close();
            cursor.close();
            return true;
        }
        catch (Exception ex) {
            try {
                Log.i(LOG_TAG, "writeDBToFile[1]: " + file.getAbsolutePath() + " | " + ex.getMessage());
            }
            catch (Exception ex2) {
                Log.i(LOG_TAG, "writeDBToFile[2]: " + file.getAbsolutePath() + " | " + ex2.getMessage());
            }
        }

        return false;
    }

    public static boolean restoreDBFromFile(Context cnt, File file) {
        WeightTable table = WeightTable.getInstance(cnt);
        try {
            // Existing rows are cleared first, so the restored table holds the file's records
            // rather than a merge with older data.
            table.clearAll();

            // One writable handle is fetched once and reused for every insert instead of being
            // reopened per row.
            SQLiteDatabase sdb = table.getWritableDatabase();

            FileReader fr = new FileReader(file);
            CSVReader csvR = new CSVReader(fr, CSV_SEPARATOR);

            String[] record;
            WeightEntry entry;

            for(;;) {
                // readNext returns null at end of file, which ends the loop.
                if ((record = csvR.readNext()) == null) {
                    break;
                }
                entry = new WeightEntry(record);
                table.addWeight(sdb, entry);
            }
            csvR.close();
        }
        catch (IOException ex) {
            Log.i(LOG_TAG, "restoreDBFromFile[1]: " + file.getAbsolutePath() + " | " + ex.getMessage());
            ex.printStackTrace();
            return false;
        }

        return true;
    }
}
