// Stand-in for the Weibo sign-in SDK (com.weibo.sdk.android.WeiboAuthListener): the callbacks
// LoadingActivity overrides.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onError(WeiboDialogError e);

    void onCancel();

    void onWeiboException(WeiboException e);
}
