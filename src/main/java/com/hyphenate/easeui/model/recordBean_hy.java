/*
 * Saves and looks up contact rows by imuserid, merging partial updates into an existing row
 * instead of overwriting it with blanks.
 */
package com.hyphenate.easeui.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

/**
 * Reads and writes IM contacts in {@link DBHelper_hy}.
 */
public class recordBean_hy {

	/**
	 * Adds the contact, or fills in the stored one: empty values keep what is stored.
	 * Returns true when a row was written.
	 */
	public boolean saveMember(DBHelper_hy helper, String memberid, String imuserid, String nickname,
			String faceimgid, String faceimg, String isme) {
		// Without a key nothing can be matched or inserted, so the database is not opened.
		if (TextUtils.isEmpty(imuserid)) {
			return false;
		}
		ContentValues values = new ContentValues();
		put(values, "memberid", memberid);
		put(values, "nickname", nickname);
		put(values, "faceimgid", faceimgid);
		put(values, "faceimg", faceimg);
		put(values, "isme", isme);
		SQLiteDatabase db = helper.getWritableDatabase();
		// The lookup decides update versus insert; on update imuserid is never in values, so the
		// key is not rewritten, and if every field was empty nothing is written and false is
		// returned.
		if (findMember_other(helper, imuserid) != null) {
			return values.size() > 0
					&& db.update(DBHelper_hy.TABLE_USER, values, "imuserid = ?", new String[] { imuserid }) > 0;
		}
		values.put("imuserid", imuserid);
		// insert gives -1 on failure, such as a UNIQUE violation, which becomes false.
		return db.insert(DBHelper_hy.TABLE_USER, null, values) != -1;
	}

	public HyUserDao findMember_other(DBHelper_hy helper, String imuserid) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT id, memberid, imuserid, nickname, faceimgid, faceimg, isme, other FROM "
				+ DBHelper_hy.TABLE_USER + " WHERE imuserid = ?", new String[] { imuserid });
		try {
			// imuserid is UNIQUE, so the first row is the only match; the finally block closes the
			// cursor on both returns.
			if (!cursor.moveToFirst()) {
				return null;
			}
			// Columns are read by index in SELECT order, so the query and this constructor call
			// must change together; NULL text comes back as null.
			return new HyUserDao(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
					cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7));
		} finally {
			cursor.close();
		}
	}

	private void put(ContentValues values, String column, String value) {
		if (!TextUtils.isEmpty(value)) {
			values.put(column, value);
		}
	}
}
