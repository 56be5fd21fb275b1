package net.zenrifen.widgets;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DateUtils {
    public static boolean isToday(Date date) {
        // Both sides use the default time zone, and each call reads the clock again.
        return getDateHash(date).equals(getDateHash(new Date()));
    }

    /**
     * Time from date1 to date2 in timeUnit, truncated; positive when date2 is later.
     */
    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        // Truncates toward zero: 47 hours gives 1 day, and -47 hours gives -1 day.
        return timeUnit.convert(date2.getTime() - date1.getTime(), TimeUnit.MILLISECONDS);
    }

    /**
     * True when at least one whole calendar day lies between the days of date1 and the later
     * date2, whatever the times of day.
     */
    public static boolean isMoreThanOneDay(Date date1, Date date2) {
        // Compares the day after date1 with the day of date2. Monday 23:00 and Wednesday 00:01
        // give true; Monday 00:01 and Tuesday 23:59 give false.
        return getDateHash(addOneDay(date1)).compareTo(getDateHash(date2)) < 0;
    }

    public static Date addOneDay(Date date) {
        return addDay(date, 1);
    }

    public static Date addDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add rolls over into the next month or year when needed.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * The calendar day as yyyyMMdd, so equal for any two times of one day and ordered by day.
     */
    public static String getDateHash(Date date) {
        // Locale.US keeps the digits ASCII, so comparing the strings orders them by day. The
        // default time zone decides which day a moment belongs to.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(date);
    }

    /**
     * Formats the time in the user's 12 or 24 hour setting; gives an empty string while no hours
     * are set.
     */
    public static String getTime(Context context, Integer hours, Integer minutes) {
        if (hours == null) {
            return "";
        }
        // Only the hour and minute are set; the date and seconds stay those of now.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        return DateFormat.getTimeFormat(context).format(calendar.getTime());
    }
}
