/*
 * Opens the local contacts SQLite database and creates its single table, where imuserid is UNIQUE
 * so each IM user has at most one row.
 */
package com.hyphenate.easeui.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local store of IM contacts: nickname and avatar by IM user id.
 */
public class DBHelper_hy extends SQLiteOpenHelper {

	private static final String DB_NAME = "hy_user.db";
	/**
	 * Raising this runs onUpgrade, which drops the table and recreates it, so every stored contact
	 * is lost.
	 */
	private static final int DB_VERSION = 1;
	public static final String TABLE_USER = "hy_user";

	public DBHelper_hy(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_USER + " (id INTEGER PRIMARY KEY AUTOINCREMENT, memberid TEXT, "
				+ "imuserid TEXT UNIQUE, nickname TEXT, faceimgid TEXT, faceimg TEXT, isme TEXT, other TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
		onCreate(db);
	}
}
