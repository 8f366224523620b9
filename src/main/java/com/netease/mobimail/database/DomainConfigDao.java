/*
 * Reads and writes ServerConfig objects as rows of the DomainConfig table through a lazily created
 * single instance. toContentValues and fromCursor mirror each other column by column, so a row
 * written with one reads back into the same ServerConfig fields with the other. Updates find their
 * row by the domain column, which holds getServerHost.
 */
package com.netease.mobimail.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.netease.mobimail.model.ServerConfig;

public final class DomainConfigDao extends BaseTable {
    private static DomainConfigDao instance;

    @Override
    public void insert(SQLiteDatabase db, Object value) {
        updateDomainConfig(db, (ServerConfig) value);
    }

    @Override
    public void update(SQLiteDatabase db, Object value) {
        insertDomainConfig(db, (ServerConfig) value);
    }

    @Override
    public Object readRecord(Cursor cursor) {
        return fromCursor(cursor);
    }

    public static DomainConfigDao getInstance() {
        if (instance == null)
            instance = new DomainConfigDao();
        return instance;
    }

    private DomainConfigDao() {
    }

    public void insertDomainConfig(SQLiteDatabase db, ServerConfig value) {
        db.insert(tableName(), null, toContentValues(value));
    }

    public void updateDomainConfig(SQLiteDatabase db, ServerConfig value) {
        // Rewrites every column of the row whose domain equals the config's server host; a host
        // with no stored row leaves the table unchanged.
        super.updateByColumn(db, "domain", value.getServerHost(), toContentValues(value));
    }

    public ContentValues toContentValues(ServerConfig value) {
        ContentValues values = new ContentValues();
        values.put("domain", value.getServerHost());
        values.put("imapServer", value.getUserName());
        values.put("imapPort", Integer.valueOf(value.getImapPort()));
        values.put("imapSSLPort", Integer.valueOf(value.getImapsPort()));
        values.put("smtpServer", value.getUserDomain());
        values.put("smtpPort", Integer.valueOf(value.getSmtpPort()));
        values.put("smtpSSLPort", Integer.valueOf(value.getSmtpsPort()));
        values.put("carddavServer", value.getProxyHost());
        values.put("entCarddavServer", value.getProxyPath());
        // ContentValues stores the Boolean as an integer 1 or 0, which fromCursor reads back by
        // comparing with 1.
        values.put("useSSL", Boolean.valueOf(value.isUseSsl()));
        return values;
    }

    public ServerConfig fromCursor(Cursor cursor) {
        ServerConfig value = new ServerConfig();
        value.setServerHost(cursor.getString(cursor.getColumnIndex("domain")));
        value.setUserName(cursor.getString(cursor.getColumnIndex("imapServer")));
        value.setImapPort(cursor.getInt(cursor.getColumnIndex("imapPort")));
        value.setImapsPort(cursor.getInt(cursor.getColumnIndex("imapSSLPort")));
        value.setUserDomain(cursor.getString(cursor.getColumnIndex("smtpServer")));
        value.setSmtpPort(cursor.getInt(cursor.getColumnIndex("smtpPort")));
        value.setSmtpsPort(cursor.getInt(cursor.getColumnIndex("smtpSSLPort")));
        value.setProxyHost(cursor.getString(cursor.getColumnIndex("carddavServer")));
        value.setProxyPath(cursor.getString(cursor.getColumnIndex("entCarddavServer")));
        value.setUseSsl(cursor.getInt(cursor.getColumnIndex("useSSL")) == 1);
        return value;
    }

    @Override
    protected String tableName() {
        return "DomainConfig";
    }
}
