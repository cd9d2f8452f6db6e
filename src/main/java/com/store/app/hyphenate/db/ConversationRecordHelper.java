/*
 * Deletes the locally kept user row for a conversation, keyed by its IM id, from the app's user
 * table.
 */
package com.store.app.hyphenate.db;

import android.app.Activity;

import com.hyphenate.easeui.model.DBHelper_hy;

/**
 * Removes the locally kept record (name, avatar) of a conversation's partner or group.
 */
public class ConversationRecordHelper {

	private final DBHelper_hy dbHelper;

	public ConversationRecordHelper(Activity activity) {
		dbHelper = new DBHelper_hy(activity);
	}

	public void deleteRecord(String conversationId) {
		// Removes every row whose imuserid equals the id; an id with no row deletes nothing and
		// raises no error.
		dbHelper.getWritableDatabase().delete(DBHelper_hy.TABLE_USER, "imuserid = ?", new String[] { conversationId });
	}
}
