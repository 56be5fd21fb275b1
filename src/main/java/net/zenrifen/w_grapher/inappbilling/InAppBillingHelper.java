/*
 * Wraps the Play in-app billing service (API version 3, "inapp" items) in static calls that check
 * support, list owned purchases, request a buy intent, consume a purchase and read the purchase
 * result. Each blocking call has an async variant that packs its arguments into a Payload, runs
 * the call in an AsyncTask and hands the result to an optional Callback on the UI thread.
 * isAdsRemoved chains the support check and the purchase query, stores the answer in
 * UserProperties and falls back to the stored value when either step does not succeed. A single
 * static dialog, guarded by a null check, offers the ad-removal purchase.
 */
package net.zenrifen.w_grapher.inappbilling;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.vending.billing.IInAppBillingService;
import com.telvifen.bannertime.BannerTime;

import java.util.ArrayList;
import java.util.Date;

import net.zenrifen.w_grapher.AdsBaseActivity;
import net.zenrifen.w_grapher.R;
import net.zenrifen.w_grapher.async.Callback;
import net.zenrifen.w_grapher.db.UserProperties;
import net.zenrifen.widgets.buttons.RoundButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Static methods for supporting in-app-billings communications.
 */

public class InAppBillingHelper {

    public static String LOG_TAG = "EC_INAPP_BILLING";

    /**
     * Value processOnActivityResult returns when the no-ads product was bought with the expected
     * payload; every other outcome gives -1.
     */
    public static int W_TRACKER_NO_ADS_PRODUCT_ID_BOUGHT = 1;

    /**
     * Product ID of the ad-removal item, matched against the owned SKU list in isAdsRemoved and
     * against the returned purchase data in processOnActivityResult.
     */
    public static String W_TRACKER_NO_ADS_PRODUCT_ID = "w_tracker.mobile.no_ads";

    /**
     * Sent with every buy intent and compared in processOnActivityResult; a purchase whose
     * returned developerPayload differs is not counted as bought.
     */
    public static String DEVELOPER_PAYLOAD = "eSda+G9j/flwKxKRqq+JTFn4uQZbPiQJo4pf9RzJ";

    /**
     * Billing API response codes paired with readable descriptions; code 2 has no constant.
     */
    public enum InAppResponse {

        RESULT_OK(0, "success"),
        RESULT_USER_CANCELED(1, "user pressed back or canceled a dialog"),
        RESULT_BILLING_UNAVAILABLE(3, "this billing API version is not supported for the type requested"),
        RESULT_ITEM_UNAVAILABLE(4, "requested SKU is not available for purchase"),
        RESULT_DEVELOPER_ERROR(5, "invalid arguments provided to the API"),
        RESULT_ERROR(6, "Fatal error during the API action"),
        RESULT_ITEM_ALREADY_OWNED(7, "Failure to purchase since item is already owned"),
        RESULT_ITEM_NOT_OWNED(8, "Failure to consume since item is not owned");

        private final int code;
        private final String description;

        private InAppResponse(int code, String description) {
            this.code = code;
            this.description = description;
        }

        public int getCode() { return code; }
        public String getDescription() { return description; }

        /**
         * Linear search over all constants; a code with no constant, such as 2, yields null.
         */
        public static InAppResponse getByCode(int code) {

            for (InAppResponse response : InAppResponse.values()) {

                if (response.getCode() == code) {

                    return response;
                }
            }

            return null;
        }

    }

    /**
     * Shared across calls and activities; non-null while the ad-removal dialog is up, which makes
     * showDisableAdsDialog do nothing until a button clears it.
     */
    private static Dialog dialog;

    /**
     * Kept so the shared click listener can tell by reference which button was pressed.
     */
    private static RoundButton yesButton;
    private static RoundButton laterButton;
    private static RoundButton noButton;

    public static void showAdsRemover(final AdsBaseActivity activity) {

        showDisableAdsDialog(activity);
    }

    /**
     * Runs isBillingSupported off the UI thread and delivers its code on the UI thread; with a
     * null callback the result is dropped.
     */
    public static void isBillingSupportedAsync(final IInAppBillingService mService, final String packageName, final Callback<Integer> callback) {

        final AsyncTask<Payload, Void, Integer> asyncTask = new AsyncTask<Payload, Void, Integer>() {

            @Override
            protected Integer doInBackground(Payload... params) {

                return isBillingSupported(params[0].mService, params[0].packageName);
            }

            @Override
            protected void onPostExecute(Integer data) {

                if (callback != null) {

                    callback.onDone(data);
                }
            }
        };

        Payload payload = new Payload();

        payload.mService = mService;
        payload.packageName = packageName;

        // A fresh task is built on each call because an AsyncTask can be executed only once.
        asyncTask.execute(payload);
    }

    /**
     * Returns RESULT_ERROR (6) when the service is null or the remote call throws, otherwise the
     * code the service reports, 0 meaning supported.
     */
    public static int isBillingSupported(final IInAppBillingService mService, final String packageName) {

        int response = InAppResponse.RESULT_ERROR.getCode();

        if (mService != null) {

            try {

                //Checks if billing services (API version 3, one-time "inapp" products) are available on a device.
                response = mService.isBillingSupported(3, packageName, "inapp");
            }
            catch (RemoteException e) {

                e.printStackTrace();
            }
        }

        return response;
    }

    /**
     * Runs checkPurchase in the background; the callback receives the purchase bundle or null.
     */
    public static void checkPurchaseAsync(final IInAppBillingService mService, final String packageName, final Callback<Bundle> callback) {

        final AsyncTask<Payload, Void, Bundle> asyncTask = new AsyncTask<Payload, Void, Bundle>() {

            @Override
            protected Bundle doInBackground(Payload... params) {

                return checkPurchase(params[0].mService, params[0].packageName);
            }

            @Override
            protected void onPostExecute(Bundle data) {

                if (callback != null) {

                    callback.onDone(data);
                }
            }
        };

        Payload payload = new Payload();

        payload.mService = mService;
        payload.packageName = packageName;

        asyncTask.execute(payload);
    }

    /**
     * Returns the bundle only when its response code is 0; a null service, a remote failure, a
     * null bundle and any other code all give null, so callers cannot tell these cases apart.
     */
    public static Bundle checkPurchase(final IInAppBillingService mService, final String packageName) {

        Bundle bundleResponse = null;

        if (mService == null) {

            return bundleResponse;
        }

        try {

            //Returns the purchases made by the user for "inapp" products; null if the response code is not OK.
            bundleResponse = mService.getPurchases(3, packageName, "inapp", null);

            if (bundleResponse == null) {

                return bundleResponse;
            }

            // Bundle.getInt yields 0 for a missing key, so a bundle without RESPONSE_CODE is
            // treated as success.
            int response = bundleResponse.getInt("RESPONSE_CODE");

            if (response == InAppResponse.RESULT_OK.getCode()) {

                return bundleResponse;
            }

            return null;
        }
        catch (RemoteException e) {

            e.printStackTrace();

            return null;
        }
    }

    /**
     * Like the other async wrappers, but the payload also carries the product ID; the callback
     * receives the buy-intent bundle or null.
     */
    public static void buyAsync(final IInAppBillingService mService, final String packageName, final String productID, final Callback<Bundle> callback) {

        final AsyncTask<Payload, Void, Bundle> asyncTask = new AsyncTask<Payload, Void, Bundle>() {

            @Override
            protected Bundle doInBackground(Payload... params) {

                return buy(params[0].mService, params[0].packageName, params[0].productId);
            }

            @Override
            protected void onPostExecute(Bundle data) {

                if (callback != null) {

                    callback.onDone(data);
                }
            }
        };

        Payload payload = new Payload();

        payload.mService = mService;
        payload.packageName = packageName;
        payload.productId = productID;

        asyncTask.execute(payload);
    }

    /**
     * Looks up the SKU details first and asks for a buy intent only if the service lists the
     * requested product; a null service or product, a failed lookup, a non-zero code or no
     * matching entry all return null.
     */
    public static Bundle buy(final IInAppBillingService mService, final String packageName, final String productID) {

        Bundle buyIntentBundle = null;

        if (mService == null) {

            return buyIntentBundle;
        }

        if (productID == null) {

            return buyIntentBundle;
        }

        Bundle responseBundle = null;

        ArrayList<String> skuList = new ArrayList<String>();

        skuList.add(productID);

        Bundle querySkus = new Bundle();

        //The query Bundle must include a key "ITEM_ID_LIST" with a String ArrayList of item IDs.
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

        try {

            // The query asks about exactly one SKU, the requested product.
            responseBundle = mService.getSkuDetails(3, packageName, "inapp", querySkus);
        }
        catch (RemoteException e) {

            e.printStackTrace();

            return buyIntentBundle;
        }

        int response = responseBundle.getInt("RESPONSE_CODE");

        // A non-zero code here ends the purchase before any buy intent is requested.
        if (response != InAppResponse.RESULT_OK.getCode()) {

            return buyIntentBundle;
        }

        ArrayList<String> responseList = responseBundle.getStringArrayList("DETAILS_LIST");

        // An empty details list means the store returned no entry for this product.
        if (responseList.size() == 0) {

            return buyIntentBundle;
        }

        // Each entry is a JSON string; one that fails to parse or lacks productId, title or price
        // is skipped and the loop moves on.
        for (String thisResponse : responseList) {

            JSONObject productJson = null;
            String sku = null;

            try {

                productJson = new JSONObject(thisResponse);

                sku = productJson.getString("productId");
                // title and price are read only so that an entry missing either throws
                // JSONException and is skipped.
                productJson.getString("title");
                productJson.getString("price");

                // For productID "w_tracker.mobile.no_ads", the first entry whose productId equals
                // it returns its buy-intent bundle at once; a RemoteException from getBuyIntent
                // continues with the next entry.
                if (productID.equals(sku)) {

                    //The developerPayload is sent to Google in the purchase intent and returned as part of the purchase response.
                    return mService.getBuyIntent(3, packageName, sku, "inapp", DEVELOPER_PAYLOAD);
                }
            }
            catch (JSONException e) {

                e.printStackTrace();
            }
            catch (RemoteException e) {

                e.printStackTrace();
            }
        }

        // Reached when no entry matched, so the caller gets null.
        return buyIntentBundle;
    }



    //used for test products
    public static void consumeTestProductAsync(final IInAppBillingService mService, final String packageName, final String productID, final Callback<Integer> callback) {

        // Builds a token from package and product; for package "p" and product "x" it is
        // "inapp:p:x".
        String productToken = "inapp:" + packageName + ":" + productID;

        consumeAsync(mService, packageName, productToken, callback);
    }

    //used for test products
    public static int consumeTestProduct(final IInAppBillingService mService, final String packageName, final String productID) {

        // Same token scheme as consumeTestProductAsync, consumed synchronously.
        String productToken = "inapp:" + packageName + ":" + productID;

        return consume(mService, packageName, productToken);
    }

    /**
     * Runs consume in the background with the token in the payload; the callback receives the
     * service's response code.
     */
    public static void consumeAsync(final IInAppBillingService mService, final String packageName, final String productToken, final Callback<Integer> callback) {

        final AsyncTask<Payload, Void, Integer> asyncTask = new AsyncTask<Payload, Void, Integer>() {

            @Override
            protected Integer doInBackground(Payload... params) {

                return consume(params[0].mService, params[0].packageName, params[0].productToken);
            }

            @Override
            protected void onPostExecute(Integer data) {

                if (callback != null) {

                    callback.onDone(data);
                }
            }
        };

        Payload payload = new Payload();

        payload.mService = mService;
        payload.packageName = packageName;
        payload.productToken = productToken;

        asyncTask.execute(payload);
    }

    /**
     * Returns the service's code, 0 meaning consumed, or RESULT_ERROR (6) if the remote call
     * throws.
     */
    public static int consume(final IInAppBillingService mService, final String packageName, final String productToken) {

        int response = InAppResponse.RESULT_ERROR.getCode();

        try {

            //Consuming a purchased SKU makes it available for purchase again.
            response = mService.consumePurchase(3, packageName, productToken);
        }
        catch (RemoteException e) {

            e.printStackTrace();
        }

        return response;
    }

    /**
     * Returns W_TRACKER_NO_ADS_PRODUCT_ID_BOUGHT (1) only when data is present, the request code
     * is 1001, the response code is 0 and the purchase JSON names the no-ads product with the
     * expected payload; otherwise -1. The outcome depends on the extras, not on resultCode.
     */
    public static int processOnActivityResult(final int requestCode, final int resultCode, final Intent data) {

        if (data == null) {

            return -1;
        }

        if (requestCode != 1001) {

            return -1;
        }

        // A missing RESPONSE_CODE extra defaults to 0 and so passes the success check, leaving the
        // purchase data to decide.
        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        data.getStringExtra("INAPP_DATA_SIGNATURE");

        if (responseCode != InAppResponse.RESULT_OK.getCode()) {

            return -1;
        }

        if (purchaseData == null || purchaseData.isEmpty()) {

            return -1;
        }

        try {

            JSONObject jo = new JSONObject(purchaseData);
            String sku = jo.getString("productId");
            // purchaseToken and orderId are read only to require their presence; either missing
            // throws and the method returns -1.
            jo.getString("purchaseToken");
            String developerPayload = jo.getString("developerPayload");
            jo.getString("orderId");

            if (InAppBillingHelper.W_TRACKER_NO_ADS_PRODUCT_ID.equals(sku) && InAppBillingHelper.DEVELOPER_PAYLOAD.equals(developerPayload)) {

                return W_TRACKER_NO_ADS_PRODUCT_ID_BOUGHT;
            }
        }
        catch (JSONException e) {

            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Answers from the live purchase list when billing is supported and the query returns a
     * bundle, saving that answer; every other branch answers with the last saved value from
     * UserProperties.
     */
    public static void isAdsRemoved(final Context context, final IInAppBillingService mService, final Callback<Boolean> callback) {

        isBillingSupportedAsync(mService, context.getPackageName(), new Callback<Integer>() {

            @Override
            public void onDone(Integer result) {

                // Only a support code of 0 leads to the purchase query; any other code uses the
                // saved flag.
                if (InAppResponse.RESULT_OK.getCode() == result) {

                    checkPurchaseAsync(mService, context.getPackageName(), new Callback<Bundle>() {

                        @Override
                        public void onDone(Bundle response) {

                            // A null bundle means the query did not succeed, not that nothing was
                            // bought, so the saved flag is used rather than false.
                            if (response != null) {

                                //Product IDs of all purchased SKUs.
                                ArrayList<String> ownedSkus = response.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

                                // The saved flag is updated only when a callback was supplied.
                                if (callback != null) {

                                    // True when the owned list holds the no-ads product ID,
                                    // whatever other items are owned.
                                    boolean adsRemoved = ownedSkus.contains(W_TRACKER_NO_ADS_PRODUCT_ID);

                                    UserProperties.setAdsRemoved(context, adsRemoved);

                                    callback.onDone(adsRemoved);
                                }
                            }
                            else {

                                if (callback != null) {

                                    callback.onDone(UserProperties.isAdsRemoved(context));
                                }
                            }
                        }

                        // Failure paths, here and below, also answer with the saved flag.
                        @Override
                        public void onFailure() {

                            if (callback != null) {

                                callback.onDone(UserProperties.isAdsRemoved(context));
                            }
                        }
                    });
                }
                else {

                    if (callback != null) {

                        callback.onDone(UserProperties.isAdsRemoved(context));
                    }
                }
            }

            @Override
            public void onFailure() {

                if (callback != null) {

                    callback.onDone(UserProperties.isAdsRemoved(context));
                }
            }
        });
    }

    /**
     * Builds and shows the dialog only if none is up; it is not cancelable, so it stays until one
     * of the three buttons dismisses it and resets the static field.
     */
    public static void showDisableAdsDialog(final AdsBaseActivity activity) {

        if (dialog == null) {

            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.disable_ads_dialog, null);

            yesButton = (RoundButton)layout.findViewById(R.id.yesButton);
            laterButton = (RoundButton)layout.findViewById(R.id.laterButton);
            noButton = (RoundButton)layout.findViewById(R.id.noButton);

            // The Dialog itself comes from BannerTime, set up with this activity and the inflated
            // layout.
            BannerTime.init(activity);

            BannerTime.withView(layout);

            dialog = BannerTime.getDialog();
            dialog.setCancelable(false);
            // Widens the dialog window to the full screen width.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;

            dialog.getWindow().setAttributes(lp);

            View.OnClickListener clickListenter = new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // No sets the do-not-remind flag; Yes and Later store the current time in
                    // milliseconds as the remind-later mark, and Yes also starts the purchase
                    // through the activity.
                    if (v.equals(noButton)) {

                        UserProperties.setAdsRemoveDoNotRemind(activity, true);

                        dialog.dismiss();
                        // Clearing the field lets the next call build a fresh dialog.
                        dialog = null;
                    }
                    else if (v.equals(yesButton)) {

                        UserProperties.setAdsRemovingRemindLater(activity, (new Date()).getTime());

                        activity.buyAdsDisabling();

                        dialog.dismiss();
                        dialog = null;
                    }
                    else if (v.equals(laterButton)) {

                        UserProperties.setAdsRemovingRemindLater(activity, (new Date()).getTime());

                        dialog.dismiss();
                        dialog = null;
                    }
                }
            };

            yesButton.setOnClickListener(clickListenter);
            laterButton.setOnClickListener(clickListenter);
            noButton.setOnClickListener(clickListenter);

            dialog.show();
        }
    }

}
