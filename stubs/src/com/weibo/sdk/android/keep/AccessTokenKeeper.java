// Stand-in for the Weibo sign-in SDK (com.weibo.sdk.android.keep.AccessTokenKeeper): keeps a
// token in the app's SharedPreferences (keepAccessToken, the one member
// LoadingActivity calls).
package com.weibo.sdk.android.keep;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

public class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "weibo_access_token";

    public static void keepAccessToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) return;
        SharedPreferences.Editor editor =
                context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putString("token", token.getToken());
        editor.putLong("expiresTime", token.getExpiresTime());
        editor.commit();
    }
}
