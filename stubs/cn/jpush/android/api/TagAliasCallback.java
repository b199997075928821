package cn.jpush.android.api;

import java.util.Set;

/**
 * PLAIN STAND-IN for the JPush client's tag callback (see {@link JPushInterface}).
 */
public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
