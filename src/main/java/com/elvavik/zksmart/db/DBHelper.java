/*
 * Opens the app's SQLite database, creating every table from the statements in DBSQLiteString on
 * first install and rebuilding the gateway device table when upgrading to version 2. The upgrade
 * renames the old table, creates the new one, copies each row with one extra empty column, then
 * drops the renamed copy.
 */
package com.elvavik.zksmart.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on databases that are still at a
	 * lower version.
	 */
	private static final int VERSION = 2;
	private static final String DB_NAME = "zksmart.db";
	private String CREATE_TEMP_GW_DEVICE_TABLE = "alter table gw_device_list rename to temp_gw_device_list";
	/**
	 * The appended '' fills the last column of the new table, so the copy works only when the old
	 * table has exactly one column fewer, in the same order as the new one.
	 */
	private String INSERT_DATA= "insert into gw_device_list select *,'' from temp_gw_device_list";
	private String DROP_TEMP_GW_DEVICE_TABLE = "drop table temp_gw_device_list";
	private SQLiteDatabase db;
	
	public DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
		// Opening the database here runs onCreate or onUpgrade as soon as the helper is
		// constructed.
		db = getWritableDatabase();
	}
	/**
	 * Returns the cached handle while it is open; after it has been closed, a new handle comes
	 * from getWritableDatabase and is not stored back into the field.
	 */
	public SQLiteDatabase getDB(){
		if(db!=null&&db.isOpen()){
			return db;
		}else{
			return getWritableDatabase();
		}
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DBSQLiteString.CREATE_DEVICE_TPYE_TABLE);
		db.execSQL(DBSQLiteString.CREATE_WEATHER_TABLE);
		db.execSQL(DBSQLiteString.CREATE_ALERT_TABLE);
		db.execSQL(DBSQLiteString.CREATE_WARNING_TABLE);
		db.execSQL(DBSQLiteString.CREATE_NOTICE_TABLE);
		db.execSQL(DBSQLiteString.CREATE_GW_DEVICE_TABLE);
		db.execSQL(DBSQLiteString.CREATE_MEMBER_TABLE);
		db.execSQL(DBSQLiteString.CREATE_CONFIG_TABLE);
		db.execSQL(DBSQLiteString.CREATE_USERINFO_TABLE);
		db.execSQL(DBSQLiteString.CREATE_HINT_TABLE);
		db.execSQL(DBSQLiteString.CREATE_DEVICE_TABLE);
		db.execSQL(DBSQLiteString.CREATE_VIDEO_MSG_TABLE);
		db.execSQL(DBSQLiteString.CREATE_GWSTATUS_TABLE);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the target version is checked, so the rebuild runs for any older version moving to
		// 2.
		if(newVersion == 2){
			db.execSQL(CREATE_TEMP_GW_DEVICE_TABLE);
			db.execSQL(DBSQLiteString.CREATE_GW_DEVICE_TABLE);
			db.execSQL(INSERT_DATA);
			db.execSQL(DROP_TEMP_GW_DEVICE_TABLE);
		}
	}

}
