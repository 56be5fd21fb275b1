/*
 * Receives the daily alarm broadcast and posts the notification carried in its extras, but only if
 * the current day of the week is enabled in the user's notification settings. The settings are
 * re-read on every broadcast, so a change to the chosen days takes effect without rescheduling the
 * alarm.
 */
package net.zenrifen.w_grapher.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

import net.zenrifen.w_grapher.db.UserProperties;
import net.zenrifen.w_grapher.db.dto.WNotification;

public class NotificationPublisher extends BroadcastReceiver {

    private static final String TAG = "EC_NOTIFICATION_PUBL";

    public static String NOTIFICATION_ID = "w-tracker-notification-id";
    public static String NOTIFICATION = "w-tracker-notification";

    public static final String NOTIFICATION_TAG = "NOTIFICATION_TAG_W_TRACKER";

    @Override
    public void onReceive(Context context, Intent intent) {
        WNotification notification = UserProperties.getNotification(context);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so day - 1 indexes weekDays from 0.
        // For example, Monday is 2 and reads weekDays[1].
        if (notification.weekDays[day - 1]) {
            Log.i("NOTIFICATION", "show for day: "+ day);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification showNotification = intent.getParcelableExtra(NOTIFICATION);
            // Falls back to 0 if the ID extra is missing.
            int notificationId = intent.getIntExtra(NOTIFICATION_ID, 0);
            notificationManager.notify(NOTIFICATION_TAG, notificationId, showNotification);
        } else {
            Log.i("NOTIFICATION", "not show for day: "+ day);
        }
    }

}
