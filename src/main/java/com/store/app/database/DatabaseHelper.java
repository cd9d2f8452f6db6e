/*
 * Opens or creates the app's SQLite file "database.db" at schema version 1. On the first open it
 * creates four tables, each with an autoincrement id and a mid column, which is what DatabaseDao's
 * updates filter on.
 */
package com.store.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{
	/**
	 * onUpgrade runs only when this number is higher than the version stored in an existing file.
	 */
	private static final int VERSION=1;
	private static final String DATEBASE_NAME="database.db";
	public DatabaseHelper(Context context)
	{
		super(context,DATEBASE_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db){
		String sql="create table member (id integer primary key autoincrement,mid BIGINT,account varchar(50),password varchar(50),member_id BIGINT,security_code varchar(100),user_token varchar(200),mobile varchar(50),app_token varchar(256))";
		db.execSQL(sql);
		// The columns of special and thisimages match the lists that DatabaseDao.querySpecial and
		// queryPosterImages read.
		sql="create table special (id integer primary key autoincrement,mid BIGINT,service_list varchar(500),subtract BIGINT,reach_amount varchar(20),reduce_number varchar(20),present BIGINT,conditions_present varchar(20),given_number integer)";
		db.execSQL(sql);
		sql="create table thisimages (id integer primary key autoincrement,mid BIGINT,street_images varchar(100),posterone varchar(100),postertwo varchar(100),posterthree varchar(100),posterfour varchar(100),posterfive varchar(100))";
		db.execSQL(sql);
		sql="create table netaddressimages (id integer primary key autoincrement,mid BIGINT,street_images varchar(100),posterone varchar(100),postertwo varchar(100),posterthree varchar(100),posterfour varchar(100),posterfive varchar(100))";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql  = "alter table person add account varchar(20)";
		db.execSQL(sql);
	}
	
	
}
