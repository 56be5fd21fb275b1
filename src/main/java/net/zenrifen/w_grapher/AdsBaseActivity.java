/*
 * Base for screens that show ads unless the user has bought the no-ads product. On start it binds
 * to the Play billing service and unbinds on stop. Once connected, it asks InAppBillingHelper
 * whether ads were removed, passes the answer to onAdsStatusUpdate and then lays out the ad area
 * again. On resume it finds the adsContainer view and starts the shared AdsManager while ads are
 * visible, and it pauses the manager on pause. buyAdsDisabling starts the purchase flow; its
 * result comes back through onActivityResult, which stores the flag in UserProperties and hides
 * the ad area on success.
 */
package net.zenrifen.w_grapher;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.InterstitialAd;

import net.zenrifen.w_grapher.ads.AdsContainer;
import net.zenrifen.w_grapher.async.Callback;
import net.zenrifen.w_grapher.db.UserProperties;
import net.zenrifen.w_grapher.inappbilling.InAppBillingHelper;
import net.zenrifen.widgets.Utils;
import net.zenrifen.widgets.ads.AdsManager;
import net.zenrifen.widgets.decorations.EllipseDecoration;

public abstract class AdsBaseActivity extends BaseActivity {
    private final long interstitialAdFreq = 15 * 1000;
    private long lastShownTime;
    private long lastFailTime;
    private String LOG_TAG = "ADS_BASE_ACTV";
    protected boolean isAdsVisible = true;

    protected static final String PRODUCT_ID = InAppBillingHelper.W_TRACKER_NO_ADS_PRODUCT_ID;

    /**
     * Set from the binder when the service connects and reset to null on disconnect, so it is null
     * before the first connection.
     */
    protected IInAppBillingService mService;

    ServiceConnection mServiceConn;

    private boolean mBound;

    private static InterstitialAd mInterstitialAd;
    private static net.zenrifen.widgets.Callback interstitialAdCallback;
    private static boolean interstitialLoadingOrReady;

    public static Boolean addsVisibility;

    public AdsBaseActivity(){
        // The connection is built once per instance so that the same object reaches bindService in
        // onStart and unbindService in onStop.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
                mBound = false;
                AdsBaseActivity.this.onServiceDisconnected();
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                mBound = true;
                mService = IInAppBillingService.Stub.asInterface(service);
                AdsBaseActivity.this.onServiceConnected();
            }
        };

    }

    protected void onServiceDisconnected(){

    }

    /**
     * Hook for subclasses; by default the ads status is checked again on every connection to the
     * billing service.
     */
    protected void onServiceConnected(){
        checkAdsStatus();
    }

    /**
     * Asks the billing service for a buy intent. A RESPONSE_CODE of 0 means the bundle holds
     * BUY_INTENT, and the purchase screen is started with request code 1001. Any other code, or a
     * null bundle, shows a connection error toast.
     */
    public void buyAdsDisabling(){
        InAppBillingHelper.buyAsync(mService, this.getPackageName(), PRODUCT_ID, new Callback<Bundle>() {
            @Override
            public void onDone(Bundle buyIntentBundle) {
                if (buyIntentBundle != null) {
                    int response = buyIntentBundle.getInt("RESPONSE_CODE");
                    if (response == 0) {
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        IntentSender iSender = pendingIntent.getIntentSender();
                        try {
                            // The outcome of this purchase screen arrives later in
                            // onActivityResult.
                            AdsBaseActivity.this.startIntentSenderForResult(
                                    iSender,
                                    1001,
                                    new Intent(),
                                    0,
                                    0,
                                    0
                            );
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }else {
                        Utils.showLongToasts(getString(R.string.errorConnection), AdsBaseActivity.this);
                    }
                }else{
                    Utils.showLongToasts(getString(R.string.errorConnection), AdsBaseActivity.this);
                }

            }

            // A failure of the async call ends silently, with no toast.
            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // InAppBillingHelper maps the raw result to a code. Only the no-ads-bought code saves the
        // removal and lays out the screen again at once, without waiting for the next status
        // check.
        int code = InAppBillingHelper.processOnActivityResult(
                requestCode,
                resultCode,
                data
        );
        if(InAppBillingHelper.W_TRACKER_NO_ADS_PRODUCT_ID_BOUGHT == code){
            UserProperties.setAdsRemoved(AdsBaseActivity.this, true);
            layoutAdvertisementBlock();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding on every start and unbinding on every stop keeps the two calls paired over the
        // visible lifetime.
        initInAppBilling();
    }

    @Override
    protected void onStop() {
        super.onStop();
        destroyInAppBilling();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after BaseActivity.onResume, which may already have started a replacement activity
        // because the theme changed.
        initAdContainer();
    }

    @Override
    protected void onPause(){
        // The manager is paused only while ads are still visible.
        if(isAdsVisible()){
            if(adsManager != null) {
                Log.i(LOG_TAG, "pause adsManager");
                adsManager.pause();
            }
        }
        super.onPause();
    }

    /**
     * A failed query is passed to subclasses as false, and the ad area is laid out again in both
     * cases. layoutAdvertisementBlock reads UserProperties itself, not the result given here.
     */
    private void checkAdsStatus(){
        InAppBillingHelper.isAdsRemoved(this, mService, new Callback<Boolean>() {
            @Override
            public void onDone(Boolean result) {
                AdsBaseActivity.this.onAdsStatusUpdate(result);
                layoutAdvertisementBlock();
            }

            @Override
            public void onFailure() {
                AdsBaseActivity.this.onAdsStatusUpdate(false);
                layoutAdvertisementBlock();
            }
        });
    }

    protected void onAdsStatusUpdate(boolean status){

    }

    private void initInAppBilling(){
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    private void destroyInAppBilling(){
        unbindService(mServiceConn);
    }

    /**
     * Invokes the callback immediately when it is non-null, so callers go straight on to their
     * next step.
     */
    protected void showInterstitialAd(net.zenrifen.widgets.Callback callback) {
        if(callback != null) {
            callback.callback();
        }
    }

    private void prepareInterstitialAd(){
    }

    protected AdsContainer adsContainer;
    private AdsManager adsManager;

    private void initAdContainer(){
        // The view is looked up only while the field is still null; later resumes reuse the cached
        // view.
        if(adsContainer == null) {
            adsContainer = (AdsContainer) this.findViewById(R.id.adsContainer);
        }else{
            Log.i(LOG_TAG, "Can not find adsContainer");
        }

        if(adsContainer != null && isAdsVisible()) {
            // The config URL can be overridden by the ads.config.url system property; otherwise
            // the built-in default is used.
            adsManager = AdsManager.getInstance(
                    this,
                    System.getProperty("ads.config.url", "https://ads-config.firebaseapp.com/config_w_tracker.json"),
                    adsContainer
            );
            Log.i(LOG_TAG, "Resume adsManager ...");
            adsManager.go(this);
        }
         // Called even when no container exists, so the placeholder and buttons still match the
         // ads status.
         layoutAdvertisementBlock();
    }

    /**
     * Acts only when ads are removed: it hides the ad views, clears the margins of the buttons
     * container and shrinks the ellipse to 70 dp. When ads are visible it changes nothing, so the
     * inflated layout stays. Each view is null-checked because not every layout contains all of
     * them.
     */
    protected void layoutAdvertisementBlock(){
        TextView adPlaceHolder = (TextView)findViewById(R.id.adPlaceHolder);
        LinearLayout buttonsContainer = (LinearLayout)findViewById(R.id.buttonsContainer);
        EllipseDecoration ellipseDecoration = (EllipseDecoration)findViewById(R.id.ellipseDecoration);

        if(isAdsVisible() == false) {

            if(adsContainer != null){
                adsContainer.setVisibility(View.GONE);
            }

            if(adPlaceHolder != null) {
                adPlaceHolder.setVisibility(View.GONE);
            }

            if(buttonsContainer != null) {
                ViewGroup.LayoutParams lp = buttonsContainer.getLayoutParams();
                ((RelativeLayout.LayoutParams) lp).setMargins(0, 0, 0, 0);
                buttonsContainer.setLayoutParams(lp);
            }


            if(ellipseDecoration != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ellipseDecoration.getLayoutParams();
                lp.height = Utils.dpToPx(70);
                ellipseDecoration.setLayoutParams(lp);
            }
        }
    }

    protected boolean isAdsVisible() {
        return isAdsVisible(this);
    }

    /**
     * Static so callers holding only a Context can ask; it returns true unless UserProperties
     * records that ads were removed.
     */
    public static boolean isAdsVisible(Context context){
        return !UserProperties.isAdsRemoved(context);
    }


}
