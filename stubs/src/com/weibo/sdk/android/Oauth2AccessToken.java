// Stand-in for the Weibo sign-in SDK (com.weibo.sdk.android.Oauth2AccessToken): a token and its
// expiry, with the members LoadingActivity and AccessTokenKeeper use.
package com.weibo.sdk.android;

import android.text.TextUtils;

public class Oauth2AccessToken {
    private String mToken = "";
    private long mExpiresTime = 0;

    public Oauth2AccessToken() {
    }

    /** expiresIn: seconds from now, as the service gives it. */
    public Oauth2AccessToken(String token, String expiresIn) {
        mToken = token == null ? "" : token;
        setExpiresIn(expiresIn);
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken)
                && (mExpiresTime == 0 || System.currentTimeMillis() < mExpiresTime);
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token == null ? "" : token;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        mExpiresTime = expiresTime;
    }

    public void setExpiresIn(String expiresIn) {
        if (expiresIn == null || expiresIn.equals("") || expiresIn.equals("0")) return;
        try {
            mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn.trim()) * 1000L;
        } catch (NumberFormatException e) {
            mExpiresTime = 0;
        }
    }
}
