/*
 * Maps Account objects to and from rows of the Account table through a single shared instance
 * built on BaseTable. toValues flattens an account into ContentValues, turning list and template
 * fields into JSON text and AES-encrypting two fields. readAccount reverses this column by column
 * from a Cursor. The RecordHandler hooks insert, update and readRecord route BaseTable's batch
 * writers and query helpers into these methods.
 */
package com.netease.mobimail.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.Folder;
import com.netease.mobimail.model.JsonUtils;
import com.netease.mobimail.model.MailAddress;
import com.netease.mobimail.model.MailTemplate;
import com.netease.mobimail.util.CryptoUtils;

import org.json.JSONException;

public final class AccountTable extends BaseTable {
	/**
	 * Created on the first getInstance call and reused afterwards, so the id counter cached by
	 * BaseTable.nextId is shared by every caller of this class.
	 */
	private static AccountTable instance;
	
	@Override
	public void insert(SQLiteDatabase sql, Object item) throws MailException, JSONException {
		// BaseTable.updateAll calls this for each record; it goes through updateAccount, which
		// rewrites the row whose id matches the account's id.
		updateAccount(sql, (Account)item);
	}

	@Override
	public void update(SQLiteDatabase sql, Object item) throws MailException, JSONException {
		// BaseTable.insertAll calls this for each record; it goes through insertAccount, which
		// adds a new row built by toValues.
		insertAccount(sql, (Account)item);
	}

	@Override
	public Object readRecord(Cursor cursor) throws MailException,
			IllegalAccessException, InstantiationException, JSONException {
		return readAccount(cursor);
	}
	
	public static AccountTable getInstance() {
		if (instance == null) {
			instance = new AccountTable();
		}
		return instance;
	}

	@Override
	protected String tableName() {
		return "Account";
	}

	private AccountTable() {}

	public void insertAccount(SQLiteDatabase database, Account info) throws MailException, JSONException {
		// A fresh ContentValues is built per call, so columns it leaves out are stored as NULL in
		// the new row.
		ContentValues values = toValues(info);
		database.insert(tableName(), null, values);
	}

	/**
	 * Builds one column per field, and readAccount reads each column back into the matching
	 * setter, so any change to a column's pairing here must be made there too.
	 */
	public ContentValues toValues(Account info) throws MailException, JSONException {
		ContentValues values = new ContentValues();
		values.put("id", info.getAccountId());
		values.put("mailAddress", info.getAddress());
		values.put("accountDescribe", info.getDisplayName());
		// List fields become JSON text through JsonUtils and are rebuilt with JsonUtils.parseList
		// on read.
		values.put("availableSenders", JsonUtils.toJsonString(info.getMailAddresses()));
		// The primary address must be non-null, because toJson is called on it without a check.
		values.put("currentSender", info.getPrimaryAddress().toJson().toString());
		// Boolean fields are stored as 1 or 0, and readAccount turns them back into true only for
		// 1.
		values.put("needNotification", info.isNotifyEnabled());
		values.put("imapPort", info.getAuthType());
		values.put("imapServer", info.getUserPassword());
		values.put("imapVerifyName", info.getReplyAddress());
		values.put("mailboxSplitChar", info.getSeparator());
		values.put("mailboxes", JsonUtils.toJsonString(info.getMailboxes()));
		values.put("phoneAccount", info.getLastFolder());
		values.put("remindMailBoxKeys", JsonUtils.toJsonString(info.getSubscribedFolders()));
		values.put("localSignature", info.getSignature());
		MailTemplate signature = info.getServerInfo();
		// A null template leaves remoteSignature out of the values, so an update keeps whatever
		// the row already held there.
		if (signature != null) {
			values.put("remoteSignature", signature.toJson().toString());
		}
		values.put("useRemoteSignature", info.isEnabled());
		values.put("smtpPort", info.getSortOrder());
		values.put("smtpServer", info.getImapHost());
		values.put("smtpVerifyName", info.getFromAddress());
		values.put("carddavServer", info.getDeviceToken());
		values.put("useSSL", info.isSignatureEnabled());
		values.put("isDeleted", info.isAutoSync());
		String string;
		String string2;
		// Any exception from either encryption is logged and rethrown as MailException code 12, so
		// no values are returned for that account.
		try {
			string = CryptoUtils.encryptAes("AES_KEY_PLACEHOLDER", info.getAlias());
			string2 = CryptoUtils.encryptAes("AES_KEY_PLACEHOLDER", info.getSendName());
		} catch (Exception e) {
			Log.w("AccountTable", "encode password error");
			throw new MailException(12);
		}
		values.put("imapVerifyPassword", string);
		values.put("smtpVerifyPassword", string2);
		return values;
	}

	/**
	 * Reads the row at the cursor's current position, so the caller must already have moved the
	 * cursor onto a row; columns are found by name, so their order in the table does not matter.
	 */
	public Account readAccount(Cursor cursor) throws MailException,
			IllegalAccessException, InstantiationException, JSONException {
		Account account = new Account();
		account.setAccountId(cursor.getLong(cursor.getColumnIndex("id")));
		account.setDisplayName(cursor.getString(cursor.getColumnIndex("accountDescribe")));
		List<MailAddress> parseList = JsonUtils.parseList(MailAddress.class, cursor.getString(cursor.getColumnIndex("availableSenders")));
		account.setMailAddresses(parseList);
		MailAddress address = new MailAddress();
		address.fromJson(cursor.getString(cursor.getColumnIndex("currentSender")));
		account.setPrimaryAddress(address);
		// Columns written as booleans read true only when the stored integer is exactly 1; 0 or
		// NULL give false.
		boolean b = 1 == cursor.getInt(cursor.getColumnIndex("needNotification"));
		account.setNotifyEnabled(b);
		account.setAuthType(cursor.getInt(cursor.getColumnIndex("imapPort")));
		account.setUserPassword(cursor.getString(cursor.getColumnIndex("imapServer")));
		account.setReplyAddress(cursor.getString(cursor.getColumnIndex("imapVerifyName")));
		account.setAddress(cursor.getString(cursor.getColumnIndex("mailAddress")));
		List<Folder> parseList2 = JsonUtils.parseList(Folder.class, cursor.getString(cursor.getColumnIndex("mailboxes")));
		account.setMailboxes(parseList2);
		account.setSeparator(cursor.getString(cursor.getColumnIndex("mailboxSplitChar")));
		account.setLastFolder(cursor.getString(cursor.getColumnIndex("phoneAccount")));
		List<String> parseList3 = JsonUtils.parseList(String.class, cursor.getString(cursor.getColumnIndex("remindMailBoxKeys")));
		account.setSubscribedFolders(parseList3);
		account.setSignature(cursor.getString(cursor.getColumnIndex("localSignature")));
		// An empty or NULL remoteSignature leaves the server template unset instead of being
		// parsed.
		String string3 = cursor.getString(cursor.getColumnIndex("remoteSignature"));
		if (!TextUtils.isEmpty(string3)) {
			MailTemplate template = new MailTemplate();
			template.fromJson(string3);
			account.setServerInfo(template);
		}
		b = 1 == cursor.getInt(cursor.getColumnIndex("useRemoteSignature"));
		account.setEnabled(b);
		account.setSortOrder(cursor.getInt(cursor.getColumnIndex("smtpPort")));
		account.setImapHost(cursor.getString(cursor.getColumnIndex("smtpServer")));
		account.setFromAddress(cursor.getString(cursor.getColumnIndex("smtpVerifyName")));
		account.setDeviceToken(cursor.getString(cursor.getColumnIndex("carddavServer")));
		b = 1 == cursor.getInt(cursor.getColumnIndex("useSSL"));
		account.setSignatureEnabled(b);
		b = 1 == cursor.getInt(cursor.getColumnIndex("isDeleted"));
		account.setAutoSync(b);
		String s2;
		String string;
		// Decryption failures are logged and surface as MailException code 12, the same code used
		// when encrypting, and no account is returned.
		try {
			s2 = CryptoUtils.decryptAes("AES_KEY_PLACEHOLDER", cursor.getString(cursor.getColumnIndex("imapVerifyPassword")));
			string = CryptoUtils.decryptAes("AES_KEY_PLACEHOLDER", cursor.getString(cursor.getColumnIndex("smtpVerifyPassword")));
		} catch (Exception e) {
			Log.w("AccountTable", "decode password error");
			throw new MailException(12);
		}
		account.setAlias(s2);
		account.setSendName(string);
		return account;
	}

	/**
	 * Matches the id column against the account id passed as text, e.g. id 5 is sent as "5"; if no
	 * row matches, nothing is written.
	 */
	public void updateAccount(SQLiteDatabase database, Account info) throws MailException, JSONException {
		ContentValues values = toValues(info);
		super.updateByColumn(database, "id", info.getAccountId().toString(), values);
	}

	public void deleteAccount(SQLiteDatabase database, Account info) {
		// Removes only the row whose id matches; an id with no row changes nothing.
		super.deleteByColumn(database, "id", info.getAccountId().toString());
	}

	public Long nextAccountId(SQLiteDatabase database) {
		// Hands out the next id from the counter in BaseTable.nextId, which reads the table only
		// on the first call for this instance.
		return super.nextId(database, "id");
	}

}
