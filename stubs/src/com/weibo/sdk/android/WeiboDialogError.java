// Stand-in for the Weibo sign-in SDK (com.weibo.sdk.android.WeiboDialogError): the error
// WeiboAuthListener.onError receives (LoadingActivity reads getMessage()).
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
    public WeiboDialogError(String message) {
        super(message);
    }
}
