// Stand-in for the Facebook Audience Network SDK class of this name, not the real SDK: it never shows an ad.
package com.facebook.ads;

public class AdError {

    public static final AdError NO_FILL = new AdError();

    private AdError() {
    }
}
