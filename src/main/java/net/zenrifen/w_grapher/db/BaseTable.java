/*
 * Shared base for the app's SQLite table helpers: every subclass opens the same database name and
 * version, and inherits SQL type fragments and date formatters.
 */
package net.zenrifen.w_grapher.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;

public abstract class BaseTable extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper compares this with the version stored in the database file and calls
     * onUpgrade when it is higher, so raising it is how a schema change reaches installed copies.
     */
    protected static final int DATABASE_VERSION = 26;
    protected static final String DATABASE_NAME = "ec_w_grapher_database";
    /**
     * Each fragment carries leading and trailing spaces so the fragments can be concatenated
     * straight into column definitions.
     */
    protected static final String PRIMARY_KEY_TYPE = " INTEGER PRIMARY KEY autoincrement ";
    protected static final String TEXT_TYPE = " TEXT ";
    protected static final String NOT_NULL = " NOT NULL ";
    protected static final String INTEGER_TYPE = " INTEGER ";
    protected static final String REAL_TYPE = " REAL ";
    protected static final String DATE_TYPE = " DATE DEFAULT CURRENT_DATE ";

    /**
     * Matches the yyyy-MM-dd text that SQLite CURRENT_DATE stores, so date columns can be parsed
     * back with it; the other formats are for display.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat SHORT_DATE_FORMAT = new SimpleDateFormat("dd MMM");
    public static final SimpleDateFormat FULL_DATE_FORMAT = new SimpleDateFormat("dd MMMM yyyy");
    public static final SimpleDateFormat THIS_YEAR_DATE_FORMAT = new SimpleDateFormat("dd MMMM");
    public static final SimpleDateFormat THIS_WEEK_DATE_FORMAT = new SimpleDateFormat("EEE dd MMMM");
    protected final Context context;


    public BaseTable(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }
}
