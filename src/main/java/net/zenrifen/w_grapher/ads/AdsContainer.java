/*
 * Vertical layout holding two alternative banners: an AdMob AdView and an ImageView loaded with
 * Glide that opens a URL when tapped. showImageBanner pauses and hides the AdMob view and shows
 * the image, while showAdMob hides the image, then resumes the AdMob view and loads an ad.
 * pauseAdMob and resumeAdMob act only while the AdMob view is visible. The AdMob unit id may come
 * from the admob_unit_id XML attribute at construction.
 */
package net.zenrifen.w_grapher.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import net.zenrifen.widgets.R;
import net.zenrifen.widgets.Utils;
import net.zenrifen.widgets.ads.IAdsContainer;

public class AdsContainer extends LinearLayout implements IAdsContainer, View.OnClickListener {

    private static final String LOG_TAG = "EC_ADS_CNTR";

    private AdView adView;

    private ImageView ecAdImage;

    private String urlToGo;

    private String adMobUnitId;


    public AdsContainer(Context context) {
        // Instances built in code have no attributes, so no unit id is applied.
        this(context, null);
    }

    public AdsContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation( LinearLayout.VERTICAL );
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);

        // The attribute is read before init() because init applies adMobUnitId to the AdView;
        // recycle releases the TypedArray.
        if( attrs != null ) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AdsContainer );
            this.adMobUnitId = typedArray.getString(R.styleable.AdsContainer_admob_unit_id);
            typedArray.recycle();
        }
        init();

    }

    @Override
    public void showImageBanner( Context context, String imageUrl, String urlToGo ) {
        // The URL is stored for onClick; Glide loads the image asynchronously, so the view can be
        // shown before the picture arrives.
        this.urlToGo = urlToGo;

        Glide.with(context)
            .load( imageUrl )
            .into( ecAdImage );

        // Once paused and GONE, the AdMob view is skipped by pauseAdMob and resumeAdMob until
        // showAdMob makes it visible again.
        adView.pause();
        adView.setVisibility(GONE);
        ecAdImage.setVisibility(VISIBLE);
    }

    @Override
    public void showAdMob( AdRequest adRequest ) {
        ecAdImage.setVisibility(GONE);
        adView.setVisibility(VISIBLE);
        // resume undoes the pause done in showImageBanner before a new ad is requested.
        adView.resume();
        adView.loadAd(adRequest);
    }

    /**
     * do not pause AdMob banner if it is not visible
     */
    @Override
    public void pauseAdMob() {
        if( adView.getVisibility() == VISIBLE ) {
            Log.i(LOG_TAG, "pause AdMob");
            adView.pause();
        }
    }

    @Override
    public void resumeAdMob() {
        if( adView.getVisibility() == VISIBLE ) {
            Log.i(LOG_TAG, "resum AdMob");
            adView.resume();
        }
    }

    private void init() {
        adView = new AdView( getContext() );
        // The listener only logs ad events; failures are not retried here.
        adView.setAdListener( new AdListener(){
            @Override
            public void onAdClosed() {
                Log.i(LOG_TAG, "adView: closed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i(LOG_TAG, "adView: failed to load: " + errorCode );
            }

            @Override
            public void onAdLeftApplication() {
                Log.i(LOG_TAG, "adView: left application");
            }

            @Override
            public void onAdOpened() {
                Log.i(LOG_TAG, "adView: opened");
            }

            @Override
            public void onAdLoaded() {
                Log.i(LOG_TAG, "adView: loaded");
            }
        } );

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
        adView.setLayoutParams(lp);
        // The Google Mobile Ads SDK needs both the ad size and the unit id set before the first
        // loadAd call.
        adView.setAdSize(AdSize.BANNER);

        addView(adView );

        if( this.adMobUnitId != null ) {
            adView.setAdUnitId( this.adMobUnitId );
        }

        ecAdImage = new ImageView( getContext() );
        // The image gets a fixed 50dp height, the same height as AdSize.BANNER.
        LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dpToPx(50));
        ecAdImage.setLayoutParams(lp2);
        ecAdImage.setVisibility(GONE);
        addView(ecAdImage);

        ecAdImage.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Taps before any showImageBanner call do nothing, because urlToGo is still null.
        if( this.urlToGo != null ) {
            Utils.goToUrl(getContext(), this.urlToGo);
        }
    }
}
