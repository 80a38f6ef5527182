// Stand-in for the Weibo sign-in SDK (com.weibo.sdk.android.Weibo): only the member
// LoadingActivity calls (getInstance). No real sign-in.
package com.weibo.sdk.android;

public class Weibo {
    private static Weibo sInstance;

    private final String mAppKey;
    private final String mRedirectUrl;

    private Weibo(String appKey, String redirectUrl) {
        mAppKey = appKey;
        mRedirectUrl = redirectUrl;
    }

    public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
        if (sInstance == null) {
            sInstance = new Weibo(appKey, redirectUrl);
        }
        return sInstance;
    }
}
