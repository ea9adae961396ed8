// Stand-in for the Google Mobile Ads SDK class of this name, not the real SDK: it never shows an ad.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
