/*
 * Wraps the base preference store with typed static getters and setters for the user's aim,
 * height, theme, unit, reminder schedule, saved graph view, ad and rating prompts, and sound. Each
 * value lives under its own key. Getters fall back to a default when a key is absent, and the
 * is-methods test only whether a key is present. A hook set when the class loads tells the
 * platform backup manager that data changed.
 */
package net.zenrifen.w_grapher.db;

import android.app.backup.BackupManager;
import android.content.Context;
import android.graphics.Matrix;

import net.zenrifen.w_grapher.R;
import net.zenrifen.w_grapher.Constants;
import net.zenrifen.w_grapher.db.dto.GraphState;
import net.zenrifen.w_grapher.db.dto.WNotification;
import net.zenrifen.widgets.storage.UpdateHandler;

public class UserProperties extends net.zenrifen.widgets.storage.UserProperties {
    /**
     * These are the fallbacks when no value is stored: getAim returns DEFAULT_WEIGHT and getHeight
     * returns DEFAULT_HEIGHT, which the list adapter divides by 100 as centimetres.
     */
    public static float DEFAULT_WEIGHT = 155;
    public static float DEFAULT_HEIGHT = 160;

    static final String USER_AIM = "USER_AIM";
    // allow a user to set an aim and then delete it
    static final String USER_AIM_EVER_SET = "USER_AIM_EVER_SET";
    static final String USER_HEIGHT = "USER_HEIGHT";
    static final String USER_THEME = "USER_THEME";
    static final String USER_METRICS = "USER_METRICS";

    static final String NOTIFICATION_IS_SET = "NOTIFICATION_IS_SET";
    static final String NOTIFICATION_HOURS = "NOTIFICATION_HOURS";
    static final String NOTIFICATION_MINUTES = "NOTIFICATION_MINUTES";

    /**
     * Prefix for seven keys, suffixed 0 to 6, one per weekday flag.
     */
    static final String NOTIFICATION_DAYS_ = "NOTIFICATION_DAYS_";

    // Graph properties
    static final String GRAPH_X_RANGE = "GRAPH_X_RANGE";
    /**
     * Prefix for ten keys, suffixed 0 to 9, that hold the saved graph matrix values.
     */
    static final String GRAPH_STATE_MATRIX = "GRAPH_STATE_MATRIX_";

    // Ads feature
    static final String ADS_IS_REMOVED = "ADS_IS_REMOVED";
    static final String ADS_REMOVING_DO_NOT_REMIND = "ADS_REMOVING_DO_NOT_REMIND";
    static final String ADS_REMOVING_REMIND_LATER = "ADS_REMOVING_REMIND_LATER";

    // Logical states of the dialogs and buttons to show or not to show them
    static final String ADS_REMOVING_IS_POSTPONED = "ADS_REMOVING_IS_POSTPONED";

    // Rating States
    static final String APP_RATE_LATER = "APP_RATE_LATER";
    static final String APP_RATE_DO_NOT_REMIND = "APP_RATE_DO_NOT_REMIND";

    // Ratings
    static final String APP_RATED = "APP_RATED";

    static final String APP_PRE_RATED = "APP_PRE_RATED";

    // Sound
    static final String SOUND_STATE = "SOUND_STATE";

    static {
        // Registered once when the class loads; the handler asks BackupManager to schedule a
        // backup for this package.
        setUpdateHandler(new UpdateHandler() {
            @Override
            public void onUpdate(Context cnt) {
            BackupManager.dataChanged(cnt.getPackageName());
            }
        });
    }

    // Aim
    public static boolean isAimEverSet(Context cnt) {
        return getValue(cnt, USER_AIM_EVER_SET, false);
    }

    /**
     * Deletes both the flag and the aim itself, so isAim is false afterwards.
     */
    public static void clearAimEverSet(Context cnt) {
        deleteValue(cnt, USER_AIM_EVER_SET);
        deleteValue(cnt, USER_AIM);
    }

    public static void doAimEverSet(Context cnt) {
        setValue(cnt, USER_AIM_EVER_SET, true);
    }

    public static boolean isAim(Context cnt) {
        // Tests only whether an aim is stored; getAim returns DEFAULT_WEIGHT when it is not.
        return isValue(cnt, USER_AIM);
    }

    public static float getAim(Context cnt) {
        return getValue(cnt, USER_AIM, DEFAULT_WEIGHT);
    }

    // Notification
    public static void setNotification(Context cnt, WNotification notification) {
        setValue(cnt, NOTIFICATION_IS_SET, notification.isOn);
        // Hours and minutes are written only when hours is non-null, and minutes must then be
        // non-null too; otherwise the stored time is left untouched.
        if (notification.hours!=null) {
            setValue(cnt, NOTIFICATION_HOURS, notification.hours.intValue());
            setValue(cnt, NOTIFICATION_MINUTES, notification.minutes.intValue());
        }

        // weekDays must hold at least seven entries; index i is stored under NOTIFICATION_DAYS_ +
        // i.
        for(int i=0; i<7; i++) {
            setValue(cnt, NOTIFICATION_DAYS_ + i, notification.weekDays[i]);
        }
    }

    public static boolean setNotificationDay(Context ctn, int dayNumber, boolean isOn) {
        // dayNumber is one-based: day 1 writes NOTIFICATION_DAYS_0 and day 7 writes
        // NOTIFICATION_DAYS_6. The result is always true.
        setValue(ctn, NOTIFICATION_DAYS_ + (dayNumber-1), isOn);
        return true;
    }

    public static WNotification getNotification(Context cnt) {
        WNotification result = new WNotification();

        result.isOn = getValue(cnt, NOTIFICATION_IS_SET, false);
        // The time fields keep WNotification's own values unless hours was stored; the minutes
        // fallback of 0 applies only when hours exists without minutes.
        if (isValue(cnt, NOTIFICATION_HOURS)) {
            result.hours = getValue(cnt, NOTIFICATION_HOURS, 9);
            result.minutes = getValue(cnt, NOTIFICATION_MINUTES, 0);
        }

        for(int i=0; i<7; i++) {
            // Each day falls back to the value WNotification already holds, so days that were
            // never set keep its default.
            result.weekDays[i] = getValue(cnt, NOTIFICATION_DAYS_ + i, result.weekDays[i]);
        }
        return result;
    }


    public static void setAim(Context cnt, float value) {
        setValue(cnt, USER_AIM, value);
    }

    public static void deleteAim(Context cnt) {
        deleteValue(cnt, USER_AIM);
    }

    // Height
    public static boolean isHeight(Context cnt) {
        return isValue(cnt, USER_HEIGHT);
    }

    public static float getHeight(Context cnt) {
        return getValue(cnt, USER_HEIGHT, DEFAULT_HEIGHT);
    }

    public static void setHeight(Context cnt, float value) {
        setValue(cnt, USER_HEIGHT, value);
    }

    public static void deleteHeight(Context cnt) {
        deleteValue(cnt, USER_HEIGHT);
    }

    // Theme support
    public static void setTheme(Context cnt, int themeId) {
        setValue(cnt, USER_THEME, themeId);
    }

    public static int getTheme(Context cnt) {
        return getValue(cnt, USER_THEME, R.style.AppTheme1);
    }

    // Metrics support
    public static int getMetric(Context cnt) {
        // Unit code 1 is returned until the user picks another.
        return getValue(cnt, USER_METRICS, 1);
    }

    public static void setMetric(Context cnt, int value) {
        setValue(cnt, USER_METRICS, value);
    }

    // Graph
    public static void deleteGraphState(Context cnt) {
        // Removes the range and all ten matrix keys, so isGraphStateSaved becomes false.
        deleteValue(cnt, GRAPH_X_RANGE);
        for(int i=0;i<10;i++) {
            deleteValue(cnt, GRAPH_STATE_MATRIX + i);
        }
    }

    public static void saveGraphState(Context cnt, GraphState graphState) {
        setValue(cnt, GRAPH_X_RANGE, graphState.xRange);
        // Matrix.getValues fills nine values; the tenth slot stays 0 and is stored and read back
        // with the rest.
        float matrixValues[] = new float[10];
        graphState.matrix.getValues(matrixValues);
        for(int i=0;i<10;i++) {
            setValue(cnt, GRAPH_STATE_MATRIX + i, matrixValues[i]);
        }
    }

    public static boolean isGraphStateSaved(Context cnt) {
        // The presence of matrix entry 1 stands for a saved state, since saveGraphState writes all
        // ten entries together.
        return isValue(cnt, GRAPH_STATE_MATRIX + "1");
    }

    public static GraphState getGraphState(Context cnt) {
        // Passing -1 skips the range correction, so the matrix comes back exactly as saved.
        return getGraphState(cnt, -1);
    }

    public static GraphState getGraphState(Context cnt, int xRange) {
        GraphState result = new GraphState();
        result.xRange = getValue(cnt, GRAPH_X_RANGE, 1);
        float matrixValues[] = new float[10];
        for(int i=0;i<10;i++) {
            matrixValues[i] = getValue(cnt, GRAPH_STATE_MATRIX + i, 0.0f);
        }

        // Correct matrix as range may be changed
        if (xRange>6) {
            // Only for a requested range above 6, the X scale at index 0 is rescaled by the new
            // range over the saved one: a scale of 2.0 saved at range 7 and requested at 14
            // becomes 2.0 * 14 / 7 = 4.0. The float multiplication runs first, so no integer
            // division happens.
            matrixValues[0] = matrixValues[0] * xRange / result.xRange;
        }

        result.matrix = new Matrix();
        // setValues reads only the first nine entries.
        result.matrix.setValues(matrixValues);
        return result;
    }

    // ADS
    public static boolean isAdsRemoved(Context cnt) {
        return getValue(cnt, ADS_IS_REMOVED, false);
    }

    public static void setAdsRemoved(Context cnt, boolean state) {
        setValue(cnt, ADS_IS_REMOVED, state);
    }

    public static boolean isAdsRemoveDoNotRemind(Context cnt) {
        return getValue(cnt, ADS_REMOVING_DO_NOT_REMIND, false);
    }

    public static void setAdsRemoveDoNotRemind(Context cnt, boolean doNotRemind) {
        setValue(cnt, ADS_REMOVING_DO_NOT_REMIND, doNotRemind);
    }

    public static boolean isRateAppDoNotRemind(Context cnt) {
        return getValue(cnt, APP_RATE_DO_NOT_REMIND, false);
    }

    public static void setRateAppDoNotRemind(Context cnt, boolean doNotRemind) {
        setValue(cnt, APP_RATE_DO_NOT_REMIND, doNotRemind);
    }

    public static boolean isAppRated(Context cnt) {
        return getValue(cnt, APP_RATED, false);
    }

    public static void setAppRated(Context cnt, boolean state) {
        setValue(cnt, APP_RATED, state);
    }

    public static int getAppPreRated(Context cnt) {
        // Returns Constants.APP_PRE_RATE_UNKNOWN until a state is stored.
        return getValue(cnt, APP_PRE_RATED, Constants.APP_PRE_RATE_UNKNOWN);
    }

    public static void setAppPreRated(Context cnt, int state) {
        setValue(cnt, APP_PRE_RATED, state);
    }

    public static long getAppRatedRemindLater(Context cnt) {
        // Remind-later times are stored as longs and read as 0 when never set; the ads-removal
        // time below works the same way.
        return getValue(cnt, APP_RATE_LATER, 0L);
    }

    public static void setAppRatedRemindLater(Context cnt, long time) {
        setValue(cnt, APP_RATE_LATER, time);
    }

    public static long getAdsRemovingRemindLater(Context cnt) {
        return getValue(cnt, ADS_REMOVING_REMIND_LATER, 0L);
    }

    public static void setAdsRemovingRemindLater(Context cnt, long time) {
        setValue(cnt, ADS_REMOVING_REMIND_LATER, time);
    }

    // Sound
    public static boolean getSoundMode(Context cnt) {
        return getValue(cnt, SOUND_STATE, true);
    }

    public static void setSoundMode(Context cnt, boolean state) {
        setValue(cnt, SOUND_STATE, state);
    }
}
