/*
 * Profile and preferences screen where the user picks a unit system, a weight goal, a height, a
 * colour theme and a weekly reminder, each read from and written to UserProperties. onResume loads
 * the stored values and pushes them into number pickers through updateMetric, updateAim and
 * updateHeight. Picker edits only raise the aimChanged and heighChanged flags and reveal the done
 * button; saveAll later turns the pickers back into pounds and centimetres and stores them. The
 * unit system, reminder days and reminder time are stored as soon as they change, and the reminder
 * is rescheduled through NotificationHelper. The panels behave as an accordion in which opening
 * one collapses the others, and every click goes through onClick, which ignores input while
 * isBlocked is set.
 */
package net.zenrifen.w_grapher;

import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.zenrifen.w_grapher.db.UserProperties;
import net.zenrifen.w_grapher.db.dto.WNotification;
import net.zenrifen.w_grapher.notifications.NotificationHelper;
import net.zenrifen.w_grapher.widgets.ThemeView;
import net.zenrifen.widgets.DateUtils;
import net.zenrifen.widgets.Metrics;
import net.zenrifen.widgets.Utils;
import net.zenrifen.widgets.buttons.CircleButton;
import net.zenrifen.widgets.buttons.RoundButton;
import net.zenrifen.widgets.checkbox.CheckableManager;
import net.zenrifen.widgets.checkbox.CircleCheckBox;
import net.zenrifen.widgets.checkbox.OnCheckedChangeListener;
import net.zenrifen.widgets.checkbox.RoundCheckBox;
import net.zenrifen.widgets.panels.Expandable;
import net.zenrifen.widgets.panels.LinearExpandablePanel;
import net.simonvt.numberpicker.NumberPicker;

/**
 * One onClick handles every button, title and theme tile by comparing the clicked view with the
 * fields. currentTheme, read by initThemeSelector and switchTheme, is inherited rather than
 * declared here.
 */
public class UserActivity extends AdsBaseActivity implements View.OnClickListener {

    /**
     * Boolean intent extra: when true, init opens the height panel once layout has run.
     */
    public static final String ACTIVATE_HEIGHT = "ACTIVATE_HEIGHT";
    /**
     * Boolean intent extra set by switchTheme on relaunch; init then reopens the theme panel
     * without animation. If both extras are true, only the height panel is opened.
     */
    public static final String ACTIVATE_THEME = "ACTIVATE_THEME";
    private static final String LOG_TAG = "W_TRACKER_INAPP_UA";
    /**
     * While true, onClick drops every click. leaveActivity sets it so nothing else can start
     * during the delay before its callback, and onResume clears it when the screen comes back.
     */
    private boolean isBlocked;
    private RoundButton mailUsButton;
    private RoundButton rateAppButton;
    private RoundButton disableAdsButton;
    private RoundButton settingsButton;
    private CircleButton doneButton;
    private CircleButton cancelButton;
    private RoundButton metricTitle;
    private RoundButton aimTitle;
    private RoundButton heightTitle;
    private RoundButton notificationTitle;
    private RoundButton themeTitle;
    private LinearExpandablePanel metricContainer;
    private LinearExpandablePanel aimContainer;
    private LinearExpandablePanel heightContainer;
    private LinearExpandablePanel notificationContainer;
    private LinearExpandablePanel notificationSubContainer;
    private LinearExpandablePanel themeContainer;
    private NumberPicker aimPicker1;
    private NumberPicker aimPicker2;
    private NumberPicker heightPicker1;
    private NumberPicker heightPicker0;
    private TextView weightSeparator;
    private TextView weightMetric;
    private TextView heightMetricInches;
    private TextView heightMetricFeet;
    private CircleCheckBox notificationMonday;
    private CircleCheckBox notificationTuesday;
    private CircleCheckBox notificationWednesday;
    private CircleCheckBox notificationThursday;
    private CircleCheckBox notificationFriday;
    private CircleCheckBox notificationSaturday;
    private CircleCheckBox notificationSunday;
    private RoundButton timeButton;
    private RoundCheckBox notificationCheckBox;
    /**
     * Panels that take part in the accordion in toggle, filled in init in the order metric, aim,
     * height, theme, notification. notificationSubContainer is deliberately left out and is
     * collapsed by hand wherever its parent closes.
     */
    private List<Expandable> panels = new ArrayList<Expandable>();
    private RoundCheckBox metricCheckBox;
    private RoundCheckBox imperialCheckBox;
    private RoundCheckBox imperialStCheckBox;
    /**
     * Pending-edit flag for the height pickers. It is set by the picker listener and cleared by
     * saveAll or by leaveActivity without saves; while it or aimChanged is true the done button is
     * shown.
     */
    private boolean heighChanged;
    /**
     * Pending-edit flag for the aim pickers, with the same lifecycle as heighChanged.
     */
    private boolean aimChanged;
    /**
     * Unit system: 1 metric, 2 imperial pounds, 3 imperial stones. It stays null until the first
     * updateMetric call. Methods that compare it with an int unbox it, so onResume must run
     * updateMetric before the title and picker updates.
     */
    private Integer currentMetric;
    /**
     * Stored goal weight in pounds; updateAim converts it for display in the current unit system.
     */
    private double aim;
    /**
     * Stored height, which the metric pickers show directly as centimetres.
     */
    private double height;
    private HorizontalScrollView horizontalScrollView;
    private ThemeView theme_1;
    private ThemeView theme_2;
    private ThemeView theme_3;
    private ThemeView theme_4;
    private ThemeView theme_5;
    private Intent intent;
    private ScrollView scrollView;
    private Runnable notificationTimerRunnable;
    private Handler notificationTimerHandler;
    private PendingIntent pendingIntent;
    private Drawable soundOn;
    private Drawable soundOff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        portraitOnly();
        //---------------------------- INIT ------------------------------------------------------
        heighChanged = false;
        aimChanged = false;
        setContentView(R.layout.activity_user);
        init();
    }

    private void init() {
        // Text colour applied to all four pickers below.
        int color = getResources().getColor(R.color.white_text_color);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        metricTitle = (RoundButton) findViewById(R.id.metricTitle);
        aimTitle = (RoundButton) findViewById(R.id.aimTitle);
        heightTitle = (RoundButton) findViewById(R.id.heightTitle);
        themeTitle = (RoundButton) findViewById(R.id.themeTitle);
        notificationTitle = (RoundButton) findViewById(R.id.notificationTitle);
        settingsButton = (RoundButton) findViewById(R.id.settingsButton);
        timeButton = (RoundButton) findViewById(R.id.timeButton);
        disableAdsButton = (RoundButton) findViewById(R.id.disableAdsButton);
        rateAppButton = (RoundButton) findViewById(R.id.rateAppButton);
        mailUsButton = (RoundButton) findViewById(R.id.mailUsButton);
        metricContainer = (LinearExpandablePanel) findViewById(R.id.metricContainer);
        aimContainer = (LinearExpandablePanel) findViewById(R.id.aimContainer);
        heightContainer = (LinearExpandablePanel) findViewById(R.id.heightContainer);
        themeContainer = (LinearExpandablePanel) findViewById(R.id.themeContainer);
        notificationContainer = (LinearExpandablePanel) findViewById(R.id.notificationContainer);
        notificationSubContainer = (LinearExpandablePanel) findViewById(R.id.notificationSubContainer);
        notificationCheckBox = (RoundCheckBox) findViewById(R.id.notificationCheckBox);
        notificationMonday = (CircleCheckBox) findViewById(R.id.notificationMonday);
        notificationTuesday = (CircleCheckBox) findViewById(R.id.notificationTuesday);
        notificationWednesday = (CircleCheckBox) findViewById(R.id.notificationWednesday);
        notificationThursday = (CircleCheckBox) findViewById(R.id.notificationThursday);
        notificationFriday = (CircleCheckBox) findViewById(R.id.notificationFriday);
        notificationSaturday = (CircleCheckBox) findViewById(R.id.notificationSaturday);
        notificationSunday = (CircleCheckBox) findViewById(R.id.notificationSunday);
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
        theme_1 = (ThemeView) findViewById(R.id.theme_1);
        theme_2 = (ThemeView) findViewById(R.id.theme_2);
        theme_3 = (ThemeView) findViewById(R.id.theme_3);
        theme_4 = (ThemeView) findViewById(R.id.theme_4);
        theme_5 = (ThemeView) findViewById(R.id.theme_5);

        panels.add(metricContainer);
        panels.add(aimContainer);
        panels.add(heightContainer);
        panels.add(themeContainer);
        panels.add(notificationContainer);

        // The ranges set here are metric defaults; updateMetric replaces them whenever the unit
        // system is applied.
        aimPicker1 = (NumberPicker) findViewById(R.id.aimPicker1);
        aimPicker1.setFocusable(false);
        // In metric mode the first aim picker holds whole kilograms and the second holds tenths.
        // For example, 72 and 5 are read back by getAimValue as 72.5 kg.
        aimPicker1.setMinValue(1);
        aimPicker1.setMaxValue(250);
        aimPicker1.setTextColor(color);
        aimPicker2 = (NumberPicker) findViewById(R.id.aimPicker2);
        aimPicker2.setFocusable(false);
        aimPicker2.setMinValue(0);
        aimPicker2.setMaxValue(9);
        aimPicker2.setTextColor(color);
        heightMetricFeet = (TextView) findViewById(R.id.heightMetricFeet);
        heightMetricInches = (TextView) findViewById(R.id.heightMetricInches);
        weightMetric = (TextView) findViewById(R.id.weightMetric);
        weightSeparator = (TextView) findViewById(R.id.weightSeparator);
        // Feet picker for the imperial systems; updateMetric hides it in metric mode.
        heightPicker0 = (NumberPicker) findViewById(R.id.heightPicker0);
        heightPicker0.setFocusable(false);
        heightPicker0.setMinValue(0);
        heightPicker0.setMaxValue(10);
        heightPicker0.setTextColor(color);
        // Holds centimetres in metric mode and inches (0 to 11) in the imperial modes.
        heightPicker1 = (NumberPicker) findViewById(R.id.heightPicker1);
        heightPicker1.setFocusable(false);
        heightPicker1.setMinValue(50);
        heightPicker1.setMaxValue(350);
        heightPicker1.setTextColor(color);
        doneButton = (CircleButton) findViewById(R.id.aimDoneButton);
        cancelButton = (CircleButton) findViewById(R.id.cancelButton);
        metricCheckBox = (RoundCheckBox) findViewById(R.id.metricCheckBox);
        imperialCheckBox = (RoundCheckBox) findViewById(R.id.imperialCheckBox);
        imperialStCheckBox = (RoundCheckBox) findViewById(R.id.imperialStCheckBox);

        // Listeners are attached only after every view field above has been looked up, since
        // initHandlers dereferences them.
        initHandlers();
        // Deferred through the view's message queue so the selection and scroll happen on a
        // laid-out strip rather than during onCreate.
        horizontalScrollView.post(new Runnable() {
            @Override
            public void run() {
                initThemeSelector();
            }
        });
        //--------------------------------- Change expand panel ---------------------------------
        intent = getIntent();
        // The panel toggle is posted to the panel itself so that it runs after the layout pass,
        // when the panel can be expanded.
        if (intent.getBooleanExtra(ACTIVATE_HEIGHT, false)) {
            heightContainer.post(new Runnable() {
                @Override
                public void run() {
                    toggleHeight();
                }
            });
        } else if (intent.getBooleanExtra(ACTIVATE_THEME, false)) {
            themeContainer.post(new Runnable() {
                @Override
                public void run() {
                    toggleTheme(false);
                }
            });
        }
        //--------------------------------- End change expand panel -----------------------------
        initNotificationTimer();

    }

    /**
     * Marks the tile of the active theme and scrolls the strip so that tile is in view. The first
     * theme jumps to the start without animation; the others slide to fixed dp offsets that grow
     * by 180 dp from theme 2 onward. An unrecognised theme id selects nothing.
     */
    private void initThemeSelector() {
        switch (currentTheme) {
            case R.style.AppTheme1:
                theme_1.setSelected(true);
                horizontalScrollView.scrollTo(0, 0);
                break;
            case R.style.AppTheme2:
                theme_2.setSelected(true);
                horizontalScrollView.smoothScrollTo(Utils.dpToPx(110), 0);
                break;
            case R.style.AppTheme3:
                theme_3.setSelected(true);
                horizontalScrollView.smoothScrollTo(Utils.dpToPx(290), 0);
                break;
            case R.style.AppTheme4:
                theme_4.setSelected(true);
                horizontalScrollView.smoothScrollTo(Utils.dpToPx(470), 0);
                break;
            case R.style.AppTheme5:
                theme_5.setSelected(true);
                horizontalScrollView.smoothScrollTo(Utils.dpToPx(650), 0);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        isBlocked = false;
        // No animation here, so the done button simply appears or disappears to match the pending
        // flags.
        updateDoneButton(false);
        // This must come first: the title and picker updates below read currentMetric.
        updateMetric(UserProperties.getMetric(this));
        aim = UserProperties.getAim(this);
        // Without a stored aim the title shows the plain label, but the pickers are still set from
        // getAim.
        if (UserProperties.isAim(this)) {
            updateAimTitle(aim);
        } else {
            updateAimTitle(null);
        }
        updateAim(aim);

        height = UserProperties.getHeight(this);
        if (UserProperties.isHeight(this)) {
            updateHeightTitle(height);
        } else {
            updateHeightTitle(null);
        }
        // The height is truncated to whole units before it is shown; for example, 180.34 becomes
        // 180.
        updateHeight((int) height);

        updateNotificationViews();
        // The rate button is hidden once the app is recorded as rated.
        rateAppButton.setVisibility(UserProperties.isAppRated(this) ? View.GONE : View.VISIBLE);

    }

    @Override
    protected void onAdsStatusUpdate(boolean isAdsRemoved) {
        if (isAdsRemoved) {
            disableAdsButton.setVisibility(View.GONE);
        }
    }

    private void updateNotificationViews(){
        updateNotificationViews(false);
    }

    /**
     * Copies the stored reminder into the switch, the title, the time button and the seven day
     * boxes. The time row is expanded or collapsed only while the notification panel itself is
     * open, so a closed panel is left untouched. A toast is shown when showToast is set, but in
     * the on state only if a time is stored.
     */
    private void updateNotificationViews(boolean showToast) {
        WNotification notification = UserProperties.getNotification(this);
        notificationCheckBox.setChecked(notification.isOn, false);
        if (notification.isOn) {
            if (!notificationContainer.isCollapsed()) {
                // show time
                if (notificationSubContainer.isCollapsed()) {
                    notificationSubContainer.expand();
                }
            }
            if (notification.hours != null) {
                String time = DateUtils.getTime(this, notification.hours, notification.minutes);
                timeButton.setText(time);
                notificationTitle.setText(getResources().getString(R.string.notificationTitle) + ": " + time);
                if (showToast) {
                    showNotificationToast(notification);
                }
            } else {
                // The reminder is on but has no time yet, so a placeholder is shown and no toast
                // is raised.
                timeButton.setText("--:--");
                notificationTitle.setText(getResources().getString(R.string.notificationTitle));
            }
            // weekDays is indexed from Sunday at 0 to Saturday at 6, one below the Calendar
            // constants stored in the box tags. For example, Calendar.MONDAY is 2, which maps to
            // weekDays[1].
            notificationMonday.setChecked(notification.weekDays[1], false);
            notificationTuesday.setChecked(notification.weekDays[2], false);
            notificationWednesday.setChecked(notification.weekDays[3], false);
            notificationThursday.setChecked(notification.weekDays[4], false);
            notificationFriday.setChecked(notification.weekDays[5], false);
            notificationSaturday.setChecked(notification.weekDays[6], false);
            notificationSunday.setChecked(notification.weekDays[0], false);
        } else {
            notificationTitle.setText(getResources().getString(R.string.notificationTitle));
            if (!notificationContainer.isCollapsed()) {
                // hide time
                if (!notificationSubContainer.isCollapsed()) {
                    notificationSubContainer.collapse();
                }

            }
            if (showToast){
                showNotificationToast(notification);
            }

        }
    }

    /**
     * A single runnable instance is kept so that removeCallbacks in deferredShowNotificationToast
     * can cancel an earlier pending post.
     */
    private void initNotificationTimer() {
        notificationTimerHandler = new Handler();
        notificationTimerRunnable = new Runnable() {
            @Override
            public void run() {
                showNotificationToast();
            }
        };
    }

    /**
     * Debounces day toggles. Each change cancels the pending toast and restarts an 800 ms wait, so
     * ticking three days in quick succession gives one toast. The no-argument overload re-reads
     * storage when it fires, so that toast shows the final set of days.
     */
    private void deferredShowNotificationToast() {
        notificationTimerHandler.removeCallbacks(notificationTimerRunnable);
        notificationTimerHandler.postDelayed(notificationTimerRunnable, 800);
    }

    private void showNotificationToast() {
        showNotificationToast(UserProperties.getNotification(this));
    }

    /**
     * Builds a comma-separated list of short day names, starting from Sunday, and puts it with the
     * formatted time into the setup toast. For example, weekDays[1] and weekDays[3] give the
     * Monday and Wednesday labels joined by ", ". When the reminder is off, only the disabled
     * message is shown.
     */
    private void showNotificationToast(WNotification notification) {
        String time = DateUtils.getTime(this, notification.hours, notification.minutes);
        if (notification.isOn) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < 7; i++) {
                if (notification.weekDays[i]) {
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(", ");
                    }
                    // Adding 1 converts the Sunday-based array index into Calendar numbering,
                    // where 1 is Sunday and 7 is Saturday.
                    switch (i + 1) {
                        case 1:
                            stringBuilder.append(getResources().getString(R.string.sundayShort));
//                            sunday
                            break;
                        case 2:
//                            monday
                            stringBuilder.append(getResources().getString(R.string.mondayShort));
                            break;
                        case 3:
//                            tuesday
                            stringBuilder.append(getResources().getString(R.string.tuesdayShort));
                            break;
                        case 4:
//                            wednesday
                            stringBuilder.append(getResources().getString(R.string.wednesdayShort));
                            break;
                        case 5:
//                            thursday
                            stringBuilder.append(getResources().getString(R.string.thursdayShort));
                            break;
                        case 6:
//                            friday
                            stringBuilder.append(getResources().getString(R.string.fridayShort));
                            break;
                        case 7:
//                            saturday
                            stringBuilder.append(getResources().getString(R.string.saturdayShort));
                            break;
                    }
                }
            }
            Utils.showLongToasts(getString(R.string.notificationWasSetup, time, stringBuilder.toString()), this);
        } else {
            Utils.showLongToasts(getString(R.string.notificationWasDisabled), this);
        }
    }

    /**
     * newAim is in pounds. Null gives the plain label; otherwise the value is formatted as
     * kilograms, as pounds, or as a stones string, depending on currentMetric.
     */
    private void updateAimTitle(Double newAim) {
        if (newAim == null) {
            aimTitle.setText(getResources().getString(R.string.myAimLabel));
        } else {
            String title;
            if (currentMetric == 1) {
                title = getResources().getString(R.string.myAimLabel2, Metrics.lbsToKg(newAim));
            } else if (currentMetric == 2) {
                title = getResources().getString(R.string.myAimLabel2lbs, newAim);
            } else {
                title = getResources().getString(R.string.myAimLabel2stn, Metrics.getStonesString(Metrics.lbsToStones(newAim)));
            }
            aimTitle.setText(title);
        }
    }

    /**
     * Uses the live picker value (in centimetres) rather than the stored height, so the title
     * follows the pickers while they are being edited.
     */
    private void updateHeightTitle() {
        updateHeightTitle(getHeightValue());
    }

    /**
     * height is in centimetres. Metric mode shows whole centimetres, and the imperial modes show
     * the feet and inches computed by Metrics.getFeetAndInches from the truncated value.
     */
    private void updateHeightTitle(Double height) {
        if (height == null) {
            heightTitle.setText(getResources().getString(R.string.myHeightLabel));
        } else if (currentMetric == 1) {
            heightTitle.setText(String.format(getResources().getString(R.string.myHeightLabel2), height.intValue()));
        } else {
            int[] feetAndInches = Metrics.getFeetAndInches(height.intValue());
            heightTitle.setText(String.format(getResources().getString(R.string.myHeightLabel2Inch), feetAndInches[0], feetAndInches[1]));
        }
    }

    private void initHandlers() {
        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        timeButton.setOnClickListener(this);
        disableAdsButton.setOnClickListener(this);
        rateAppButton.setOnClickListener(this);
        mailUsButton.setOnClickListener(this);
        // Ticking the switch does not turn the reminder on by itself. The box is unchecked again
        // at once and the time dialog opens; it becomes checked only when a time is picked and
        // updateNotificationViews reads the stored on state. Cancelling the dialog therefore
        // leaves it off. Unticking disables the alarm and shows a toast.
        notificationCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View buttonView, boolean isChecked) {
                if (isChecked) {
                    notificationCheckBox.setChecked(false);
                    initNotificationAlarm();
                } else {
                    disableNotificationAlarm();
                }
            }
        });
//        ---------------------- Bind checks -----------------------------
        CheckableManager<CircleCheckBox> notificationDaysManager = new CheckableManager<CircleCheckBox>();
        notificationDaysManager.setAtLeastOneChecked(true);
        notificationDaysManager.setMultiCheck(true);
        // Each tag holds the Calendar constant for its box, so the shared listener can store the
        // day via getTag without a per-box branch.
        notificationMonday.setTag(Calendar.MONDAY);
        notificationTuesday.setTag(Calendar.TUESDAY);
        notificationWednesday.setTag(Calendar.WEDNESDAY);
        notificationThursday.setTag(Calendar.THURSDAY);
        notificationFriday.setTag(Calendar.FRIDAY);
        notificationSaturday.setTag(Calendar.SATURDAY);
        notificationSunday.setTag(Calendar.SUNDAY);
        notificationDaysManager.addChecked(notificationMonday);
        notificationDaysManager.addChecked(notificationTuesday);
        notificationDaysManager.addChecked(notificationWednesday);
        notificationDaysManager.addChecked(notificationThursday);
        notificationDaysManager.addChecked(notificationFriday);
        notificationDaysManager.addChecked(notificationSaturday);
        notificationDaysManager.addChecked(notificationSunday);

        notificationDaysManager.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View view, boolean isChecked) {
                // Day changes are stored straight away and do not involve the done button; only
                // the confirmation toast is deferred.
                UserProperties.setNotificationDay(UserActivity.this, (Integer) view.getTag(), isChecked);
                deferredShowNotificationToast();
            }
        });

//        -------------------------- Bind expand/collapse stateListeners ------------------------
        metricContainer.addExpandStateListener(new LinearExpandablePanel.ExpandStateListener() {
            @Override
            public void onStateChange(LinearExpandablePanel panel, boolean collapsed) {
                if (collapsed) {
                    metricTitle.setIconRotation(0);
                } else {
                    metricTitle.setIconRotation(90);
                }
            }
        });
        aimContainer.addExpandStateListener(new LinearExpandablePanel.ExpandStateListener() {
            @Override
            public void onStateChange(LinearExpandablePanel panel, boolean collapsed) {
                // The aim pickers are enabled only while their panel is open, so hidden pickers
                // cannot be changed.
                if (collapsed) {
                    aimPicker1.setEnabled(false);
                    aimPicker2.setEnabled(false);
                    aimTitle.setIconRotation(0);
                } else {
                    aimPicker1.setEnabled(true);
                    aimPicker2.setEnabled(true);
                    aimTitle.setIconRotation(90);
                }
            }
        });
        heightContainer.addExpandStateListener(new LinearExpandablePanel.ExpandStateListener() {
            @Override
            public void onStateChange(LinearExpandablePanel panel, boolean collapsed) {
                // Only the centimetre/inch picker is switched here; the feet picker keeps its
                // enabled state.
                if (collapsed) {
                    heightPicker1.setEnabled(false);
                    heightTitle.setIconRotation(0);
                } else {
                    heightPicker1.setEnabled(true);
                    heightTitle.setIconRotation(90);
                }
            }
        });
        themeContainer.addExpandStateListener(new LinearExpandablePanel.ExpandStateListener() {
            @Override
            public void onStateChange(LinearExpandablePanel panel, boolean collapsed) {
                if (collapsed) {
                    themeTitle.setIconRotation(0);
                } else {
                    themeTitle.setIconRotation(90);
                }
            }
        });
        notificationContainer.addExpandStateListener(new LinearExpandablePanel.ExpandStateListener() {
            @Override
            public void onStateChange(LinearExpandablePanel panel, boolean collapsed) {
                if (collapsed) {
                    notificationTitle.setIconRotation(0);
                } else {
                    notificationTitle.setIconRotation(90);
                }
            }
        });
        notificationSubContainer.addExpandStateListener(new LinearExpandablePanel.ExpandStateListener() {
            @Override
            public void onStateChange(LinearExpandablePanel panel, boolean collapsed) {
            }
        });
//        -------------------------- Bind onClick ----------------------------------------------
        metricTitle.setOnClickListener(this);
        aimTitle.setOnClickListener(this);
        heightTitle.setOnClickListener(this);
        themeTitle.setOnClickListener(this);
        notificationTitle.setOnClickListener(this);
        theme_1.setOnClickListener(this);
        theme_2.setOnClickListener(this);
        theme_3.setOnClickListener(this);
        theme_4.setOnClickListener(this);
        theme_5.setOnClickListener(this);
//        -------------------------- Numberpicker onChange -------------------------------------
        NumberPicker.OnValueChangeListener aimValueChangeHandler = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                aimChanged = true;
                updateAimTitle(getAimValue());
                updateDoneButton(true);
            }
        };
        aimPicker1.setOnValueChangedListener(aimValueChangeHandler);
        aimPicker2.setOnValueChangedListener(aimValueChangeHandler);

        // Both height pickers share this handler, which works the same way as the aim handler but
        // for height.
        NumberPicker.OnValueChangeListener heightValueChangeHandler = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                heighChanged = true;
                updateHeightTitle();
                updateDoneButton(true);
            }
        };
        heightPicker0.setOnValueChangedListener(heightValueChangeHandler);
        heightPicker1.setOnValueChangedListener(heightValueChangeHandler);
//        -------------------------- Metric manager --------------------------------------------
        CheckableManager<RoundCheckBox> metricManager = new CheckableManager<RoundCheckBox>();
        metricManager.setAtLeastOneChecked(true);
        metricManager.setMultiCheck(false);
        metricManager.addChecked(metricCheckBox);
        metricManager.addChecked(imperialCheckBox);
        metricManager.addChecked(imperialStCheckBox);
        metricManager.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View view, boolean isChecked) {
                if (isChecked) {
                    if (metricCheckBox.equals(view)) {
                        saveMetric(1);
                    } else if (imperialCheckBox.equals(view)) {
                        saveMetric(2);
                    } else if (imperialStCheckBox.equals(view)) {
                        saveMetric(3);
                    }
                }
            }
        });
    }

    private void animateTimeButton(boolean show) {
    }

    /**
     * Slides the done button up from 200 dp below over 500 ms when edits are pending, and down
     * again when none are. The visibility check keeps repeated calls from restarting the
     * animation. setFillAfter keeps the end position, and INVISIBLE, unlike GONE, keeps the
     * button's space in the layout.
     */
    private void updateDoneButton(boolean animate) {
        if (aimChanged || heighChanged) {
            if (doneButton.getVisibility() != View.VISIBLE) {
                if (animate) {
                    TranslateAnimation animation = new TranslateAnimation(0, 0, Utils.dpToPx(200), 0);
                    animation.setDuration(500);
                    animation.setFillAfter(true);
                    doneButton.startAnimation(animation);
                }
                doneButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (doneButton.getVisibility() != View.INVISIBLE) {
                if (animate) {
                    TranslateAnimation animation = new TranslateAnimation(0, 0, 0, Utils.dpToPx(200));
                    animation.setDuration(500);
                    animation.setFillAfter(true);
                    doneButton.startAnimation(animation);
                }
                doneButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected Class getActivityClass() {
        return UserActivity.class;
    }

    @Override
    public void onClick(View view) {
        if (!isBlocked) {
            if (view.equals(doneButton)) {
                if (!saveAll()) {
                    goToMainActivity();
                } else {
                    collapseAll();
                }
            } else if (view.equals(cancelButton)) {
                leaveActivity(false, new net.zenrifen.widgets.Callback() {
                    @Override
                    public void callback() {
                        goToMainActivity();
                    }
                });
            } else if (view.equals(metricTitle)) {
                toggleMetric();
            } else if (view.equals(aimTitle)) {
                toggleAim();
            } else if (view.equals(heightTitle)) {
                toggleHeight();
            } else if (view.equals(notificationTitle)) {
                toggleNotification();
            } else if (view.equals(themeTitle)) {
                toggleTheme();
            } else if (view.equals(theme_1)) {
                switchTheme(R.style.AppTheme1);
            } else if (view.equals(theme_2)) {
                switchTheme(R.style.AppTheme2);
            } else if (view.equals(theme_3)) {
                switchTheme(R.style.AppTheme3);
            } else if (view.equals(theme_4)) {
                switchTheme(R.style.AppTheme4);
            } else if (view.equals(theme_5)) {
                switchTheme(R.style.AppTheme5);
            } else if (view.equals(settingsButton)) {
                leaveActivity(new net.zenrifen.widgets.Callback() {
                    @Override
                    public void callback() {
                        Intent intent = new Intent(UserActivity.this, SettingsActivity.class);
                        startActivity(intent);
                    }
                });
            } else if (view.equals(timeButton)) {
                showTimePicker();
            } else if (view.equals(disableAdsButton)) {
                buyAdsDisabling();
            } else if (view.equals(rateAppButton)) {
                Helper.goToStore(this);
            } else if (view.equals(mailUsButton)) {
                Helper.emailFeedback(this);
            }
        }
    }

    /**
     * Starts MainActivity with a slide transition; this activity is not finished here.
     */
    private void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_left,
                R.anim.anim_slide_out_left);
    }

    /**
     * Only opens the dialog. The alarm is set up in the two-argument overload once a time is
     * picked.
     */
    private void initNotificationAlarm() {
        showTimePicker();
    }

    /**
     * If the reminder is already on at the same time, nothing is rescheduled and no toast is
     * shown. Otherwise any existing alarm is cancelled quietly, the new time is stored, and the
     * toast comes from the view refresh. The store comes before scheduleNotification because that
     * call receives only the context.
     */
    private void initNotificationAlarm(int hour, int minute) {
        WNotification notification = UserProperties.getNotification(this);
        if (notification.isOn && notification.hours == hour && notification.minutes == minute) {
            return;
        }
        if (notification.isOn) {
            disableNotificationAlarm(false);
        }
        notification.isOn = true;
        notification.hours = hour;
        notification.minutes = minute;
        UserProperties.setNotification(this, notification);
        NotificationHelper.scheduleNotification(this);
        updateNotificationViews(true);
    }

    /**
     * The dialog opens at the stored time, or at 9:00 when none is stored, and follows the
     * device's 12/24-hour setting. Dismissing it without picking a time calls nothing.
     */
    private void showTimePicker() {
        final WNotification notification = UserProperties.getNotification(UserActivity.this);
        TimePickerDialog timePickerDialog = new TimePickerDialog(UserActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hours, int minutes) {
                initNotificationAlarm(hours, minutes);
            }
        }, notification.hours == null ? 9 : notification.hours, notification.hours == null ? 0 : notification.minutes, DateFormat.is24HourFormat(UserActivity.this));
        timePickerDialog.show();
    }

    private void disableNotificationAlarm() {
        disableNotificationAlarm(true);
    }

    /**
     * Acts only when the stored reminder is on. It cancels the scheduled notification and stores
     * the off state, but keeps the days and time, so showTimePicker later starts from the previous
     * time.
     */
    private void disableNotificationAlarm(boolean showToast) {
        WNotification notification = UserProperties.getNotification(this);
        if (notification.isOn) {
            NotificationHelper.disableNotification(this);
            notification.isOn = false;
            UserProperties.setNotification(this, notification);
            updateNotificationViews(showToast);
        }
    }

    /**
     * Closes each open panel through toggle so their state listeners run. The metric panel is not
     * included and stays as it is.
     */
    private void collapseAll() {
        if (!aimContainer.isCollapsed()) {
            toggle(aimContainer);
        }
        if (!heightContainer.isCollapsed()) {
            toggle(heightContainer);
        }
        if (!themeContainer.isCollapsed()) {
            toggle(themeContainer);
        }
        if (!notificationContainer.isCollapsed()) {
            toggle(notificationContainer);
        }
    }

    /**
     * Converts a weight in pounds into the two aim picker values for the current system. In stones
     * mode the second picker counts half pounds, and any fraction rounds up to the next half. For
     * example, 11 st 3.5 lb gives pounds 3, then 6, then 7, and getAimValue turns 7 back into 3.5
     * lb.
     */
    private void updateAim(double newAim) {
        int[] arr = {0, 0};
        if (currentMetric == 1) {
            double aimKg = Metrics.lbsToKg(newAim);
            arr = Metrics.getIntegerAndFractional(aimKg);
        } else if (currentMetric == 2) {
            arr = Metrics.getIntegerAndFractional(newAim);
        } else {
            double[] stonesAndPounds = Metrics.lbsToStones(newAim);
            int pounds = (int) Math.floor(stonesAndPounds[1]);
            arr[0] = (int) stonesAndPounds[0];
            // second picker counts half pounds
            arr[1] = pounds * 2;
            if (stonesAndPounds[1] > pounds) {
                arr[1]++;
            }
        }
        aimPicker1.setValue(arr[0]);
        aimPicker2.setValue(arr[1]);
    }

    /**
     * In metric mode the height is shown as whole centimetres; otherwise it is split into feet and
     * inches across both pickers.
     */
    private void updateHeight(double newHeight) {
        if (currentMetric == 1) {
            heightPicker1.setValue((int) newHeight);
        } else {
            int[] feetAndInches = Metrics.getFeetAndInches(newHeight);
            heightPicker0.setValue(feetAndInches[0]);
            heightPicker1.setValue(feetAndInches[1]);
        }
    }

    /**
     * The display is switched first because updateMetric sets currentMetric, and that is the value
     * persisted here.
     */
    private void saveMetric(int metric) {
        updateMetric(metric);
        UserProperties.setMetric(UserActivity.this, currentMetric);
    }

    /**
     * Does nothing if the system is unchanged. Before switching, the current pickers are read in
     * pounds and centimetres under the old system, and after the ranges change they are shown
     * again in the new one. On the very first call there is nothing to read or convert, so only
     * ranges, labels and the checkbox are set.
     */
    private void updateMetric(int metric) {
        if (currentMetric == null || currentMetric != metric) {
            double currentHeight = 0;
            double currentAim = 0;
            if (currentMetric != null) {
                currentHeight = getHeightValue();
                currentAim = getAimValue();
            }
            if (metric == 1) {
//                metric
                aimPicker2.setFormatter(null);
                // Ranges are set before updateAim writes values so that converted values fit.
                // Kilograms run up to 250.9, and the 550 lb cap in getAimValue matches the pounds
                // range below.
                aimPicker1.setMaxValue(250);
                aimPicker2.setMaxValue(9);
                weightSeparator.setText(".");
                weightMetric.setText(getResources().getString(R.string.kg));
                heightPicker0.setVisibility(View.GONE);
                heightMetricFeet.setVisibility(View.GONE);
                heightMetricInches.setText(getResources().getString(R.string.cm));
                heightPicker1.setMinValue(50);
                heightPicker1.setMaxValue(350);
                metricTitle.setText(getResources().getString(R.string.metric_system_title));
                metricCheckBox.setChecked(true);
            } else if (metric == 2) {
//                lbs
                aimPicker2.setFormatter(null);
                aimPicker1.setMaxValue(550);
                aimPicker2.setMaxValue(9);
                weightSeparator.setText(".");
                weightMetric.setText(getResources().getString(R.string.lbs));
                heightPicker0.setVisibility(View.VISIBLE);
                heightMetricFeet.setVisibility(View.VISIBLE);
                heightMetricInches.setText(getResources().getString(R.string.inches));
                heightPicker1.setMinValue(0);
                heightPicker1.setMaxValue(11);
                metricTitle.setText(getResources().getString(R.string.imperial_system_title));
                imperialCheckBox.setChecked(true);
            } else {
//                lbs stn
                aimPicker2.setFormatter(Helper.halfPoundFormatter);
                // Up to 25 stones, plus 0 to 28 half pounds (0 to 14 lb), displayed through the
                // half-pound formatter.
                aimPicker1.setMaxValue(25);
                aimPicker2.setMaxValue(28);
                weightSeparator.setText(getResources().getString(R.string.st));
                weightMetric.setText(getResources().getString(R.string.lbs));
                heightPicker0.setVisibility(View.VISIBLE);
                heightMetricFeet.setVisibility(View.VISIBLE);
                heightMetricInches.setText(getResources().getString(R.string.inches));
                heightPicker1.setMinValue(0);
                heightPicker1.setMaxValue(11);
                metricTitle.setText(getResources().getString(R.string.imperial_stones_system_title));
                imperialStCheckBox.setChecked(true);
            }
            if (currentMetric == null) {
                currentMetric = metric;
            } else {
                // currentMetric is assigned before the titles and pickers are refreshed because
                // they format by it. Titles show values only if one is stored or has been edited.
                currentMetric = metric;
                if (UserProperties.isAim(this) || aimChanged) {
                    updateAimTitle(currentAim);
                } else {
                    updateAimTitle(null);
                }
                if (UserProperties.isHeight(this) || heighChanged) {
                    updateHeightTitle(currentHeight);
                } else {
                    updateHeightTitle(null);
                }

                updateAim(currentAim);
                updateHeight(currentHeight);
                // The feet picker appears or disappears on a switch, so both panels are told to
                // recompute their layout.
                aimContainer.forceLayoutChange();
                heightContainer.forceLayoutChange();

            }
        }
    }

    /**
     * Leaving through this overload saves any pending edits first.
     */
    private void leaveActivity(final net.zenrifen.widgets.Callback callback) {
        leaveActivity(true, callback);
    }

    /**
     * Blocks clicks, then either saves or discards the pending edits. It reloads the stored aim
     * and height into the titles and pickers, so discarded edits revert on screen. The callback
     * runs 400 ms later. With a null callback, isBlocked stays true until the next onResume.
     */
    private void leaveActivity(boolean withSaves, final net.zenrifen.widgets.Callback callback) {
        isBlocked = true;
        if (withSaves) {
            saveAll();
        } else {
            aimChanged = false;
            heighChanged = false;
            updateDoneButton(true);
        }
        aim = UserProperties.getAim(this);
        if (UserProperties.isAim(this)) {
            updateAimTitle(aim);
        } else {
            updateAimTitle(null);
        }
        updateAim(aim);

        height = UserProperties.getHeight(this);
        if (UserProperties.isHeight(this)) {
            updateHeightTitle(height);
        } else {
            updateHeightTitle(null);
        }
        updateHeight(height);

        if (callback != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.callback();
                }
            }, 400);
        }
    }

    /**
     * Choosing the active theme does nothing. Otherwise the theme is stored and pending edits are
     * saved before this instance finishes, and a fresh instance starts with ACTIVATE_THEME so the
     * theme panel reopens.
     */
    private void switchTheme(int theme) {
        if (currentTheme != theme) {
            UserProperties.setTheme(this, theme);
            saveAll();
//    relaunch
            Intent intent = new Intent(this, UserActivity.class);
            intent.putExtra(ACTIVATE_THEME, true);
            startActivity(intent);
            finish();
        }
    }

    private void toggleMetric() {
        toggle(metricContainer);
    }

    private void toggleAim() {
        toggle(aimContainer);
    }

    private void toggleHeight() {
        toggle(heightContainer);
    }

    /**
     * The time row is set before the parent panel toggles. Opening the panel shows the row only
     * when the reminder is on; closing the panel collapses the row too.
     */
    private void toggleNotification() {
        boolean on = UserProperties.getNotification(UserActivity.this).isOn;
        if (notificationContainer.isCollapsed()) {
            // expand
            if (on) {
                notificationSubContainer.expand();
            }
        } else {
            // collapse
            notificationSubContainer.collapse();
        }
        toggle(notificationContainer);
    }

    private void toggleTheme() {
        toggleTheme(true);
    }

    private void toggleTheme(boolean withAnimation) {
        toggle(themeContainer, withAnimation);
    }

    private void toggle(final Expandable panel) {
        toggle(panel, true);
    }

    /**
     * Opening a panel first collapses every other panel in panels, and also the notification time
     * row, since that row is not in the list. Closing a panel affects only that panel.
     * withAnimation is false only for the theme panel after a relaunch.
     */
    private void toggle(final Expandable panel, boolean withAnimation) {
        if (panel.isCollapsed()) {
            for (Expandable panel1 : panels) {
                if (!panel1.equals(panel)) {
                    panel1.collapse(true, withAnimation);
                    if (panel1.equals(notificationContainer)) {
                        notificationSubContainer.collapse();
                    }
                }
            }
            panel.expand(true, withAnimation);
        } else {
            panel.collapse(true, withAnimation);
        }
    }

    private void deleteAll() {
        UserProperties.deleteAim(this);
        UserProperties.deleteHeight(this);
    }

    /**
     * Returns whether anything was pending. The result is captured before the flags are cleared,
     * and onClick uses it to choose between staying and leaving. Values are narrowed to float for
     * storage, and the toast appears only if something was written.
     */
    private boolean saveAll() {
        boolean result = aimChanged || heighChanged;
        if (aimChanged) {
            saveAim((float) getAimValue());
            // aim changed
        }
        if (heighChanged) {
            saveHeight((float) getHeightValue());
            // height changed
        }
        if (aimChanged || heighChanged) {
            Utils.showLongToasts(getString(R.string.profileDataWasSaved), UserActivity.this);
        }
        aimChanged = false;
        heighChanged = false;
        updateDoneButton(true);
        return result;
    }

    /**
     * Always returns centimetres. Metric mode reads the picker as is; imperial mode converts feet
     * and inches, so 5 ft 11 in gives (60 + 11) × 2.54 = 180.34.
     */
    private double getHeightValue() {
        if (currentMetric == 1) {
            return heightPicker1.getValue();
        }
        return (heightPicker0.getValue() * 12 + heightPicker1.getValue()) * 2.54;
    }

    /**
     * Always returns pounds. Multiplying by 1.0 keeps the tenths from being lost to integer
     * division, so 80 and 5 give 80.5. In metric mode that is kilograms, converted and capped at
     * 550 lb. In stones mode the second picker counts half pounds: 7 gives 7 / 2 = 3 by integer
     * division, plus 0.5 because 7 is odd, so 3.5 lb. Each branch overwrites the initial value of
     * pounds.
     */
    private double getAimValue() {
        int first = aimPicker1.getValue();
        int second = aimPicker2.getValue();
        double result = first + second * 1.0 / 10;
        double pounds = (float) result;
        if (currentMetric == 1) {
            pounds = (float) Math.min(550, Metrics.kgToLbs(result));
        } else if (currentMetric == 2) {
            pounds = (float) result;
        } else {
            double lbs = Math.floor(second / 2);
            if ((second & 1) != 0) {
                lbs += 0.5;
            }
            pounds = Metrics.stonesToLbs(first, lbs);
        }
        return pounds;
    }

    private void saveAim(float aim) {
        UserProperties.setAim(this, aim);
    }

    private void saveHeight(float height) {
        UserProperties.setHeight(this, height);
    }

    private void saveTheme(int theme) {
        UserProperties.setTheme(this, theme);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void smoothScrollTo(final int x, final int y) {
        new Handler().post(new Runnable() {
            public void run() {
                scrollView.smoothScrollTo(x, y);
            }
        });
    }

}
