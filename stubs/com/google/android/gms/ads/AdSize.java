// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize (not served here).
// Only the standard banner the app uses, sized in dp as the real one (320 x 50).
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    final int widthDp;
    final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
