/*
 * Keeps a push alias and tag set in private SharedPreferences and reports back to the callback
 * synchronously with result code 0; the shown code sends nothing over the network.
 */
package com.store.app.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import cn.jpush.android.api.TagAliasCallback;

public class PushManager {
	private static final String PREFS = "alias";

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		prefs.edit().putString("alias", alias).apply();
		if (callback != null) {
			// Passes the stored tags, or null if setTags has never run.
			callback.gotResult(0, alias, prefs.getStringSet("tags", null));
		}
	}

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Null tags are stored as an empty set; a copy is stored so later changes to the caller's
		// set are not written back.
		prefs.edit().putStringSet("tags", tags == null ? new HashSet<String>() : new HashSet<String>(tags)).apply();
		if (callback != null) {
			// Reports the caller's own tags argument, possibly null, and "" when no alias was ever
			// stored; apply updates the in-memory values at once, so reads right after see the new
			// values.
			callback.gotResult(0, prefs.getString("alias", ""), tags);
		}
	}
}
