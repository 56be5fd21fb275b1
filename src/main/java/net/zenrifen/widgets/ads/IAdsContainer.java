package net.zenrifen.widgets.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/**
 * Stab Interface to abstract showing of some kinds on graphical widgets, like banners, dialogs, alf widgets of a toasts
 */
public interface IAdsContainer {

    /**
     * The first argument is the image source and the second is the click target. AdsManager passes
     * (source, url) in that order.
     */
    void showImageBanner(Context context, String imageUrl, String targetUrl);

    void showAdMob(AdRequest adRequest);

    void pauseAdMob();

    void resumeAdMob();

}
