/*
 * Contract for a handler that writes a record object to a SQLite database and builds a record back
 * from the cursor's current row; its methods may throw mail or JSON errors.
 */
package com.netease.mobimail.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.netease.mobimail.exception.MailException;

import org.json.JSONException;

public interface RecordHandler
{
	public void insert(SQLiteDatabase db, Object record) throws MailException, JSONException;
	public void update(SQLiteDatabase db, Object record) throws MailException, JSONException;
	public Object readRecord(Cursor c) throws MailException, IllegalAccessException, InstantiationException, JSONException;
}
