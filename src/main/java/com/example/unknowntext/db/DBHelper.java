/*
 * Creates the local SQLite database and exposes thin insert, update and query wrappers. The user
 * table caches the logged-in profile and avatar, and the main table holds per-post like and
 * favourite flags. Each wrapper opens the database through SQLiteOpenHelper when called, so the
 * tables are created on first use.
 */
package com.example.unknowntext.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库: user表缓存登录用户的信息与头像, main表记录点赞和收藏
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "unknowntext.db";
	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// There is no primary key or unique column, so inserting the same objectid twice stores
		// two rows. Callers must choose between update and insert.
		db.execSQL("CREATE TABLE user (objectid TEXT, userid TEXT, psw TEXT, sex INTEGER,"
				+ " phone TEXT, email TEXT, signature TEXT, nick TEXT, headpic BLOB)");
		// ispraise and isfav are INTEGER flags because SQLite has no boolean type.
		db.execSQL("CREATE TABLE main (objectid TEXT, ispraise INTEGER, isfav INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops both tables and recreates them, losing the cached data.
		db.execSQL("DROP TABLE IF EXISTS user");
		db.execSQL("DROP TABLE IF EXISTS main");
		onCreate(db);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		// Returns the new row id, or -1 when the insert fails, as SQLiteDatabase.insert does.
		return getWritableDatabase().insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		// Returns the number of rows changed; 0 means no row matched.
		return getWritableDatabase().update(table, values, whereClause, whereArgs);
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy,
				having, orderBy);
	}
}
