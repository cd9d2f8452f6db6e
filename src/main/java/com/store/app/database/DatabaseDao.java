/*
 * Reads and writes the local SQLite tables that DatabaseHelper creates. Static methods take a
 * helper on each call, and instance methods use the helper passed to the constructor. Every write
 * method opens a writable database and closes it before returning. Updates match the row whose mid
 * is "0", so the member and special tables each act as a single row keyed that way. The
 * multi-column queries flatten each row into one list in column order, so callers must read it in
 * fixed-size groups.
 */
package com.store.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseDao {

	private DatabaseHelper dbHelper;

	public DatabaseDao(DatabaseHelper d) {
		dbHelper = d;
	}


	/**-- 插入会员(静态) **/
	public static long insertMember(DatabaseHelper database,long account,String password,long memberid,String memberkey,
									String trade_name,String linkman,String first_time) {
		SQLiteDatabase db = database.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("account", account);
		cv.put("password", password);
		cv.put("memberid", memberid);
		cv.put("memberkey", memberkey);
		cv.put("trade_name", trade_name);
		cv.put("linkman", linkman);
		cv.put("first_time", first_time);

		// insert returns the new row id, or -1 if the insert fails instead of throwing.
		long row = db.insert("member", null, cv);
		db.close();
		return row;
	}

	/**
	 * time_sign is the value queryRecords filters on; every field is stored as given in string
	 * form.
	 */
	public static long insertRecord(DatabaseHelper database ,String money,String time,String card_number,String time_sign,String save_states)
	{
		SQLiteDatabase db = database.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("money", money);
		cv.put("time", time);
		cv.put("card_number", card_number);
		cv.put("time_sign", time_sign);
		cv.put("save_states", save_states);
		long row = db.insert("record", null, cv);
		db.close();
		return row;
	}

	public static long insertCard(DatabaseHelper database,long card_id,String card_name,String card_number)
	{
		SQLiteDatabase db = database.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("card_id", card_id);
		cv.put("card_name", card_name);
		cv.put("card_number", card_number);
		long row = db.insert("card", null, cv);
		db.close();
		return row;
	}

	/**插入记录到数据库**/
	public void insertColumnValue(String table , String columns,String values)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// Only one column is written, so the other columns of the new row are left null.
		cv.put(columns, values);
		db.insert(table, null, cv);
		db.close();
	}
	/**
	 * 插入member表
	 * **/
	public void insertMemberTokens(int mid , String usertoken ,String apptoken ,String code ,String inputAccount , String inputMemberpassword ,String memberid)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// The mid written here is what the update methods match; they look only for mid "0".
		cv.put("mid", mid);
		cv.put("app_token", apptoken);
		cv.put("user_token", usertoken);
		cv.put("security_code", code);

		cv.put("account", inputAccount);
		cv.put("password", inputMemberpassword);
		cv.put("member_id", memberid);


		db.insert("member", null, cv);
		db.close();
	}

	//  更新数据库表special
	public void updateSpecial(String column1 , String value1 , String column2,String value2,
			String column3,String value3)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(column1, value1);
		cv.put(column2, value2);
		cv.put(column3, value3);
		// Only rows with mid "0" change; if no such row exists nothing is updated and no row is
		// created.
		db.update("special", cv, "mid=?", new String[]{"0"});
		db.close();
	}
	/**
	 * 更新数据库表
	 * **/
	public void updateColumnValue(String table , String columns,String values)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(columns, values);
		db.update(table, cv, "mid=?", new String[]{"0"});
		db.close();
	}

	/**
	 * 更新member表的apptoken，和updatakey
	 * **/
	public void updateMemberSecurity(String apptoken , String code )
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("app_token", apptoken);
		cv.put("security_code", code);
		db.update("member", cv, "mid=?", new String[]{"0"});
		db.close();
	}

	/**
	 * 更新member表的usertoken,apptoken和updatakey
	 * **/
	public void updateMemberTokens(String usertoken ,String apptoken ,String code ,String memberid,String mobile)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("user_token", usertoken);
		cv.put("app_token", apptoken);
		cv.put("security_code", code);
		cv.put("member_id", memberid);
		cv.put("mobile", mobile);
		db.update("member", cv, "mid=?", new String[]{"0"});
		db.close();
	}

	/**更改商家的商铺名称**/
	public static int updateTradeInfo(DatabaseHelper database ,String table , String memberid,String tradename ,String linkman)
	{
		SQLiteDatabase db = database.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("trade_name", tradename);
		cv.put("linkman", linkman);
		// Matches rows on the memberid column and returns how many rows were changed.
		int row = db.update(table, cv, "memberid=?", new String[]{memberid});
		db.close();
		return row;
	}

	/**--删除会员，1号账户**/
	public static void deleteMembers(DatabaseHelper database)
	{
		SQLiteDatabase db = database.getWritableDatabase();
		// Removes only the row whose autoincrement id is 1.
		db.delete("member", "id=?", new String[]{"1"});
	    db.close();;
	}

	/**获得当前小时的时间戳**/
	public String currentHourString()
	{
		// Precise only to the hour, so two calls within the same hour return the same string.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH");
		return sDateFormat.format(new java.util.Date());
	}

	/**
	 * 查询数据库字段数据库
	 * **/
	public List<String> queryColumn(String table ,String columns)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query(table, new String[]{columns}, null, null, null, null, null);
		List<String> list =new ArrayList<String>() ;
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while(!cursor.isAfterLast())
		{			
			list.add(cursor.getString(0));
			cursor.moveToNext();
		}
		return list;
	}
	
	/**
	 * 查询数据库的account和password
	 * 
	 * */

	public List<String> queryAccounts()
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Two entries per row, account then password, so entry 2k is an account and entry 2k+1 its
		// password.
		Cursor cursor = db.query("member", new String[]{"account","password"}, null, null, null, null, null);
		List<String> list =new ArrayList<String>() ;
		cursor.moveToFirst();
		while(!cursor.isAfterLast())
		{			
			list.add(cursor.getString(0));
			list.add(cursor.getString(1));
			cursor.moveToNext();
		}
		return list;
	}


	public List<String> queryPosterImages()
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Five entries per row, so the first row fills indices 0 to 4, the second 5 to 9, and so
		// on.
		Cursor cursor = db.query("thisimages", new String[]{"posterone","postertwo","posterthree","posterfour","posterfive"}, null, null, null, null, null);
		List<String> list =new ArrayList<String>() ;
		cursor.moveToFirst();
		while(!cursor.isAfterLast())
		{			
			list.add(cursor.getString(0));
			list.add(cursor.getString(1));
			list.add(cursor.getString(2));
			list.add(cursor.getString(3));
			list.add(cursor.getString(4));
			cursor.moveToNext();
		}
		return list;
	}


	public List<String> querySpecial()
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Six entries per row, in the order of the column array above.
		Cursor cursor = db.query("special", new String[]{"subtract","reach_amount","reduce_number","present","conditions_present","given_number"}, null, null, null, null, null);
		List<String> list =new ArrayList<String>() ;
		cursor.moveToFirst();
		while(!cursor.isAfterLast())
		{
			list.add(cursor.getString(0));
			list.add(cursor.getString(1));
			list.add(cursor.getString(2));
			list.add(cursor.getString(3));
			list.add(cursor.getString(4));
			list.add(cursor.getString(5));
			cursor.moveToNext();
		}
		return list;
	}



	//返回的list中的数据为按此顺序排列:account,password,member_id,user_token,security_code.每隔5个数据为1个member
	public List<String> queryMembers()
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query("member", new String[]{"account","password","member_id","user_token","security_code"},
				null, null, null, null, null);
		List<String> list =new ArrayList<String>() ;
		cursor.moveToFirst();
		while(!cursor.isAfterLast())
		{
			list.add(cursor.getString(0));
			list.add(cursor.getString(1));
			list.add(cursor.getString(2));
			list.add(cursor.getString(3));
			list.add(cursor.getString(4));
			cursor.moveToNext();
		}
		return list;
	}
	public static List<Map<String,String>> queryRecords(DatabaseHelper database , String time_sign)
	{
		SQLiteDatabase db=database.getWritableDatabase();
		Cursor cursor=db.query("record", new String[]{"money","time","card_number","time_sign","save_states"}, "time_sign=?", new String[]{time_sign},
				null, null, null);
		List<Map<String,String>> list=new ArrayList<Map<String,String>>();
		cursor.moveToFirst();
		while(!cursor.isAfterLast())
		{
			Map<String,String> map = new HashMap<String,String>(); 	
			map.put("money", cursor.getString(0));
			map.put("time", cursor.getString(1));
			map.put("card_number", cursor.getString(2));
			map.put("time_sign", cursor.getString(3));
			map.put("save_states", cursor.getString(4));
			// Each row is inserted at index 0, so the list is in reverse cursor order and the last
			// row read comes first.
			list.add(0,map);
			cursor.moveToNext();
		}
		return list;
	}

	public void clearMembers()
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "delete from member";
		// Deletes every member row; delete does not reset the autoincrement counter that SQLite
		// keeps in sqlite_sequence.
		db.execSQL(sql);
	}

	//重置sqlite_sequence中的自增序列
	private void resetMemberSequence(DatabaseHelper database) 
	{
		SQLiteDatabase db = database.getWritableDatabase();
		String string = "update sqlite_sequence set seq=0 where name=music";
		db.execSQL(string);
	}
}
