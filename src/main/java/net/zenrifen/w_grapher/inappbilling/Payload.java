/*
 * Carries an async billing call's arguments into its background task; unused fields stay null.
 */
package net.zenrifen.w_grapher.inappbilling;

import com.android.vending.billing.IInAppBillingService;

public class Payload {

    public IInAppBillingService mService;
    public String packageName;
    public String productId;
    public String productToken;
}
