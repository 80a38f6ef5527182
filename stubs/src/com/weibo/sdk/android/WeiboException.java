// Stand-in for the Weibo sign-in SDK (com.weibo.sdk.android.WeiboException): the exception
// WeiboAuthListener.onWeiboException receives.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
    public WeiboException(String message) {
        super(message);
    }
}
