/*
 * Process-wide store that records, per permission name, whether the last request result granted
 * it.
 */
package com.store.app.hyphenate.permissions;

import java.util.HashMap;
import java.util.Map;

import android.content.pm.PackageManager;

/**
 * Keeps the answers to the runtime permission requests made from the chat screens.
 */
public class PermissionHelper {

	/**
	 * Created eagerly at class load, so getInstance never returns null and needs no locking.
	 */
	private static final PermissionHelper instance = new PermissionHelper();

	private final Map<String, Boolean> granted = new HashMap<String, Boolean>();

	public static PermissionHelper getInstance() {
		return instance;
	}

	public synchronized void handlePermissionsResult(String[] permissions, int[] grantResults) {
		// Stops at the shorter array if the lengths differ; a permission listed twice keeps its
		// last result, and a later request overwrites earlier answers.
		for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
			granted.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
		}
	}
}
