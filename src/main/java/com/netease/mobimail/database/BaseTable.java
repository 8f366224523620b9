/*
 * Provides shared SQLite plumbing for one table whose name each subclass supplies through
 * tableName. Query methods run a query and pass the cursor to readAll, which turns each row into
 * an object through the subclass's readRecord and then closes the cursor. Batch writers call the
 * subclass's insert or update for each item inside one transaction. nextId hands out ascending ids
 * from a per-instance counter seeded from the table's largest id.
 */
package com.netease.mobimail.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import com.netease.mobimail.exception.MailException;

import org.json.JSONException;

public abstract class BaseTable implements RecordHandler {
	
	/**
	 * -1 marks that the table has not been read yet; after the first nextId call it holds the last
	 * id handed out.
	 */
	private Long lastId = -1L;
	
	protected abstract String tableName();
	
	protected List readAll(Cursor cursor) throws MailException,
			IllegalAccessException, InstantiationException, JSONException {
		List list = new ArrayList();
		// Starts from before the first row, so the cursor must be fresh; the cursor is closed
		// after the last row, and an empty result gives an empty list.
		while (cursor.moveToNext()) {
			list.add(readRecord(cursor));
		}
		cursor.close();
		return list;
	}

	public void insertAll(SQLiteDatabase sql, List recordList)
			throws MailException, JSONException {
		// setTransactionSuccessful is reached only if every item is written; if any item throws,
		// endTransaction in finally rolls back the whole batch.
		sql.beginTransaction();
		try {
			for (Object item : recordList) {
				update(sql, item);
			}
			sql.setTransactionSuccessful();
		} finally {
			sql.endTransaction();
		}
	}
	
	public List queryAll(SQLiteDatabase sql) throws MailException,
			IllegalAccessException, InstantiationException, JSONException {
		Cursor query = sql.query(tableName(), null, null, null, null, null, null);
		return readAll(query);
	}

	public List queryByColumn(SQLiteDatabase sql, String columnName, String columnValue) throws MailException,
			IllegalAccessException, InstantiationException, JSONException {
		// The value is bound as a ? argument, while columnName is pasted into the SQL text, so it
		// must be a real column name.
		String selection = columnName + "=?";
		String[] selectArgs = {columnValue};
		Cursor query = sql.query(tableName(), null, selection, selectArgs, null, null, null);
		return readAll(query);
	}
	
	protected void updateByColumn(SQLiteDatabase sql, String columnName, String columnValue, ContentValues values) {
		String selection = columnName + "=?";
		String[] updateArgs = {columnValue};
		sql.update(tableName(), values, selection, updateArgs);
	}

	public void updateAll(SQLiteDatabase sql, List recordList)
			throws MailException, JSONException {
		// Same all-or-nothing transaction as insertAll, but each item goes through insert.
		sql.beginTransaction();
		try {
			for (Object item : recordList) {
				insert(sql, item);
			}
			sql.setTransactionSuccessful();
		} finally {
			sql.endTransaction();
		}
	}

	public void deleteByColumn(SQLiteDatabase sql, String columnName,
			String columnValue) {
		String selection = columnName + "=?";
		String[] deleteArgs = {columnValue};
		sql.delete(tableName(), selection, deleteArgs);
	}

	public void deleteAllByColumn(SQLiteDatabase sql, String columnName, List columnValues) {
		// All the deletes commit together, and every element of columnValues must be a String
		// because of the cast.
		sql.beginTransaction();
		for (String columnValue : (List<String>) columnValues) {
			deleteByColumn(sql, columnName, columnValue);
		}
		sql.setTransactionSuccessful();
		sql.endTransaction();
	}

	// the largest id is read from the table once and then counted up in memory
	protected synchronized Long nextId(SQLiteDatabase sql, String idName) {
		// Only the first call queries the table; later calls add one in memory without reading it
		// again.
		if (lastId != -1) {
			lastId++;
		} else {
			String[] columns = {idName};
			String orderBy = idName + " DESC";
			String limit = "1";
			Cursor query = sql.query(tableName(), columns, null, null, null, null, orderBy, limit);
			// With DESC order and limit 1 the single row holds the largest id, e.g. 41 gives 42;
			// an empty table leaves -1, so the first id is 0.
			while (query.moveToNext()) {
				lastId = query.getLong(0);
				break;
			}
			query.close();
			lastId++;
		}
		return lastId;
	}

	/**
	 * selection is raw SQL from the caller, with its ? placeholders filled from selectArgs in
	 * order.
	 */
	public List queryByColumns(SQLiteDatabase sql, String selection, String[] selectArgs) throws MailException,
			IllegalAccessException, InstantiationException, JSONException {
		Cursor query = sql.query(tableName(), null, selection, selectArgs, null, null, null);
		return readAll(query);
	}
	

}
