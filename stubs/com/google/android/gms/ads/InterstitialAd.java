// Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd (not served here).
// The app only declares a field of this type and calls nothing on it.
package com.google.android.gms.ads;

public class InterstitialAd {
}
