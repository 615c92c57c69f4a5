/*
 * Opens the SQLite database "camera_db" at version 1 and creates the download_task table the first
 * time the database is made. The column-name constants repeat the column names declared in
 * CREATE_DL_TABLE, so callers can build queries and value maps without spelling the names again.
 * onUpgrade only logs the two version numbers and runs no SQL, so raising DB_VER leaves the
 * existing table exactly as it was.
 */
package com.selviria.leautocamera.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selviria.leautocamera.utils.Logger;

public class CameraDBHelper extends SQLiteOpenHelper {	
	
	/**
	 * 创建下载记录表
	 */
	public static final String CREATE_DL_TABLE = "create table download_task("
			+ "url varchar(256) primary key, " + "md5 varchar(64), "
			+ "version varchar(20),"+"type varchar(32), "
			+ "flag integer, " + "state integer, " + "filepath varchar(256), "
			+ "filename varchar(128), " + "total integer, " + "current integer, "
			
			+ "packagename varchar(128), app_version integer)";
	
	
	private static final String TAG = CameraDBHelper.class.getSimpleName();
	/**
	 * 数据库名
	 */
	public static final String DB_NAME = "camera_db";
	
	/**
	 * 数据库版本号
	 */
	public static final int DB_VER = 1;

	/**
	 * 下载记录表名
	 */
	public static final String TABLE_TASK = "download_task";
	/**
	 * url is the table's primary key, so each download URL can hold only one row, and a second row
	 * with the same url breaks the key.
	 */
	public static final String _URL = "url";
	public static final String _MD5 = "md5";
	public static final String _VERSION = "version";
	public static final String _TYPE = "type";

	public static final String _FLAG = "flag";
	public static final String _STATE = "state";
	public static final String _PATH = "filepath";
	public static final String _NAME = "filename";

	/**
	 * total and current are integer columns.
	 */
	public static final String _TOTALSIZE = "total";
	public static final String _CURRENT = "current";

	public static final String _PACKAGENAME = "packagename";
	public static final String _APPVERSION = "app_version";
	

	
	public CameraDBHelper(Context context) {
		// The null factory gives default cursors. DB_VER is compared with the stored version to
		// decide whether onCreate or onUpgrade runs.
		super(context, DB_NAME, null, DB_VER);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建下载记录表
		db.execSQL(CREATE_DL_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only logs here: no table is altered or dropped, so new columns never reach an existing
		// database.
		Logger.d(TAG,"onUpgrade happen---> current version:"+oldVersion+", target version:"+newVersion);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
}
