// Stand-in for the analytics SDK (com.umeng.analytics.MobclickAgent): only the members
// BaseActivity and WelcomeActivity call. Nothing is recorded or sent; there is no remote
// configuration, so getConfigParams gives "".
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static String getConfigParams(Context context, String key) {
        return "";
    }
}
