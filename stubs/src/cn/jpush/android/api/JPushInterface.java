// Stand-in for the push SDK (cn.jpush.android.api.JPushInterface): only the members
// WelcomeActivity calls. No push service: init does nothing, and setAliasAndTags answers the
// callback as the service does on success (code 0, the alias, the tags) on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        // Nothing to start.
    }

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
            final TagAliasCallback callback) {
        if (callback == null) return;
        sMainHandler.post(new Runnable() {
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }
}
