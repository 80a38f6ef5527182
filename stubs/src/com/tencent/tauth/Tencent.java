// Stand-in for the QQ sign-in SDK (com.tencent.tauth.Tencent): only the members LoadingActivity
// calls. No real sign-in: there is never a session, and calls that would sign in or ask the
// service report that the service is not available here through the listener's error callback.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.open.NetworkUnavailableException;

public class Tencent {
    /** Error code given to listeners: the sign-in service is not part of this build. */
    public static final int ERROR_NOT_AVAILABLE = -1;
    private static final String NOT_AVAILABLE = "QQ sign-in is not available here";

    private final String mAppId;
    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private Tencent(String appId, Context context) {
        mAppId = appId;
        mContext = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public boolean isSessionValid() {
        return false;
    }

    public String getOpenId() {
        return null;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        reportNotAvailable(listener);
        return ERROR_NOT_AVAILABLE;
    }

    public int reAuth(Activity activity, String scope, final IUiListener listener) {
        reportNotAvailable(listener);
        return ERROR_NOT_AVAILABLE;
    }

    public void logout(Context context) {
        // No session to end.
    }

    public void requestAsync(String graphPath, Bundle params, String httpMethod,
            final IRequestListener listener, final Object state) {
        if (listener == null) return;
        mMainHandler.post(new Runnable() {
            public void run() {
                listener.onNetworkUnavailableException(
                        new NetworkUnavailableException(NOT_AVAILABLE), state);
            }
        });
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void reportNotAvailable(final IUiListener listener) {
        if (listener == null) return;
        mMainHandler.post(new Runnable() {
            public void run() {
                listener.onError(new UiError(ERROR_NOT_AVAILABLE, NOT_AVAILABLE, null));
            }
        });
    }
}
