// Stand-in for the Google Mobile Ads SDK class of this name, not the real SDK: it never shows an ad.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Never loads: every request fails with "no fill" (error code 3) at once, so show() is never reached.
 */
public final class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(3);
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return false;
    }

    public void show() {
    }
}
