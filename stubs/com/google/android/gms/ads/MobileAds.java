// Stand-in for the Google Mobile Ads SDK class of this name, not the real SDK: it never shows an ad.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
