package com.belbelio.edu.practice.listening.common;

/**
 * Ad ids. These are placeholders: the ad classes in stubs/ never show an ad.
 */
public class Config {
    public static final String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    public static final String ADMOB_BANNER_ADS_ID = "ca-app-pub-0000000000000000/0000000000";
    public static final String ADMOB_INTER_ADS_ID = "ca-app-pub-0000000000000000/0000000001";
    public static final String FACEBOOK_BANNER_ADS_ID = "000000000000000_000000000000000";
}
