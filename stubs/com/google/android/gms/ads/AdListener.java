// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (not served here).
// Only the callbacks the app overrides; the stand-in AdView never fetches an ad, so none is called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
