/*
 * Reminder settings control. A time button opens a time picker, and seven multi-select weekday
 * boxes toggle reminder days, all stored through UserSettings. Choosing a time saves the hour and
 * minute, enables reminders, cancels any existing alarms, schedules new ones through
 * AlarmScheduler and tells the listener. A day toggle is saved at once, and a summary message
 * follows 800 ms after the last toggle through a Handler. applySettings fills the button and boxes
 * from given settings, and showSummary builds the localized message naming the time and days.
 */
package net.zenrifen.w_grapher.widgets;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import alarms.AlarmScheduler;

import data.UserSettings;

import helpers.PickerHelper;

import model.NotificationSettings;

import net.zenrifen.w_grapher.BaseActivity;
import net.zenrifen.w_grapher.R;
import net.zenrifen.widgets.buttons.RoundButton;
import net.zenrifen.widgets.checkbox.CheckBoxGroup;
import net.zenrifen.widgets.checkbox.CircleCheckBox;
import net.zenrifen.widgets.checkbox.OnCheckedChangeListener;

import util.TimeFormatter;

import java.util.Calendar;

public class NotificationChooser extends FrameLayout implements View.OnClickListener {

    private RoundButton timeButton;
    private CircleCheckBox mondayBox, thursdayBox, wednesdayBox, tuesdayBox,
            fridayBox, saturdayBox, sundayBox;

    /**
     * When true, picking any time turns reminders on, and applySettings fills the controls even
     * for disabled settings.
     */
    private boolean activateOnTimeChoose = false;

    private SettingsListener presenter;
    private Handler handler;
    private Runnable refreshRunnable;

    public NotificationChooser(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public interface SettingsListener {
        void onSettingsChanged();
    }

    /**
     * Removing the pending run before posting debounces the summary: several quick toggles produce
     * one message 800 ms after the last.
     */
    private void scheduleRefresh() {
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 800);
    }

    /**
     * Works from the stored settings, not a caller's copy, and does nothing when they are already
     * disabled. Alarms are cancelled before the disabled state is saved.
     */
    private void clearNotifications(boolean publishCleared) {
        NotificationSettings settings = UserSettings.getNotificationSettings(getContext());
        if (settings.enabled) {
            AlarmScheduler.cancelAlarms(getContext());
            settings.enabled = false;
            UserSettings.saveNotificationSettings(getContext(), settings);
            notifyPresenter();
        }
    }

    private void initViews() {
        inflate(getContext(), R.layout.notification_widget, this);

        timeButton = (RoundButton) findViewById(R.id.timeButton);

        mondayBox = (CircleCheckBox) findViewById(R.id.notificationMonday);
        tuesdayBox = (CircleCheckBox) findViewById(R.id.notificationTuesday);
        wednesdayBox = (CircleCheckBox) findViewById(R.id.notificationWednesday);

        thursdayBox = (CircleCheckBox) findViewById(R.id.notificationThursday);
        fridayBox = (CircleCheckBox) findViewById(R.id.notificationFriday);
        saturdayBox = (CircleCheckBox) findViewById(R.id.notificationSaturday);
        sundayBox = (CircleCheckBox) findViewById(R.id.notificationSunday);

        CheckBoxGroup<CircleCheckBox> checkBoxGroup = new CheckBoxGroup<>();
        checkBoxGroup.setActive(true);
        checkBoxGroup.setMultiSelect(true);

        // Tags carry the Calendar day constant (Sunday 1 to Saturday 7) that the listener passes
        // to setNotificationDay.
        mondayBox.setTag(Calendar.MONDAY);
        tuesdayBox.setTag(Calendar.TUESDAY);
        wednesdayBox.setTag(Calendar.WEDNESDAY);

        thursdayBox.setTag(Calendar.THURSDAY);
        fridayBox.setTag(Calendar.FRIDAY);
        saturdayBox.setTag(Calendar.SATURDAY);
        sundayBox.setTag(Calendar.SUNDAY);

        checkBoxGroup.addCheckBox(mondayBox);
        checkBoxGroup.addCheckBox(tuesdayBox);
        checkBoxGroup.addCheckBox(wednesdayBox);

        checkBoxGroup.addCheckBox(thursdayBox);
        checkBoxGroup.addCheckBox(fridayBox);
        checkBoxGroup.addCheckBox(saturdayBox);
        checkBoxGroup.addCheckBox(sundayBox);

        checkBoxGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View button, boolean newState) {
                int dayOfWeek = (Integer) button.getTag();
                UserSettings.setNotificationDay(getContext(), dayOfWeek, newState);
                scheduleRefresh();
            }
        });

        initHandler();

        timeButton.setOnClickListener(this);
    }

    private void saveTime(int hours, int minutes) {
        // The permission request goes through the shared BaseActivity instance; the saving below
        // runs whatever its outcome.
        if (ContextCompat.checkSelfPermission(BaseActivity.instance, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            BaseActivity.instance.requestPermission(Manifest.permission.POST_NOTIFICATIONS,
                    BaseActivity.instance.getString(R.string.permission_notification_rationaly),
                    1099);
        }

        NotificationSettings settings = UserSettings.getNotificationSettings(getContext());
        // With activateOnTimeChoose, picking any time, the stored one too, enables notifications.
        if (activateOnTimeChoose) {
            settings.enabled = true;
        }
        // Skips the work when reminders are already on at the same time, unless
        // activateOnTimeChoose forces it.
        if (activateOnTimeChoose || !settings.enabled || settings.hour != hours || settings.minute != minutes) {
            // clearNotifications rereads storage, so it cancels alarms and notifies only if the
            // stored settings are enabled. The local copy is then saved as enabled with the new
            // time, and alarms are scheduled only after that save.
            if (settings.enabled) {
                clearNotifications(false);
            }
            settings.enabled = true;
            settings.hour = hours;
            settings.minute = minutes;

            UserSettings.saveNotificationSettings(getContext(), settings);
            AlarmScheduler.scheduleAlarms(getContext());

            notifyPresenter();
        }
    }

    private void initHandler() {
        // The no-argument Handler posts to the looper of the thread building the view, so
        // refreshSummary runs on that thread.
        handler = new Handler();
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                refreshSummary();
            }
        };
    }

    private void notifyPresenter() {
        if (presenter != null) {
            presenter.onSettingsChanged();
        }
    }

    private void refreshSummary() {
        NotificationSettings settings = UserSettings.getNotificationSettings(getContext());
        showSummary(settings);
    }

    private void showTimePicker() {
        NotificationSettings settings = UserSettings.getNotificationSettings(getContext());
        // The dialog opens at the stored time, or 9:00 when no hour is stored, in 12- or 24-hour
        // style per the system setting; the chosen time goes to saveTime.
        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hours, int minutes) {
                saveTime(hours, minutes);
            }
        }, (settings.hour == null) ? 9 : settings.hour,
                (settings.hour == null) ? 0 : settings.minute, DateFormat.is24HourFormat(getContext()));
        timePickerDialog.show();
    }

    /**
     * Cancels and saves only when reminders are enabled; otherwise nothing happens.
     */
    public void disableNotifications() {
        clearNotifications(true);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(timeButton)) {
            showTimePicker();
        }
    }

    public void openTimePicker() {
        showTimePicker();
    }

    public void setActivateOnTimeChoose(boolean activateOnTimeChoose) {
        this.activateOnTimeChoose = activateOnTimeChoose;
    }

    public void setPresenter(SettingsListener presenter) {
        this.presenter = presenter;
    }

    /**
     * Fills the controls without showing a summary message.
     */
    public void setValue(NotificationSettings settings) {
        applySettings(settings, false);
    }

    /**
     * With reminders off and activateOnTimeChoose false, the controls are left as they are.
     */
    public void applySettings(NotificationSettings settings, boolean showSummary) {
        if (settings.enabled || activateOnTimeChoose) {

            if (settings.hour != null) {
                String formattedTime = TimeFormatter.formatTime(getContext(), settings.hour, settings.minute);
                timeButton.setText(formattedTime);

                if (showSummary) {
                    showSummary(settings);
                }
            } else {
                timeButton.setText("--:--");
            }

            // days is indexed by Calendar constant minus 1, so days[0] is Sunday and days[1]
            // Monday.
            mondayBox.setCheckedState(settings.days[Calendar.MONDAY-1], false);
            tuesdayBox.setCheckedState(settings.days[Calendar.TUESDAY-1], false);
            wednesdayBox.setCheckedState(settings.days[Calendar.WEDNESDAY-1], false);

            thursdayBox.setCheckedState(settings.days[Calendar.THURSDAY-1], false);
            fridayBox.setCheckedState(settings.days[Calendar.FRIDAY-1], false);
            saturdayBox.setCheckedState(settings.days[Calendar.SATURDAY-1], false);
            sundayBox.setCheckedState(settings.days[Calendar.SUNDAY-1], false);
        } else {
            if (showSummary) {
                showSummary(settings);
            }
        }
    }

    public void showSummary(NotificationSettings settings) {
        // Shows nothing unless reminders are on and both hour and minute are set.
        if (settings.enabled && settings.hour != null && settings.minute != null) {
            String formattedTime = TimeFormatter.formatTime(getContext(), settings.hour, settings.minute);
            String summary;
            if (settings.enabled) {
                StringBuilder sb = new StringBuilder();
                // Days are listed in array order, so Sunday comes first. With days[0] and days[2]
                // set, the list holds the short names for Sunday and Tuesday, joined by a comma.
                for (int i = 0; i < 7; i++) {
                    if (settings.days[i]) {
                        if (sb.length() > 0)
                            sb.append(", ");
                        switch (i+1) {
                            case Calendar.MONDAY:
                                sb.append(getResources().getString(R.string.mondayShort));
                                break;
                            case Calendar.TUESDAY:
                                sb.append(getResources().getString(R.string.tuesdayShort));
                                break;
                            case Calendar.WEDNESDAY:
                                sb.append(getResources().getString(R.string.wednesdayShort));
                                break;
                            case Calendar.THURSDAY:
                                sb.append(getResources().getString(R.string.thursdayShort));
                                break;
                            case Calendar.FRIDAY:
                                sb.append(getResources().getString(R.string.fridayShort));
                                break;
                            case Calendar.SATURDAY:
                                sb.append(getResources().getString(R.string.saturdayShort));
                                break;
                            case Calendar.SUNDAY:
                                sb.append(getResources().getString(R.string.sundayShort));
                                break;
                        }
                    }
                }
                // The string resource receives the formatted time and the day list as its two
                // format arguments.
                summary = getContext().getString(R.string.notificationWasSetupAt, formattedTime, sb.toString());
            } else {
                summary = getContext().getString(R.string.notificationWasDisabled);
            }
            PickerHelper.showMessage(summary);
        }
    }
}
