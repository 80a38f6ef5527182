// Stand-in for the push SDK (cn.jpush.android.api.TagAliasCallback): the callback WelcomeActivity
// passes to JPushInterface.setAliasAndTags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
