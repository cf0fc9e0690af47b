/*
 * Opens the app's SQLite database, which has a key/value table PedometerConfig and a step table
 * eonPedometer. Step rows hold a lap id, a long-form date, a yyyyMMdd date and a count. Creation
 * seeds the Sensitivity1 threshold with 700. Any version upgrade drops both tables and recreates
 * them, so all stored steps and settings are lost.
 */
package com.calretix.Pedometer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBHelper extends SQLiteOpenHelper {
	public static int dbVer = 1;
	public static String dbNm = "eonPedometer.db";
	public MyDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		db.execSQL("CREATE TABLE PedometerConfig(_id INTEGER PRIMARY KEY AUTOINCREMENT,  key TEXT, data TEXT  );");
		db.execSQL("CREATE TABLE eonPedometer (lapId INTEGER , ymd varchar(255) , ymd2 varchar(255)  , cnt INTEGER ); ");
		
		this.putKeyData(db, "Sensitivity1", "700");
		this.putKeyData(db, "sflag", "Y");
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS PedometerConfig;");
		db.execSQL("DROP TABLE IF EXISTS eonPedometer;");
		onCreate(db);
	}

	/**
	 * Upsert: if the key is absent it inserts a row, otherwise it updates every row with that key.
	 * Single quotes in the stored values are turned into backticks.
	 */
	public void putKeyData(SQLiteDatabase db, String key, String data) {
		Cursor cursor = db.rawQuery("SELECT data FROM PedometerConfig WHERE key='" + key + "'", null);
		if(cursor.getCount() == 0) {
			db.execSQL("insert into PedometerConfig (key ,data) values  ( '" + key.replaceAll("'", "`") + "' , '" + data.replaceAll("'", "`") + "' );");
		} else {
			db.execSQL("update PedometerConfig set data = '" + data.replaceAll("'", "`") + "'  where key ='" + key.replaceAll("'", "`") + "'  ");
		}
		cursor.close();
	}
	
	/**
	 * Returns null when the key is absent; otherwise it returns the data of the first matching
	 * row.
	 */
	public String getKeyData(SQLiteDatabase db, String key) {
		Cursor cursor = db.rawQuery("SELECT data FROM PedometerConfig WHERE key='" + key + "'", null);
		if(cursor.getCount() == 0) {
			cursor.close();
			return null;
		} else {
			cursor.moveToNext();
			String data = cursor.getString(0);
			cursor.close();
			return data;
		}
	}
}
