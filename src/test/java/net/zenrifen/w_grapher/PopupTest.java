/*
 * Tests the app's popup turns: a help tip, a backup request and a rating dialog, plus
 * WaterAppPopup and RemoveAdsPopup, which the tests call directly. The turn order and times live
 * in the "user_properties" shared preferences under keys starting POPUP_MANAGER_. The test helpers
 * write those keys to skip ahead, or shift them to make hours pass. Each open builds a screen and
 * runs the main looper 1.6 seconds on, so delayed popups get the chance to show. Dialog buttons
 * are checked by their label before being clicked.
 */
package net.zenrifen.w_grapher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.zenrifen.w_grapher.db.UserProperties;
import net.zenrifen.w_grapher.popup.RemoveAdsPopup;
import net.zenrifen.w_grapher.popup.WaterAppPopup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The popups the app offers in turn (help tip, backup request, rating dialog), and the two it holds unregistered. */
public class PopupTest extends AppTest {

    private static final long HOUR = TimeUnit.HOURS.toMillis(1);

    @Test
    public void firstStartShowsHelpTip() {
        // With no weighings, the tip shows the no-data description.
        MainActivity main = open(MainActivity.class);
        assertEquals(context.getString(R.string.no_data_description), tip(main));
    }

    @Test
    public void rateDialogLeadsToStore() {
        rateDue();
        // not before 3 weighings
        weigh(2, 180);
        weigh(1, 178);
        open(MainActivity.class);
        assertNull(dialog());
        weigh(0, 176);
        open(MainActivity.class);
        Dialog dialog = dialog();
        assertEquals("Do you like Weight Grapher?", text(dialog, R.id.message));
        tap(dialog, R.id.button1, "Yes, I like it");
        assertEquals("Would you rate the app in the store?", text(dialog, R.id.message));
        tap(dialog, R.id.button1, "Rate");
        assertFalse(dialog.isShowing());
        // The store intent is read from the application's record of started activities.
        assertTrue(started().getDataString().endsWith("details?id=net.zenrifen.w_grapher"));
        assertTrue(UserProperties.isAppRated(context));
    }

    @Test
    public void popupsTakeTurnsAndWait() {
        weigh(2, 180);
        weigh(1, 178);
        weigh(0, 176);
        // with weighings the help tip is not needed but takes its turn; 12 hours on, the backup request
        open(TableActivity.class);
        // The key read here records which popup took the last turn.
        assertEquals("HELP_TOOLTIP", lastShown());
        // At 11 hours the help tip still holds the turn. At 12 the backup request takes it.
        later(11);
        open(TableActivity.class);
        assertEquals("HELP_TOOLTIP", lastShown());
        later(1);
        open(TableActivity.class);
        assertEquals("FIRST_BACKUP", lastShown());
        // the rating waits 3 days from its first turn, and for a connection
        later(12);
        open(TableActivity.class);
        later(71);
        open(TableActivity.class);
        assertNull(dialog());
        later(1);
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network means offline, and the due rating waits.
        shadowOf(cm).setActiveNetworkInfo(null);
        open(TableActivity.class);
        assertNull(dialog());
        shadowOf(cm).setActiveNetworkInfo(online);
        open(TableActivity.class);
        // Two refusals close the dialog, and it is not back 48 hours later.
        tap(dialog(), R.id.button2, "Not really");
        tap(dialog(), R.id.button2, "No, thanks");
        assertNull(dialog());
        later(48);
        open(TableActivity.class);
        assertNull(dialog());
    }

    @Test
    public void rateDialogLaterThenFeedback() {
        for (int i = 0; i < 3; i++) weigh(i, 180 - i);
        rateDue();
        open(MainActivity.class);
        tap(dialog(), R.id.button2, "Not really");
        assertEquals("Would you tell us what to improve?", text(dialog(), R.id.message));
        // "Maybe later" closes the dialog. Forty-seven hours on it is still waiting, and at 48 it
        // returns at the feedback question.
        tap(dialog(), R.id.button3, "Maybe later");
        assertNull(dialog());
        // asked again 2 days on, where the answer left it
        later(47);
        open(MainActivity.class);
        assertNull(dialog());
        later(1);
        open(MainActivity.class);
        assertEquals("Would you tell us what to improve?", text(dialog(), R.id.message));
        tap(dialog(), R.id.button1, "Send feedback");
        // Sending feedback starts a chooser, and the rating is not offered again 48 hours later.
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
        later(48);
        open(MainActivity.class);
        assertNull(dialog());
    }

    @Test
    public void waterAppPopupWhenCalled() {
        // An aim of 170 below a weight of 180 means losing, so the losing message shows.
        UserProperties.setAim(context, 170);
        weigh(1, 180);
        MainActivity main = open(MainActivity.class);
        WaterAppPopup popup = new WaterAppPopup();
        assertTrue(popup.show(main));
        // losing weight towards the aim: the message for losing
        assertEquals(View.GONE, dialog().findViewById(R.id.water_app_gain_message).getVisibility());
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.water_app_loose_message).getVisibility());
        tap(dialog(), R.id.later_button, "Later");
        assertNull(dialog());
        // "Later" lets it be shown again. After "Install" opens the water app's store page, it is
        // not shown again.
        assertTrue(popup.show(main));
        tap(dialog(), R.id.install_button, "Install");
        assertTrue(started().getDataString().endsWith("details?id=net.zenrifen.drink_reminder"));
        assertFalse(popup.show(main));
    }

    @Test
    public void waterAppPopupNotWanted() {
        // An aim of 190 above a weight of 180 shows the gaining message.
        UserProperties.setAim(context, 190);
        weigh(1, 180);
        MainActivity main = open(MainActivity.class);
        WaterAppPopup popup = new WaterAppPopup();
        assertTrue(popup.show(main));
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.water_app_gain_message).getVisibility());
        assertEquals(View.GONE, dialog().findViewById(R.id.water_app_loose_message).getVisibility());
        tap(dialog(), R.id.decline_button, "No thanks");
        assertFalse(popup.show(main));
        // nor offline, nor with the water app installed
        UserProperties.setValue(context, WaterAppPopup.KEY_DO_NOT_REMIND, false);
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(popup.show(main));
        shadowOf(cm).setActiveNetworkInfo(online);
        PackageInfo water = new PackageInfo();
        water.packageName = WaterAppPopup.WATER_TRACKER_PACKAGE;
        shadowOf(context.getPackageManager()).installPackage(water);
        assertFalse(popup.show(main));
    }

    @Test
    public void removeAdsPopupWhenCalled() {
        weigh(2, 180);
        weigh(1, 178);
        MainActivity main = open(MainActivity.class);
        RemoveAdsPopup popup = new RemoveAdsPopup();
        // With two weighings the popup is refused. After a third it is offered on MainActivity.
        assertFalse(popup.show(main));
        weigh(0, 176);
        // only a screen with ads offers it
        assertFalse(popup.show(open(AboutActivity.class)));
        assertTrue(popup.show(main));
        tap(dialog(), R.id.laterButton, "Later");
        assertNull(dialog());
        assertTrue(popup.show(main));
        // the billing service has nothing on sale here
        tap(dialog(), R.id.yesButton, "Remove ads");
        // The billing reply arrives later, so the test waits for the connection-error toast.
        assertTrue(await(() -> context.getString(R.string.errorConnection).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(UserProperties.isAdsRemoved(context));
        // After the failed purchase the popup can still be shown. Only "No thanks" stops it.
        assertTrue(popup.show(main));
        tap(dialog(), R.id.noButton, "No thanks");
        assertFalse(popup.show(main));
    }

    private <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Running the looper on 1600 ms lets popups posted with a delay appear.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        return activity;
    }

    /** As if the help tip and backup request were done and the rating was first due 4 days ago. */
    private void rateDue() {
        UserProperties.setValue(context, "POPUP_MANAGER_HELP_TOOLTIP", 1L);
        UserProperties.setValue(context, "POPUP_MANAGER_FIRST_BACKUP", 1L);
        // 96 hours is 4 days, so the rating's 3-day wait has already passed.
        UserProperties.setValue(context, "POPUP_MANAGER_START_RATE_APP", System.currentTimeMillis() - 96 * HOUR);
    }

    /** Lets hours pass for the popups: every time they stored moves back. */
    private void later(int hours) {
        // Mode 0 is private, and this file is where UserProperties keeps the popup times.
        SharedPreferences prefs = context.getSharedPreferences("user_properties", 0);
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            if (e.getValue() instanceof Long && e.getKey().startsWith("POPUP_MANAGER_")) {
                // Every stored popup time moves back by the given hours, which is the same as the
                // clock moving forward. For example, later(12) subtracts 43,200,000 ms. commit
                // writes synchronously, so the next open reads the new times.
                prefs.edit().putLong(e.getKey(), (Long) e.getValue() - hours * HOUR).commit();
            }
        }
    }

    private String lastShown() {
        // Returns the empty string while no popup has taken a turn.
        return UserProperties.getValue(context, "POPUP_MANAGER_POPUP_MANAGER_LAST_SHOW_ID", "");
    }

    /** The text of the tooltip shown over the activity, or null. */
    private static String tip(Activity activity) {
        // Robolectric's window manager lists the views added to the windows. A PopupWindow's own
        // view is an instance of one of its inner classes.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View v : windows.getViews()) {
            if (v.getContext() == activity && v.getClass().getEnclosingClass() == PopupWindow.class) {
                return text(v);
            }
        }
        return null;
    }

    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        // The search is depth-first and returns the first TextView's text, or null if the tree has
        // none.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String text = text(((ViewGroup) v).getChildAt(i));
            if (text != null) return text;
        }
        return null;
    }

    /** The dialog showing now, or null. */
    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, and only one still showing counts.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps a dialog button, checking the label it draws (the app's buttons keep it in a field of their own). */
    private static void tap(Dialog dialog, int id, String label) {
        View button = dialog.findViewById(id);
        assertEquals(label, ReflectionHelpers.<CharSequence>getField(button, "text").toString());
        button.performClick();
    }

    private Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
