/*
 * Opens OneHome.db at schema version 2 with hand-written SQL for a chat message table and a house
 * theme table, and hands out one shared instance through getInstance.
 */
package me.onehome.app.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper {
	public static final String TAG =DbHelper.class.getSimpleName();
	private Context context;
	private static DbHelper dbHelper;
	
	public DbHelper(Context context) {
		super(context, "OneHome.db", null, 2);
		this.context = context;
	}
	/**
	 * Synchronized so that concurrent first callers still end up sharing one instance; only the
	 * first call's context is used, and later ones are ignored.
	 */
	public static synchronized DbHelper getInstance(Context context) {
		if(dbHelper == null) {
			dbHelper = new DbHelper(context);
		}
		return dbHelper;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.w(TAG, "我要创建数据库了，哈哈哈");
		db.execSQL(createChatMsgTable());
		db.execSQL(createHouseThemeTable());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Chooses by the target version only: reaching version 2 creates HouseTheme and leaves
		// ChatMsg as it is.
		switch(newVersion) {
		case 2:
			db.execSQL(createHouseThemeTable());
			break;
		}
	}
	public String createChatMsgTable() {
		return "CREATE TABLE ChatMsg (id INTEGER PRIMARY KEY AUTOINCREMENT,"+ 
				"chatSendUserId INTEGER,"+ 
				"chatSendUserNickname TEXT,"+ 
				"chatSendUserFaceUrl TEXT,"+ 
				"chatReceiveUserId INTEGER,"+ 
				"chatReceiveUserNickname TEXT,"+ 
				"chatReceiveUserFaceUrl TEXT,"+ 
				"chatRelHouseId INTEGER,"+ 
				"chatContent TEXT,"+ 
				"chatMsgSendTime TEXT,"+ 
				"hasReadFlag INTEGER,"+
				"isSendToFlag INTEGER,"+
				"isNotifiFlag INTEGER,"+
				"isLastFlag INTEGER,"+
				"msgKey TEXT,"+
				"userId INTEGER)";
	}
	public String createHouseThemeTable() {
		return "CREATE TABLE HouseTheme (id INTEGER PRIMARY KEY AUTOINCREMENT, houseThemeJson TEXT)";
	}

}
