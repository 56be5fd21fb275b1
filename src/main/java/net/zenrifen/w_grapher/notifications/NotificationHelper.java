/*
 * Schedules a once-a-day wake-up alarm at the user's saved hour and minute, and cancels it. The
 * alarm fires a broadcast to NotificationPublisher that carries a notification built ahead of
 * time. Scheduling and cancelling both get their PendingIntent from getPendingIntent. That method
 * builds the notification on its first call and keeps the result in a static field, so every later
 * call reuses the same object.
 */
package net.zenrifen.w_grapher.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.NotificationCompat;

import java.util.Calendar;

import net.zenrifen.w_grapher.DetailsActivity;
import net.zenrifen.w_grapher.R;
import net.zenrifen.w_grapher.db.UserProperties;
import net.zenrifen.w_grapher.db.dto.WNotification;

public class NotificationHelper {
    public static final int PENDING_INTENT_ID = 1;
    /**
     * Built by the first getPendingIntent call, using the Context passed then, and reused for the
     * rest of the process.
     */
    private static PendingIntent pendingIntent;

    public static void disableNotification(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getPendingIntent(context));
    }

    /**
     * When notifications are off this does nothing, so an alarm set earlier stays in place unless
     * disableNotification is called.
     */
    public static void scheduleNotification(Context context) {
        WNotification notification = UserProperties.getNotification(context);

        if (notification.isOn) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The calendar starts at the current moment and only the hour, minute and second are
            // replaced. For example, at 20:15 with a setting of 08:30 it gives today at 08:30.
            // That is not after now, so the check below moves it to tomorrow at 08:30.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, notification.hours);
            calendar.set(Calendar.MINUTE, notification.minutes);
            calendar.set(Calendar.SECOND, 0);
            long firstMillis = calendar.getTimeInMillis();
            long now = System.currentTimeMillis();
            // today's time already passed, start tomorrow
            if (firstMillis <= now) firstMillis += AlarmManager.INTERVAL_DAY;

            // RTC_WAKEUP uses wall-clock time and wakes the device, and INTERVAL_DAY repeats the
            // alarm every 24 hours. The alarm fires every day; the day-of-week filter is applied
            // when the broadcast arrives.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstMillis, AlarmManager.INTERVAL_DAY, getPendingIntent(context));
        }
    }

    public static PendingIntent getPendingIntent(Context context) {
        if (pendingIntent == null) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(context.getResources().getString(R.string.app_name));
            builder.setContentText(context.getResources().getString(R.string.dailyNotification));
            // Lollipop and later get a separate small-icon drawable plus an accent color; older
            // versions use the mipmap icon instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.notification_icon);
                builder.setColor(Color.argb(0xFF, 0xF2, 0xCA, 0x16));
            } else {
                builder.setSmallIcon(R.mipmap.icon3);
            }
            builder.setAutoCancel(true);
            Intent goToActivityIntent = new Intent(context, DetailsActivity.class);

            // Tapping the notification opens DetailsActivity, and auto-cancel above removes the
            // notification at that point.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, goToActivityIntent, 0));
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(notificationSound);

            Notification notification = builder.build();
            Intent notificationIntent = new Intent(context, NotificationPublisher.class);
            // The ID sent is PENDING_INTENT_ID (1). The publisher posts with this ID under one
            // fixed tag, so each day's notification replaces the previous one rather than stacking
            // up.
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, PENDING_INTENT_ID);
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);

            // FLAG_UPDATE_CURRENT means that if a matching broadcast PendingIntent already exists,
            // its extras are replaced with this notification.
            pendingIntent = PendingIntent.getBroadcast(context, PENDING_INTENT_ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        }
        return pendingIntent;
    }
}
