/*
 * Stand-in for the JPush Android SDK, which no registry serves: the callback that
 * JPushInterface.setAlias answers through.
 */
package cn.jpush.android.api;

import java.util.Set;

/**
 * Receives the outcome of a JPushInterface.setAlias call: a code (0 means success), the alias and
 * the tags that were set.
 */
public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}
