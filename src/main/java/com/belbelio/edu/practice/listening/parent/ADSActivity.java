/*
 * Loads and shows AdMob and Facebook ads for the activities built on it, but only while the stored
 * flag is false and a connection exists. Banners form a fallback chain: admobBanner falls back to
 * a Facebook banner, and facebookBanner or that fallback fall back to admobBannerOnError, which
 * stops there; each step swaps its view into the caller's LinearLayout. A single interstitial
 * lives in one field: loadADS creates and requests it, showAdmobInterstitialAd shows it when
 * ready, and closing it triggers the next request.
 */
package com.belbelio.edu.practice.listening.parent;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.belbelio.edu.practice.listening.common.Config;
import com.belbelio.edu.practice.listening.util.Connectivity;
import com.belbelio.edu.practice.listening.util.StorageUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

/**
 * Base activity for every screen that shows ads. When the stored flag under the key
 * "com.belbelio.edu.practice.listening" is true, or there is no connection, no banner or interstitial
 * request is started.
 */
public class ADSActivity extends AppCompatActivity {
    /**
     * Static, so it holds ADSActivity's fully qualified name even when read from a subclass.
     */
    protected static String TAG = ADSActivity.class.getName();
    /**
     * Facebook banner last placed in a container; each Facebook banner call replaces it.
     */
    private AdView facebookView;
    /**
     * AdMob banner last placed in a container; each AdMob banner call replaces it.
     */
    private com.google.android.gms.ads.AdView mAdView;

    /**
     * Single interstitial shared by the create, request and show methods; a new one replaces it
     * once it is neither loading nor loaded.
     */
    private InterstitialAd adInterstitialAd;


    //init
    protected void initAds() {
        MobileAds.initialize(getApplicationContext(), Config.ADMOB_APP_ID);
    }

    protected void loadADS(Context context) {
        // Only the interstitial is prepared here; banners are requested separately through
        // admobBanner or facebookBanner with a container.
        admobCreateOrLoadInterstitial(context);
    }

    //load ads banner
    protected void admobBanner(final Context context, final LinearLayout adsView) {
        // First link of the chain: an AdMob banner whose load failure hands the same container to
        // facebookBannerOnError. Any exception is caught and ignored, which leaves the container
        // unchanged if it happens before the swap.
        try {
            if (!StorageUtil.loadBool(this, "com.belbelio.edu.practice.listening", false)
                    && Connectivity.isConnected(context)) {
                mAdView = new com.google.android.gms.ads.AdView(context);
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdUnitId(Config.ADMOB_BANNER_ADS_ID);
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adsView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        facebookBannerOnError(context, adsView);
                    }
                });

                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                // Clearing first leaves exactly one banner in the container; without it each call
                // would stack another view in the LinearLayout.
                adsView.removeAllViews();
                adsView.addView(mAdView);
            }
        } catch (Exception e) {

        }
    }

    //if admob ad banner not loaded
    protected void admobBannerOnError(final Context context, final LinearLayout adsView) {
        // Last link of the chain: reached when a Facebook banner fails, and its own failure
        // callback starts no further request.
        try {
            if (!StorageUtil.loadBool(this, "com.belbelio.edu.practice.listening", false)
                    && Connectivity.isConnected(context)) {
                // A banner made before, such as the one whose failure led here, is released first.
                if (mAdView != null) {
                    mAdView.destroy();
                }
                mAdView = new com.google.android.gms.ads.AdView(context);
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdUnitId(Config.ADMOB_BANNER_ADS_ID);
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adsView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                    }
                });

                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                adsView.removeAllViews();
                adsView.addView(mAdView);
            }
        } catch (Exception e) {

        }
    }

    protected void admobCreateOrLoadInterstitial(final Context context) {
        try {
            if (!StorageUtil.loadBool(this, "com.belbelio.edu.practice.listening", false)
                    && Connectivity.isConnected(context)) {
                // A request still loading, or an ad still waiting to be shown, is kept.
                if (adInterstitialAd != null && (adInterstitialAd.isLoading() || adInterstitialAd.isLoaded())) {
                    return;
                }
                // Reached when there is no interstitial yet, or the previous one was shown, closed
                // or failed, since none of those is loading or loaded.
                adInterstitialAd = new InterstitialAd(context);
                adInterstitialAd.setAdUnitId(Config.ADMOB_INTER_ADS_ID);
                adInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // A closed ad is no longer loaded, so the guard above lets this call build
                        // and request the next one for the following show.
                        admobCreateOrLoadInterstitial(context);
                    }
                });

                // admobRequestAd reads adInterstitialAd without checking it, so it must run after
                // the assignment above.
                admobRequestAd();
            }
        } catch (Exception e) {

        }

    }

    protected void showAdmobInterstitialAd() {
        // Checks the flag and connection against getBaseContext. Math.random() falls in [0, 1), so
        // a draw of 0.42 tries to show while 0.83 does nothing, roughly seven calls in ten.
        if (!StorageUtil.loadBool(this, "com.belbelio.edu.practice.listening", false)
                && Connectivity.isConnected(getBaseContext())) {
            //show with a 70% chance
            if (Math.random() < 0.7) {
                if (adInterstitialAd != null && adInterstitialAd.isLoaded()) {
                    adInterstitialAd.show();
                } else {
                    // An ad that is not ready is not shown on this call; a request is started
                    // instead so a later call can show it.
                    admobCreateOrLoadInterstitial(this);
                }
            }
        }
    }

    private void admobRequestAd() {
        // Skips a new request while one is in flight or an ad is waiting, so repeated calls do not
        // start a second load on the same object.
        if (!adInterstitialAd.isLoading() && !adInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adInterstitialAd.loadAd(adRequest);
        }
    }


    /**
     * Alternative start of the chain: a Facebook banner whose error hands the container to
     * admobBannerOnError. The flag is read from this activity and connectivity from the passed
     * context.
     */
    protected void facebookBanner(final Context context, final LinearLayout adsView) {
        try {
            if (!StorageUtil.loadBool(this, "com.belbelio.edu.practice.listening", false) && Connectivity.isConnected(context)) {
                facebookView = new AdView(this, Config.FACEBOOK_BANNER_ADS_ID, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                facebookView.setAdListener(new com.facebook.ads.AdListener() {

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        admobBannerOnError(context, adsView);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        adsView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                });
                facebookView.loadAd();
                adsView.removeAllViews();
                adsView.addView(facebookView);
            }
        } catch (Exception e) {

        }
    }

    //if ad facebook not loaded
    protected void facebookBannerOnError(final Context context, final LinearLayout adsView) {
        try {
            // Builds the Facebook banner with no flag or connection check of its own; when reached
            // from admobBanner's failure callback, that method has already checked both.
            facebookView = new AdView(this, Config.FACEBOOK_BANNER_ADS_ID, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            facebookView.setAdListener(new com.facebook.ads.AdListener() {

                @Override
                public void onError(Ad ad, AdError adError) {
                    admobBannerOnError(context, adsView);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    adsView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

            });
            facebookView.loadAd();
            adsView.removeAllViews();
            adsView.addView(facebookView);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        // Either banner view may be null when no banner of that kind was built.
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (facebookView != null) {
            facebookView.destroy();
        }
        super.onDestroy();
    }
}
