/*
 * Checks the ad-removal purchase flow of UserActivity against an in-process billing service. Play
 * answers the billing calls with one product and a buy intent that records the developer payload.
 * Its list of owned purchases follows its owned flag. connect registers Play's binder, so the
 * activity's bind to the billing component reaches it. Tests that skip connect expect an error
 * toast on purchase and a stored removal flag to be revoked.
 */
package net.zenrifen.w_grapher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;

import net.zenrifen.w_grapher.db.UserProperties;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

/** Ad removal: bought through Play billing only; the stand-in sells nothing. */
public class BillingTest extends AppTest {

    /**
     * The product id the app buys; onlyAGoodPurchaseResultCounts checks that other ids are
     * refused.
     */
    private static final String NO_ADS = "w_tracker.mobile.no_ads";

    /** The test's own Play billing: sells the no-ads product, and owns it once {@code owned}. */
    private static class Play implements IInAppBillingService {
        /**
         * The binder has this object attached as the local interface for the billing descriptor,
         * so Stub.asInterface in the same process returns this Play directly.
         */
        final Binder binder = new Binder();
        boolean owned;
        /**
         * Set by getBuyIntent to the payload the app expects echoed back; null until a purchase
         * starts.
         */
        String payload;

        Play() {
            binder.attachInterface(this, IInAppBillingService.Stub.DESCRIPTOR);
        }

        public IBinder asBinder() {
            return binder;
        }

        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // 0 is the billing API's OK code, so billing is reported as supported.
            return 0;
        }

        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            Bundle bundle = new Bundle();
            // One product, as a JSON string in the details list.
            bundle.putStringArrayList("DETAILS_LIST", new ArrayList<>(Collections.singletonList(
                    "{\"productId\":\"" + NO_ADS + "\",\"title\":\"No ads\",\"price\":\"$1\"}")));
            return bundle;
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            this.payload = payload;
            Bundle bundle = new Bundle();
            // The intent's action names the product, so the test can see which buy screen the app
            // launched.
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(
                    RuntimeEnvironment.getApplication(), 0, new Intent("buy " + sku), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            Bundle bundle = new Bundle();
            // Lists the product as owned only while owned is true.
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST",
                    owned ? new ArrayList<>(Collections.singletonList(NO_ADS)) : new ArrayList<>());
            return bundle;
        }

        public int consumePurchase(int apiVersion, String packageName, String token) {
            return 0;
        }

        /** What Play hands back to the app after the buy screen. */
        Intent result(int responseCode, String sku, String payload) {
            // Response code plus purchase JSON; the app checks productId and developerPayload
            // against its request.
            return new Intent().putExtra("RESPONSE_CODE", responseCode).putExtra("INAPP_PURCHASE_DATA",
                    "{\"orderId\":\"1\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"t\",\"developerPayload\":\"" + payload + "\"}");
        }
    }

    private Play connect(Play play) {
        // Robolectric answers bindService for this component name with Play's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), play.binder);
        return play;
    }

    @Test
    public void purchaseRemovesAds() {
        Play play = connect(new Play());
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals(View.VISIBLE, user.findViewById(R.id.adsContainer).getVisibility());
        user.findViewById(R.id.disableAdsButton).performClick();
        ShadowActivity shadow = shadowOf(user);
        // The buy intent is sent only after the app's service calls, so the test waits for it.
        assertTrue(await(() -> shadow.getLastIntentSenderRequest() != null));
        // 1001 is the purchase request code; results on any other code are ignored, as the last
        // test shows.
        assertEquals(1001, shadow.getLastIntentSenderRequest().requestCode);
        // Play's buy screen opens.
        assertEquals("buy " + NO_ADS, shadow.getNextStartedActivity().getAction());

        // Echoes the payload the app sent, as a successful purchase would.
        shadow.callOnActivityResult(1001, Activity.RESULT_OK, play.result(0, NO_ADS, play.payload));
        assertTrue(UserProperties.isAdsRemoved(context));
        assertEquals(View.GONE, user.findViewById(R.id.adsContainer).getVisibility());
        assertEquals(View.GONE, user.findViewById(R.id.adPlaceHolder).getVisibility());
    }

    @Test
    public void standInSellsNothing() {
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        user.findViewById(R.id.disableAdsButton).performClick();
        // The toast appears only after the failed attempt, hence the wait.
        assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(user.getString(R.string.errorConnection), ShadowToast.getTextOfLatestToast());
        assertFalse(UserProperties.isAdsRemoved(context));
        assertEquals(View.VISIBLE, user.findViewById(R.id.adsContainer).getVisibility());
    }

    @Test
    public void storedFlagWithoutPurchaseIsRevoked() {
        UserProperties.setAdsRemoved(context, true);
        Robolectric.buildActivity(UserActivity.class).setup();
        // The flag clears only after setup has returned, so the test waits for it.
        assertTrue(await(() -> !UserProperties.isAdsRemoved(context)));
        // A new activity reads the cleared flag and shows the ads again.
        UserActivity next = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals(View.VISIBLE, next.findViewById(R.id.adsContainer).getVisibility());
    }

    @Test
    public void ownedPurchaseIsRestoredOnStart() {
        connect(new Play()).owned = true;
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        // Because Play reports the product as owned, the flag is set again without any purchase
        // flow.
        assertTrue(await(() -> UserProperties.isAdsRemoved(context)));
        assertEquals(View.GONE, user.findViewById(R.id.adsContainer).getVisibility());
        // The purchase button hides as well once ads are removed.
        assertEquals(View.GONE, user.findViewById(R.id.disableAdsButton).getVisibility());
    }

    @Test
    public void onlyAGoodPurchaseResultCounts() {
        Play play = connect(new Play());
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        user.findViewById(R.id.disableAdsButton).performClick();
        // Waits until getBuyIntent has run, so payload holds the value the app generated.
        assertTrue(await(() -> play.payload != null));
        ShadowActivity shadow = shadowOf(user);
        // Each result fails one check: canceled without data, canceled with an error code, a
        // different product, a payload that does not match, and a different request code.
        shadow.callOnActivityResult(1001, Activity.RESULT_CANCELED, null);
        shadow.callOnActivityResult(1001, Activity.RESULT_CANCELED, play.result(1, NO_ADS, play.payload));
        shadow.callOnActivityResult(1001, Activity.RESULT_OK, play.result(0, "other.product", play.payload));
        shadow.callOnActivityResult(1001, Activity.RESULT_OK, play.result(0, NO_ADS, "forged"));
        shadow.callOnActivityResult(1002, Activity.RESULT_OK, play.result(0, NO_ADS, play.payload));
        // None of these results may set the flag.
        assertFalse(UserProperties.isAdsRemoved(context));
        assertEquals(View.VISIBLE, user.findViewById(R.id.adsContainer).getVisibility());
    }
}
