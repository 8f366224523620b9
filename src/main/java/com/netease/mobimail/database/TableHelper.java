/*
 * Runs schema SQL built by concatenation. Table and index creation are skipped when the name
 * already exists, and each index is named after its table plus Index, so createIndex gives one
 * index per table.
 */
package com.netease.mobimail.database;

import android.database.sqlite.SQLiteDatabase;

public final class TableHelper
{
	public static void createTable(SQLiteDatabase db, String tableName, String def)
	{
		db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " " + def);
	}
	
    public static void dropTable(SQLiteDatabase db, String tableName)
    {
        db.execSQL("DROP TABLE " + tableName);
    }

	public static void createIndex(SQLiteDatabase db, String tableName, String def)
	{
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "Index" + " ON " + tableName + " " + def);
	}
}
