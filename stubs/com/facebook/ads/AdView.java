// Stand-in for the Facebook Audience Network SDK class of this name, not the real SDK: it never shows an ad.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * An empty banner: every request fails with AdError.NO_FILL at once.
 */
public class AdView extends FrameLayout implements Ad {

    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        if (adListener != null) {
            adListener.onError(this, AdError.NO_FILL);
        }
    }

    public void destroy() {
        adListener = null;
    }
}
