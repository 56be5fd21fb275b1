/*
 * Vertical layout holding two ad slots, an AdMob banner and a 50dp image loaded by Glide, and the
 * show methods switch which one is visible. The AdMob unit id comes from the admob_unit_id XML
 * attribute and is applied while the views are built. A tap on the image opens the URL set by the
 * latest image banner.
 */
package net.zenrifen.widgets.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import net.zenrifen.widgets.R;
import net.zenrifen.widgets.Utils;

@Deprecated
public class AdsContainer extends LinearLayout implements IAdsContainer, View.OnClickListener {

    private AdView adView;
    private ImageView ecAdImage;
    private String urlToGo;
    private String adMobUnitId;

    public AdsContainer(Context context) {
        this(context, null);
    }

    public AdsContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.VERTICAL);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdsContainer);
            // Read only when inflated from XML; the one-argument constructor leaves the unit id
            // null.
            adMobUnitId = a.getString(R.styleable.AdsContainer_admob_unit_id);
            a.recycle();
        }

        // Runs after the attributes are read, because init applies adMobUnitId to the new AdView.
        init();
    }

    /**
     * Hides AdMob while the image is shown; clicks then open targetUrl.
     */
    @Override
    public void showImageBanner(Context context, String imageUrl, String targetUrl) {
        urlToGo = targetUrl;
        Glide.with(context).load(imageUrl).into(ecAdImage);
        adView.setVisibility(GONE);
        ecAdImage.setVisibility(VISIBLE);
    }

    @Override
    public void showAdMob(AdRequest adRequest) {
        ecAdImage.setVisibility(GONE);
        adView.setVisibility(VISIBLE);
        adView.loadAd(adRequest);
    }

    @Override
    public void pauseAdMob() {
        // Pausing and resuming skip the banner while the image banner hides it.
        if(adView.getVisibility() == VISIBLE)
            adView.pause();
    }

    @Override
    public void resumeAdMob() {
        if(adView.getVisibility() == VISIBLE)
            adView.resume();
    }

    private void init() {
        // Initialize AdMob
        adView = new AdView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adView.setLayoutParams(lp);
        adView.setAdSize(AdSize.BANNER);
        addView(adView);

        // Without the XML attribute, no unit id is set here.
        if(adMobUnitId != null)
            adView.setAdUnitId(adMobUnitId);

        // Initialize ZenriFen Ad image
        ecAdImage = new ImageView(getContext());
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(50));
        ecAdImage.setLayoutParams(lp2);
        ecAdImage.setVisibility(View.GONE);
        addView(ecAdImage);
        // Only clicks on the image are handled; this class gives the AdView no listener.
        ecAdImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Does nothing until showImageBanner has stored a target URL.
        if(urlToGo != null) Utils.goToUrl(getContext(), urlToGo);
    }
}
