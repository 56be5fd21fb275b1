/*
 * Tests the daily reminder from start to finish with Robolectric's alarm and notification shadows.
 * The user screen's checkbox and time picker store a WNotification and arm one repeating
 * RTC_WAKEUP alarm. Firing that alarm posts a notification under NotificationPublisher's tag only
 * when today's weekday is enabled, and the DetailsActivity the notification opens clears it again.
 * The day checkboxes are indexed from Sunday at 0, matching dayIndex(), and assertNextOccurrence
 * checks that each trigger time falls within the coming day.
 */
package net.zenrifen.w_grapher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import net.zenrifen.w_grapher.db.UserProperties;
import net.zenrifen.w_grapher.db.dto.WNotification;
import net.zenrifen.w_grapher.notifications.NotificationPublisher;
import net.zenrifen.widgets.checkbox.CircleCheckBox;
import net.zenrifen.widgets.checkbox.RoundCheckBox;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/** Reminders: a time and weekdays set on the user screen arm a daily alarm that posts a notification on enabled days. */
public class ReminderTest extends AppTest {

    /**
     * Ordered Sunday to Saturday so that an index from dayIndex() picks today's checkbox.
     * DAY_NAMES below uses the same order.
     */
    private static final int[] DAY_BOXES = { R.id.notificationSunday, R.id.notificationMonday, R.id.notificationTuesday,
            R.id.notificationWednesday, R.id.notificationThursday, R.id.notificationFriday, R.id.notificationSaturday };

    private static final int[] DAY_NAMES = { R.string.sundayShort, R.string.mondayShort, R.string.tuesdayShort,
            R.string.wednesdayShort, R.string.thursdayShort, R.string.fridayShort, R.string.saturdayShort };

    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    /**
     * Runs before each test so that alarms and notifications wrap the system services of that
     * test's context.
     */
    @Before
    public void services() {
        alarms = shadowOf((AlarmManager) context.getSystemService(AlarmManager.class));
        notifications = shadowOf((NotificationManager) context.getSystemService(NotificationManager.class));
    }

    @Test
    public void reminderPostsOnEnabledDayAndIsCancelled() {
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        // The title is clicked first, presumably to open the reminder panel before its checkbox is
        // used. Ticking the checkbox then shows the time picker that pickTime answers.
        user.findViewById(R.id.notificationTitle).performClick();
        user.findViewById(R.id.notificationCheckBox).performClick();
        pickTime(7, 30);

        WNotification stored = UserProperties.getNotification(context);
        assertTrue(stored.isOn);
        assertEquals(7, (int) stored.hours);
        assertEquals(30, (int) stored.minutes);
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertNextOccurrence(7, 30, alarm.triggerAtTime);

        // Whether today starts enabled depends on the default weekdays, so it is only ticked when
        // needed; that is the only condition under which firing the alarm must post.
        CircleCheckBox today = (CircleCheckBox) user.findViewById(DAY_BOXES[dayIndex()]);
        if (!today.isChecked()) {
            today.performClick();
        }
        assertTrue(UserProperties.getNotification(context).weekDays[dayIndex()]);
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        // The notification is looked up by NotificationPublisher's tag and id 1, and its content
        // intent must lead to DetailsActivity.
        Notification posted = notifications.getNotification(NotificationPublisher.NOTIFICATION_TAG, 1);
        assertNotNull(posted);
        assertEquals(context.getString(R.string.dailyNotification), shadowOf(posted).getContentText());
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(DetailsActivity.class.getName(), opens.getComponent().getClassName());
        // The opened screen clears the reminder once it has the focus.
        Robolectric.buildActivity(DetailsActivity.class, opens).setup().windowFocusChanged(true);
        assertNull(notifications.getNotification(NotificationPublisher.NOTIFICATION_TAG, 1));

        // Unticking turns the stored reminder off and cancels the alarm, leaving none scheduled.
        user.findViewById(R.id.notificationCheckBox).performClick();
        assertFalse(UserProperties.getNotification(context).isOn);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void daysSwitchedOffGetNoReminderButOneDayStaysOn() {
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        user.findViewById(R.id.notificationCheckBox).performClick();
        pickTime(21, 5);
        int today = dayIndex();
        // Leave only today on; the last day on cannot be switched off.
        CircleCheckBox todayBox = (CircleCheckBox) user.findViewById(DAY_BOXES[today]);
        if (!todayBox.isChecked()) {
            todayBox.performClick();
        }
        for (int i = 0; i < 7; i++) {
            CircleCheckBox box = (CircleCheckBox) user.findViewById(DAY_BOXES[i]);
            if (i != today && box.isChecked()) {
                box.performClick();
            }
        }
        todayBox.performClick();
        assertTrue(todayBox.isChecked());
        boolean[] days = UserProperties.getNotification(context).weekDays;
        for (int i = 0; i < 7; i++) {
            assertEquals(i == today, days[i]);
        }
        // One toast after the last tap names the days.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" on " + context.getString(DAY_NAMES[today])));

        // Ticking the next day first lets today be unticked, since it is no longer the last day
        // on. The alarm that then fires today must post nothing.
        int other = (today + 1) % 7;
        user.findViewById(DAY_BOXES[other]).performClick();
        user.findViewById(DAY_BOXES[today]).performClick();
        assertFalse(UserProperties.getNotification(context).weekDays[today]);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        assertEquals(0, notifications.size());
    }

    @Test
    public void pickingTimesReplacesTheAlarm() {
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        // Cancelling the picker leaves the reminder off.
        user.findViewById(R.id.notificationCheckBox).performClick();
        // Cancelling the dialog rather than confirming it must untick the checkbox and arm no
        // alarm.
        ShadowDialog.getLatestDialog().cancel();
        assertFalse(((RoundCheckBox) user.findViewById(R.id.notificationCheckBox)).isChecked());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // A time still ahead today starts today, one already past starts tomorrow; each replaces the last.
        Calendar now = Calendar.getInstance();
        // These are the hour after the current one and the hour before it, wrapped with % 24. At
        // 14:20 they are 15 and 13. 15:00 is still ahead and fires today, while 13:00 has passed
        // and fires tomorrow. Both land within a day, which is what assertNextOccurrence accepts.
        int[] hours = { (now.get(Calendar.HOUR_OF_DAY) + 1) % 24, (now.get(Calendar.HOUR_OF_DAY) + 23) % 24 };
        user.findViewById(R.id.notificationCheckBox).performClick();
        pickTime(hours[0], 0);
        assertNextOccurrence(hours[0], 0, alarms.peekNextScheduledAlarm().triggerAtTime);
        // Picking again from timeButton must replace the alarm rather than add one, keeping
        // exactly one alarm scheduled and the checkbox ticked.
        user.findViewById(R.id.timeButton).performClick();
        pickTime(hours[1], 0);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertNextOccurrence(hours[1], 0, alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(hours[1], (int) UserProperties.getNotification(context).hours);
        assertTrue(((RoundCheckBox) user.findViewById(R.id.notificationCheckBox)).isChecked());
    }

    @Test
    public void exactAlarmPermissionReschedulesStoredReminder() {
        // Receiving the exact-alarm permission broadcast with no reminder stored schedules
        // nothing. Once a reminder that is on has been stored, the same broadcast re-arms it for
        // 18:45.
        Intent granted = new Intent(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED);
        context.sendBroadcast(granted);
        ShadowLooper.idleMainLooper();
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        WNotification reminder = new WNotification();
        reminder.isOn = true;
        reminder.hours = 18;
        reminder.minutes = 45;
        UserProperties.setNotification(context, reminder);
        context.sendBroadcast(granted);
        ShadowLooper.idleMainLooper();
        assertNextOccurrence(18, 45, alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    /**
     * Answers the most recent dialog, which must be a TimePickerDialog. After the positive button,
     * the looper is idled so that the storing and scheduling posted from the click have run.
     */
    private void pickTime(int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Calendar numbers Sunday as 1 through Saturday as 7, so subtracting 1 gives a 0 to 6 index
     * into DAY_BOXES and DAY_NAMES.
     */
    private static int dayIndex() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * The trigger must be strictly in the future and no more than INTERVAL_DAY ahead, at the exact
     * hour and minute with seconds zeroed.
     */
    private static void assertNextOccurrence(int hour, int minute, long at) {
        long now = System.currentTimeMillis();
        assertTrue(at > now && at <= now + AlarmManager.INTERVAL_DAY);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(at);
        assertEquals(hour, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, c.get(Calendar.MINUTE));
        assertEquals(0, c.get(Calendar.SECOND));
    }
}
