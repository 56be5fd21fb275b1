package net.zenrifen.w_grapher.db;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.provider.BaseColumns;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import net.zenrifen.w_grapher.db.dto.WeightEntry;
import net.zenrifen.w_grapher.widget.AppWidget;

/**
 * This class allows to operate Table which stores weights.
 *
 */
public class WeightTable extends BaseTable {
    /**
     * Identifier of the weight in the table.
     */
    public final static String ROW_ID = BaseColumns._ID; // "_id"
    /**
     * Name of the table
     */
    public static final String TABLE_NAME = "weights";
    /**
     * Name of the column with entry owner.
     */
    public static final String OWNER_COLUMN = "owner";
    /**
     * Name of the column with entry category.
     */
    public static final String CATEGORY_COLUMN = "category";
    /**
     * Name of the column with entry date.
     */
    public static final String DATE_COLUMN = "date";
    /**
     * Name of the column with entry weight.
     */
    public static final String WEIGHT_COLUMN = "weight";
    /**
     * Name of the column with entry comment.
     */
    public static final String COMMENT_COLUMN = "comment";
    /**
     * SQL-query for weight table creation.
     */
    private final static String CREATE_WEIGHT_TABLE_SQL =
            "CREATE TABLE " + TABLE_NAME + " ("
                    + ROW_ID + " INTEGER PRIMARY KEY autoincrement ,"
                    + OWNER_COLUMN + " INTEGER DEFAULT 1,"
                    + CATEGORY_COLUMN + " INTEGER DEFAULT 1,"
                    + DATE_COLUMN + " DATE DEFAULT CURRENT_DATE ,"
                    + WEIGHT_COLUMN + " REAL DEFAULT 0.0,"
                    + COMMENT_COLUMN + " TEXT )";

    /**
     * Column order here is positional: getNextEntry, getWeight, getMaxWeight and getMinWeight read
     * index 0 as id, 1 as date, 2 as comment and 3 as weight, so reordering this array breaks
     * every reader.
     */
    public static String[] LIST_PROJECTIONS = new String[]{
            ROW_ID, DATE_COLUMN, COMMENT_COLUMN, WEIGHT_COLUMN};
    /**
     * Instance of the class for singleton implementation.
     */
    private static WeightTable INSTANCE = null;
    /**
     * Counter bumped on every write path; callers can compare getRev() values to see whether the
     * table changed since they last read it. It is in-memory only and restarts at 0 with the
     * process.
     */
    private long rev = 0;

    /**
     * Constructor
     *
     * @param context Context
     */
    private WeightTable(Context context) {
        super(context);
    }

    /**
     * @param context Context
     * @return instance of the WeightTable class
     */
    public static WeightTable getInstance(Context context) {
        // Lazy singleton without synchronization; the first Context passed is kept for the life of
        // the process and later contexts are ignored.
        if (INSTANCE == null) {
            INSTANCE = new WeightTable(context);
        }
        return INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_WEIGHT_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Any schema version change drops the table and all stored weights before recreating it;
        // there is no data migration.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

    /**
     * adds or updates weight in DB.
     *
     * @param weight weight object
     * @return -1 or 0 if failed.
     */
    public long addOrUpdateWeight(WeightEntry weight) {
        SQLiteDatabase db = getWritableDatabase();
        long result;
        // A null id means the entry has never been stored; a non-null id goes straight to update
        // even if no row with that id exists, in which case update affects 0 rows.
        if (weight.getId() == null) {
            result = addWeight(db, weight);
        } else {
            result = updateWeight(db, weight);
        }
        return result;
    }

    public long addWeight(SQLiteDatabase db, WeightEntry weight) {
        Date date = weight.getDate();
        if (date == null)
            return -1;
        // At most one row per date is kept: if the date is already present the new values
        // overwrite that row and its id is copied into the passed entry.
        WeightEntry weightByDate = getWeightByDate(db, date);
        if (weightByDate != null) {
            //weight for specified date already exists
            weight.setId(weightByDate.getId());
            // This goes through the public overload, which opens its own database handle instead
            // of reusing db.
            return updateWeight(weight);
        }
        ContentValues values = new ContentValues();
        // Dates are stored as formatted text, so lookups by date compare against the same
        // DATE_FORMAT output; owner and category are never written and keep their column default
        // of 1.
        values.put(DATE_COLUMN, DATE_FORMAT.format(date));
        values.put(WEIGHT_COLUMN, weight.getWeight());
        values.put(COMMENT_COLUMN, weight.getComment());
        long result = db.insert(TABLE_NAME, null, values);
        updateRev();
        return result;
    }

    /**
     * updates weight in DB.
     * other entries with the same date are removed and the entry
     * with this id gets the new values.
     *
     * @param weight weight object
     * @return long 0 if failed.
     */
    public long updateWeight(WeightEntry weight) {
        long result = 0;
        if (weight != null && weight.getId() != null) {
            SQLiteDatabase db = getReadableDatabase();
            result = updateWeight(db, weight);
        }
        return result;
    }

    private long updateWeight(SQLiteDatabase db, WeightEntry weight) {
        long result = 0;
        if (weight != null && weight.getId() != null) {
            //Delete all weights with same date and different id
            removeWeightsWithSameDate(weight);
            ContentValues values = new ContentValues();
            // Requires a non-null date; a null date here throws instead of returning 0.
            values.put(DATE_COLUMN, DATE_FORMAT.format(weight.getDate()));
            values.put(WEIGHT_COLUMN, weight.getWeight());
            values.put(COMMENT_COLUMN, weight.getComment());

            String whereClause = WeightTable.ROW_ID + " = ?";
            String[] whereValuess = new String[]{String.valueOf(weight.getId())};
            result = db.update(TABLE_NAME, values, whereClause, whereValuess);
            updateRev();
        }
        return result;
    }

    /**
     * removes weight from DB.
     *
     * @param weight weight object
     * @return int count of deleted elements. 0 if failed.
     */
    public int removeWeight(WeightEntry weight) {
        SQLiteDatabase db = getReadableDatabase();
        return removeWeight(db, weight);
    }

    public int removeWeight(SQLiteDatabase db, WeightEntry weight) {
        String whereClause = WeightTable.ROW_ID + " = ?";
        // Throws if the entry has no id; there is no null check on this path.
        String[] whereValuess = new String[]{weight.getId().toString()};
        // The revision and backup notification are bumped before the delete, so they change even
        // when nothing is deleted or the delete fails.
        updateRev();
        return db.delete(TABLE_NAME, whereClause, whereValuess);
    }

    /**
     * removes all weights with same date as provided
     *
     * @param weight weight object
     * @return int count of deleted elements. 0 if failed.
     */
    public int removeWeightsWithSameDate(WeightEntry weight) {
        SQLiteDatabase db = getReadableDatabase();
        return removeWeightsWithSameDate(db, weight);
    }

    public int removeWeightsWithSameDate(SQLiteDatabase db, WeightEntry weight) {
        // Deletes every row on the entry's date except the entry's own row; needs both a date and
        // an id on the entry.
        String whereClause = WeightTable.DATE_COLUMN + " = ? AND " +
                WeightTable.ROW_ID + " != ?";
        String[] whereValuess = new String[]{DATE_FORMAT.format(weight.getDate()),
                weight.getId().toString()};
        updateRev();
        return db.delete(TABLE_NAME, whereClause, whereValuess);
    }

    /**
     * obtains the first entry which is less then date
     *
     * @param date Date to compare with
     * @return WeightEntry - entry that stores previous weight values
     */
    public WeightEntry getWeightPreviousDate(Date date) {
        SQLiteDatabase db = getReadableDatabase();
        return getWeightPreviousDate(db, date);
    }

    private WeightEntry getWeightPreviousDate(SQLiteDatabase db, Date date) {
        // Strictly earlier date, latest first, limit 1: the closest stored day before the given
        // one. The given date itself is excluded.
        String selection = WeightTable.DATE_COLUMN + " < date(?)";
        String[] selectionArgs = {DATE_FORMAT.format(date)};
        String order = WeightTable.DATE_COLUMN + " DESC";
        Cursor c = db.query(WeightTable.TABLE_NAME,
                LIST_PROJECTIONS, selection, selectionArgs, null, null,
                order, "1");
        WeightEntry result = getNextEntry(c);
        c.close();
        return result;
    }

    public WeightEntry getWeightByDate(Date date) {
        SQLiteDatabase db = getReadableDatabase();
        return getWeightByDate(db, date);
    }

    private WeightEntry getWeightByDate(SQLiteDatabase db, Date date) {
        WeightEntry result = null;
        // A null date yields null rather than a query.
        if (date != null) {
            String selection = WeightTable.DATE_COLUMN + " = ?";
            String[] selectionArgs = {DATE_FORMAT.format(date)};
            Cursor c = db.query(WeightTable.TABLE_NAME,
                    LIST_PROJECTIONS, selection, selectionArgs, null, null,
                    null, "1");
            result = getNextEntry(c);
            c.close();
        }
        return result;
    }

    /**
     * obtains the first entry in DB
     *
     * @return WeightEntry entity
     */
    public WeightEntry getFirstWeight() {
        SQLiteDatabase db = getReadableDatabase();
        String order = WeightTable.DATE_COLUMN + " ASC";
        Cursor c = db.query(WeightTable.TABLE_NAME,
                LIST_PROJECTIONS, null, null, null, null,
                order, "1");
        WeightEntry result = getNextEntry(c);
        c.close();
        return result;
    }

    /**
     * obtains the first entry that is older then specified amount of days
     * or first if no entries.
     *
     * @param days amount of days to move back from today
     * @return WeightEntry entity
     */
    public WeightEntry getWeightDaysAgo(int days) {
        SQLiteDatabase db = getReadableDatabase();
        Calendar c = Calendar.getInstance();
        // Noon is set before shifting days so the formatted day does not slip across midnight when
        // adding whole days; e.g. days=7 on the 20th gives the 13th.
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 1);
        c.add(Calendar.DATE, days * -1);
        // Inclusive of the target day: the most recent entry on or before it. If none exists the
        // fallback is the oldest entry overall, which is later than the target, and null only when
        // the table is empty.
        String selection = WeightTable.DATE_COLUMN + " <= date(?)";
        String[] selectionArgs = {DATE_FORMAT.format(c.getTime())};
        String order = WeightTable.DATE_COLUMN + " DESC";
        Cursor cursor = db.query(WeightTable.TABLE_NAME,
                LIST_PROJECTIONS, selection, selectionArgs, null, null,
                order, "1");
        WeightEntry result = getNextEntry(cursor);
        cursor.close();
        if (result == null) {
            result = getFirstWeight();
        }
        return result;
    }

    /**
     * obtains the first entry that is older then 30 days
     * or first if no entries.
     *
     * @return WeightEntry entity
     */
    public WeightEntry getWeight30DaysAgo() {
        return getWeightDaysAgo(30);
    }

    /**
     * obtains the first entry that is older then 7 days
     * or first if no entries.
     *
     * @return WeightEntry entity
     */
    public WeightEntry getWeight7DaysAgo() {
        return getWeightDaysAgo(7);
    }

    /**
     * obtains the last entry in DB
     *
     * @return WeightEntry entity
     */
    public WeightEntry getLastWeight() {
        SQLiteDatabase db = getReadableDatabase();
        String order = WeightTable.DATE_COLUMN + " DESC";
        Cursor c = db.query(WeightTable.TABLE_NAME,
                LIST_PROJECTIONS, null, null, null, null,
                order, "1");
        WeightEntry result = getNextEntry(c);
        c.close();
        return result;
    }

    /**
     * obtains the pre-last entry in DB
     *
     * @return WeightEntry entity
     */
    public WeightEntry getPreLastWeight() {
        SQLiteDatabase db = getReadableDatabase();
        String order = WeightTable.DATE_COLUMN + " DESC";
        Cursor c = db.query(WeightTable.TABLE_NAME,
                LIST_PROJECTIONS, null, null, null, null,
                order, "2");
        WeightEntry result = getNextEntry(c);
        if (result != null) {
            result = getNextEntry(c);
        }
        c.close();
        return result;
    }

    /**
     * obtains the list of weights
     *
     * @return Cursor container object that stores weight entries list.
     */
    public Cursor getWeightsListWithPrevious() {
        SQLiteDatabase db = getReadableDatabase();
        String order = WeightTable.DATE_COLUMN + " DESC";
        // The caller owns the returned cursor and must close it.
        return db.query(WeightTable.TABLE_NAME,
                LIST_PROJECTIONS, null, null, null, null,
                order);
    }

    public long getWeightsListCount() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query(WeightTable.TABLE_NAME,
                LIST_PROJECTIONS, null, null, null, null,
                null);
        // Counts by loading a cursor over all rows rather than with COUNT(*).
        int count = c.getCount();
        c.close();
        return count;
    }
    /**
     * getWeightsList
     *
     * @return Cursor container object that stores weight entries list.
     */
    public Cursor getWeightsList() {
        return getWeightsList(false);
    }

    /**
     * getWeightsList
     *
     * @param invert Boolean sort mode
     * @return Cursor container object that stores weight entries list.
     */
    public Cursor getWeightsList(boolean invert) {
        SQLiteDatabase db = getReadableDatabase();
        // invert=true gives oldest first; default is newest first. The caller must close the
        // cursor.
        String order = invert ? (WeightTable.DATE_COLUMN + " ASC") : (WeightTable.DATE_COLUMN + " DESC");
        return db.query(WeightTable.TABLE_NAME,
                LIST_PROJECTIONS, null, null, null, null,
                order);
    }

    /**
     * @param id id of the weight in db
     * @return obtains weight value by its identifier
     */
    public WeightEntry getWeight(long id) {
        // Never returns null: an unknown id, or a database error, yields an empty WeightEntry with
        // a null id.
        WeightEntry result = new WeightEntry();
        try {
            SQLiteDatabase db = getReadableDatabase();
            String selection = ROW_ID + " = ?";
            String[] selectionArgs = new String[]{String.valueOf(id)};
            Cursor c = db.query(TABLE_NAME, LIST_PROJECTIONS, selection, selectionArgs, null, null, null);
            if (c.moveToNext()) {
                result.setId(c.getLong(0));
                Date date;
                try {
                    // A stored date that fails to parse is replaced with the current time, so a
                    // bad row shows up as today instead of throwing.
                    date = DATE_FORMAT.parse(c.getString(1));
                } catch (ParseException pe) {
                    date = new Date();
                }
                result.setDate(date);

                String comment = c.getString(2);
                result.setComment(comment);

                double weightD = c.getDouble(3);
                result.setWeight(weightD);
            }
            c.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * obtains next weight entry using cursor. if returns null
     * then no more entries are available.
     *
     * @param c Cursor
     * @return WeightEntry entity placed at current weight entry.
     */
    public static WeightEntry getNextEntry(Cursor c) {
        WeightEntry result;
        // Advances the cursor once per call, so successive calls walk the rows; null marks the
        // end.
        if (c.moveToNext()) {
            result = new WeightEntry();
            // Reads the id with getInt while the other readers use getLong; ids above the int
            // range would be truncated here.
            long id = c.getInt(0);
            result.setId(id);

            Date date;
            try {
                date = DATE_FORMAT.parse(c.getString(1));
            } catch (ParseException pe) {
                date = new Date();
            }
            result.setDate(date);

            String comment = c.getString(2);
            result.setComment(comment);

            double weightD = c.getDouble(3);
            result.setWeight(weightD);
        } else {
            result = null;
        }
        return result;

    }

    public WeightEntry getMaxWeight() {
        try {
            SQLiteDatabase db = getReadableDatabase();
            // Highest weight wins; among equal weights the row picked is not fixed by this query.
            // Returns null on an empty table or a database error.
            String order = WeightTable.WEIGHT_COLUMN + " DESC";
            Cursor c = db.query(WeightTable.TABLE_NAME,
                    LIST_PROJECTIONS, null, null, null, null,
                    order, "1");
            WeightEntry result;
            if (c.moveToNext()) {
                result = new WeightEntry();

                result.setId(c.getLong(0));

                Date date;
                try {
                    date = DATE_FORMAT.parse(c.getString(1));
                } catch (ParseException pe) {
                    date = new Date();
                }
                result.setDate(date);

                String comment = c.getString(2);
                result.setComment(comment);

                double weightD = c.getDouble(3);
                result.setWeight(weightD);

                c.close();
            } else {
                c.close();
                result = null;
            }

            return result;
        } catch (android.database.sqlite.SQLiteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public WeightEntry getMinWeight() {
        try {
            SQLiteDatabase db = getReadableDatabase();
            // Lowest weight wins; rows that used the 0.0 column default would be picked first.
            // Returns null on an empty table or a database error.
            String order = WeightTable.WEIGHT_COLUMN + " ASC";
            Cursor c = db.query(WeightTable.TABLE_NAME,
                    LIST_PROJECTIONS, null, null, null, null,
                    order, "1");
            WeightEntry result;
            if (c.moveToNext()) {
                result = new WeightEntry();

                result.setId(c.getLong(0));

                Date date;
                try {
                    date = DATE_FORMAT.parse(c.getString(1));
                } catch (ParseException pe) {
                    date = new Date();
                }
                result.setDate(date);

                String comment = c.getString(2);
                result.setComment(comment);

                double weightD = c.getDouble(3);
                result.setWeight(weightD);

                c.close();
            } else {
                c.close();
                result = null;
            }

            return result;
        } catch (android.database.sqlite.SQLiteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void clearAll() {
        // Reuses onUpgrade to drop and recreate the table, deleting every entry; ids restart
        // because the table itself is new.
        updateRev();
        SQLiteDatabase db = getWritableDatabase();
        onUpgrade(db, -1, -1);
    }

    public long getRev() {
        return rev;
    }

    private void updateRev() {
        // Tells the Android backup service that data changed so a backup pass gets scheduled, and
        // the home-screen widgets to redraw; it is called on every write path.
        BackupManager.dataChanged(context.getPackageName());
        AppWidget.requestUpdate(context);
        rev++;
    }
}
