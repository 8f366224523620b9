/*
 * Keeps sync records for one mailbox in a table named Sync_ followed by the mailbox id. toValues
 * maps a MailRecord's getters to columns, storing the source-mail reference as JSON in info, and
 * readSyncRecord reverses that mapping. The typed update matches rows on the id column.
 */
package com.netease.mobimail.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.netease.mobimail.model.MailRecord;
import com.netease.mobimail.model.SourceMailRef;

import java.util.Objects;

import org.json.JSONException;

public final class SyncTable extends BaseTable
{
	private Long mailboxId;

    @Override
	public Object readRecord(Cursor cursor) throws JSONException
	{
		return readSyncRecord(cursor);
	}
	
	public SyncTable(Long mailboxId)
	{
		this.mailboxId = mailboxId;
	}

	@Override
	public void insert(SQLiteDatabase db, Object record)throws JSONException
	{
		update(db, (MailRecord) record);
	}
	
	@Override
	public void update(SQLiteDatabase db, Object record) throws JSONException
	{
		insert(db, (MailRecord) record);
	}

	public void insert(SQLiteDatabase db, MailRecord record) throws JSONException
	{
		db.insert(tableName(), null, toValues(record));
	}
	
	public void update(SQLiteDatabase db, MailRecord record) throws JSONException
	{
		ContentValues values = toValues(record);
		updateByColumn(db, "id", record.getId().toString(), values);
	}
	
	/**
	 * info is written only when a reference is present, so an update with no reference keeps the
	 * stored JSON.
	 */
	public ContentValues toValues(MailRecord record) throws JSONException
	{
		ContentValues values = new ContentValues();
		values.put("id", record.getId());
		values.put("mailId", record.getThreadId());
		values.put("mailboxKey", record.getName());
		values.put("type", record.getCount());
		SourceMailRef ref = record.getContent();
		if(ref != null)
			values.put("info", ref.toJson().toString());
		return values;
	}
	public MailRecord readSyncRecord(Cursor c) throws JSONException
	{
		MailRecord mailRecord = new MailRecord();
		
		mailRecord.setId(c.getLong(c.getColumnIndex("id")));
		mailRecord.setThreadId(c.getLong(c.getColumnIndex("mailId")));
		mailRecord.setName(c.getString(c.getColumnIndex("mailboxKey")));
		mailRecord.setCount(c.getInt(c.getColumnIndex("type")));
		
		String srcref = c.getString(c.getColumnIndex("info"));
		if(srcref != null)
		{
			// The reference is built around the record it belongs to before its JSON is loaded.
			SourceMailRef mailRef = new SourceMailRef(Objects.requireNonNull(mailRecord));
			mailRef.fromJson(srcref);
			mailRecord.setContent(mailRef);
		}
		return mailRecord;
	}
	
	@Override
	protected String tableName()
	{
		return "Sync_" + mailboxId.toString();
	}
	
	/**
	 * Delegates to the base class's nextId on the id column.
	 */
	public Long findLatestId(SQLiteDatabase db)
	{
		return nextId(db, "id");
	}
}
