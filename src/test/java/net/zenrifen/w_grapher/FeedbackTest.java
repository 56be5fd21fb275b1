/*
 * Drives UserActivity's mail and rate buttons and RateAppDialog under Robolectric, then checks the
 * intents they start, read back with getNextStartedActivity. The first test has no store app, so
 * the rate button opens the web page. The second registers an activity that accepts market URIs,
 * so the rate button picks it instead, and it turns on activity checking so the mail chooser
 * cannot start. The third walks the dialog's two-step answer through to the store.
 */
package net.zenrifen.w_grapher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import net.zenrifen.w_grapher.db.UserProperties;
import net.zenrifen.w_grapher.dialogs.RateAppDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Feedback: the user screen's mail-us and rate buttons, and the rate dialog's store button. */
public class FeedbackTest extends AppTest {

    /**
     * The first and third tests expect this store page when nothing accepts the market URI.
     */
    private static final String WEB_PAGE = "https://play.google.com/store/apps/details?id=net.zenrifen.w_grapher";

    @Test
    public void mailUsAndRateOpenMailAndStore() {
        ActivityController<UserActivity> controller = Robolectric.buildActivity(UserActivity.class).setup();
        UserActivity user = controller.get();
        user.findViewById(R.id.mailUsButton).performClick();
        // getNextStartedActivity removes the intent it returns, so each click's intent is read
        // exactly once.
        Intent chooser = shadowOf(user).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(context.getString(R.string.sendEmail), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the real mail intent inside it as EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Weight Grapher feedback Version 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // No store app here, so the store's web page opens; once rated, the button is gone.
        user.findViewById(R.id.rateAppButton).performClick();
        Intent store = shadowOf(user).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(WEB_PAGE, store.getDataString());
        // The button's visibility is only checked after this pause and resume cycle, so the
        // screen's resume code must run again before the button is gone.
        controller.pause().resume();
        assertEquals(View.GONE, user.findViewById(R.id.rateAppButton).getVisibility());
    }

    @Test
    public void storeAppOpensWhenInstalledAndMissingMailAppIsTold() {
        // A component with a VIEW filter for the market scheme lets the package manager resolve
        // market URIs, so the rate button chooses the store app's URI over the web page.
        ComponentName storeApp = new ComponentName("com.android.vending", "com.android.vending.Details");
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(storeApp);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(storeApp, market);

        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        user.findViewById(R.id.rateAppButton).performClick();
        assertEquals(Uri.parse("market://details?id=net.zenrifen.w_grapher"), shadowOf(user).getNextStartedActivity().getData());

        // With activity checking on, starting an intent that nothing resolves fails, and the mail
        // button answers with the no-email toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        user.findViewById(R.id.mailUsButton).performClick();
        assertEquals(context.getString(R.string.no_email_client), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateDialogRateButtonOpensStore() {
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        RateAppDialog dialog = new RateAppDialog(user);
        dialog.show();
        // "I like it", then "Rate app".
        View button1 = ShadowDialog.getLatestDialog().findViewById(R.id.button1);
        // Both steps use the same view, so it is clicked twice.
        button1.performClick();
        button1.performClick();
        assertEquals(WEB_PAGE, shadowOf(user).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
        // The dialog records the rating in the user properties.
        assertTrue(UserProperties.isAppRated(context));
    }
}
