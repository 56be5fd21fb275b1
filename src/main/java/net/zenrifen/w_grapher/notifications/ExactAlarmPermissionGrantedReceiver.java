package net.zenrifen.w_grapher.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receiver that reschedules the reminder alarm once the exact-alarm permission arrives, since
 * alarms could not be set exactly before.
 */
public class ExactAlarmPermissionGrantedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("EC_E_ALARM_P_RECEIVER", "Exact Alarm Permission Granted - onReceive");

        NotificationHelper.scheduleNotification(context);
    }
}
