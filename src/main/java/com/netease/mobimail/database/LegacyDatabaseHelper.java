/*
 * Opens an older on-disk database named mobimail only to take the first stored account address out
 * of it, then deletes the file. The open helper never creates or changes a schema, because its
 * create and upgrade hooks are empty.
 */
package com.netease.mobimail.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

import com.netease.mobimail.util.MailUtils;

public class LegacyDatabaseHelper extends SQLiteOpenHelper {
	
	public LegacyDatabaseHelper(Context context) {
		// Version 19 is passed to SQLiteOpenHelper; a lower stored version triggers the empty
		// onUpgrade, so no table is changed.
		super(context, "mobimail", null, 19);
	}

	public void onCreate(SQLiteDatabase db) {}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}	
	
	// reads the first account address from the old database, then deletes that database
	public static String getLegacyEmail() {
		// Stays empty when the file is absent or its account table has no rows.
		String mailAddr = "";
		Context context = MailUtils.getContext();
		File dbFile = context.getDatabasePath("mobimail");
		if(dbFile.exists()) {
			LegacyDatabaseHelper helper = new LegacyDatabaseHelper(context);
			SQLiteDatabase database = helper.getReadableDatabase();
			// Ordering by id makes the first row the one with the smallest id.
			Cursor query = database.query("account", new String[] {"emailAddress"}, null, null, null, null, "id");
			if(query.moveToNext()) {
				mailAddr = query.getString(0);
			}
			query.close();
			database.close();
			helper.close();
			// The file is deleted after everything is closed, so a later call returns an empty
			// string.
			dbFile.delete();
		}
		return mailAddr;
	}

}
