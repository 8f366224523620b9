package com.netease.mobimail.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Database file "mmail". Account and DomainConfig are shared by all accounts; mail, sync and
 * contact tables exist once per account.
 */
public class MailDatabaseHelper extends SQLiteOpenHelper {

	public MailDatabaseHelper(Context context) {
		// Raising this version makes existing installs run onUpgrade, which must then handle the
		// new step.
		super(context, "mmail", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//account
		TableHelper.createTable(db, "Account", "(id UNSIGNED BIG INT PRIMARY KEY, mailAddress TEXT, accountDescribe TEXT, imapVerifyName TEXT, imapVerifyPassword TEXT, imapServer TEXT, imapPort INTEGER, smtpVerifyName TEXT, smtpVerifyPassword TEXT, smtpServer TEXT, smtpPort INTEGER, useSSL INTEGER, localSignature TEXT, remoteSignature TEXT, useRemoteSignature INTEGER, carddavServer TEXT, mailboxSplitChar TEXT, mailboxes TEXT, remindMailBoxKeys TEXT, phoneAccount TEXT, availableSenders TEXT, needNotification INTEGER, isDeleted INTEGER, currentSender TEXT)");
		
		//Domain configuration
		createDomainConfigTable(db);
		
		Log.v("DBHelper", "Database Create Done");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Databases created at version 1 get the DomainConfig table here, while fresh installs get
		// it from onCreate. Any other version pair changes nothing.
		if(newVersion==2 && oldVersion == 1)
			createDomainConfigTable(db);
	}
	
	/**
	 * Drops the tables first, so calling this for an existing account wipes its mail, sync and
	 * contact data. The names here must match the ones the table classes build.
	 */
	public void createUserTables(SQLiteDatabase db, Long aid) {

		dropUserTables(db, aid);
		//mail downLoad
		/**
		 * localId: local mail id
		 * serverId: server mail id
		 * mailboxKey: 邮箱Key
		 * messageId: 邮件ID
		 * referenceIds: 引用邮件ID
		 * inReplyTo: 回复邮件ID
		 * sendDate: 发送时间
		 * recvDate: 接收时间
		 * xHeader: 扩展头
		 * mailFrom: 发件人
		 * mailTo: 收件人
		 * mailCC: 抄送人
		 * mailBCC: 密送人
		 * replyTo: 回复人
		 * mailSize: 邮件大小
		 * subject: 邮件主题
		 * summary: 邮件简介
		 * textContent: 文本内容
		 * htmlContent: html内容
		 * contentCharset: 内容字符集
		 * isRead: 已读状态
		 * priority: 优先级别
		 * hasAttach: 是否有附件
		 * isReplied: 回复状态
		 * isForwarded: 转发状态
		 * isLocalOnly: 本地查看
		 * isDeleted: 删除状态
		 * isShowImage: 显示图片
		 * contentDownloadState: 内容下载状态
		 * notificationTo: 回执邮件
		 * needRequestReceipt: 是否需要回执
		 * allParts: 附件信息
		 */  
		
		TableHelper.createTable(db, "Mail_" + aid.toString(), "(localId UNSIGNED BIG INT PRIMARY KEY,"
				+ "serverId UNSIGNED BIG INT, "
				+ "mailboxKey TEXT, "
				+ "messageId TEXT, "
				+ "referenceIds TEXT, "
				+ "inReplyTo TEXT, "
				+ "sendDate UNSIGNED BIG INT, "
				+ "recvDate UNSIGNED BIG INT, "
				+ "mailSize UNSIGNED BIG INT, "
				+ "xHeader TEXT, "
				+ "mailFrom TEXT, "   //Sender from
				+ "mailTo TEXT, " //Sender to
				+ "mailBCC TEXT, " //Sender bcc
				+ "mailCC TEXT, " //Sender Cc
				+ "replyTo TEXT, "  //Reply-to
				+ "subject TEXT, "
				+ "summary TEXT, "
				+ "textContent TEXT, "
				+ "htmlContent TEXT, "
				+ "contentCharset TEXT, "
				+ "priority INTEGER, "
				+ "isRead INTEGER, "
				+ "isReplied INTEGER, "
				+ "isForwarded INTEGER, "
				+ "isDeleted INTEGER, "
				+ "isLocalOnly INTEGER, "
				+ "isMarked INTEGER, "
				+ "isShowImage INTEGER, "
				+ "contentDownloadState INTEGER, "
				+ "notificationTo TEXT, "
				+ "needRequestReceipt INTEGER, "
				+ "hasAttach INTEGER, "
				+ "allParts TEXT"
				+ ")");
		
		/**
		 *  id: local id
		 *  mailId: local mail id
		 *  mailboxKey: local mailbox id
		 *  type: 操作类型
		 *  info: 信息
		 */
		
		TableHelper.createTable(db, "Sync_" + aid.toString(), "(id UNSIGNED BIG INT PRIMARY KEY, mailId UNSIGNED BIG INT, mailboxKey TEXT, type INTEGER, info TEXT)");
		
		/**
		 * id: 联系人ID
		 * etag: etag
		 * serverHref: 服务器联系人ID
		 * name: name    JSON
		 * isDeleted: 是否被用户选中
		 * title: 称呼    JSON
		 * org: 单位       JSON
		 * birthday: 出生时间   JSON
		 * NameComponent: 姓名   JSON
		 * ADRComponent : 地址   JSON
		 * tels: 电话       JSON
		 * isGroup: 是否是组
		 * members: 成员
		 * cid: 缓存ID
		 * changeState: 联系人变化状态
		 * uid: 唯一ID
		 * rev: 最近更新时间
		 * version: 联系人版本
		 * email: 邮箱
		 * 
		 */
		TableHelper.createTable(db, "Contact_" + aid.toString(), "(id UNSIGNED BIG INT PRIMARY KEY, "
				+ "etag TEXT, "
				+ "serverHref TEXT, "
				+ "name TEXT, "  //JSON
				+ "isDeleted INTEGER, "
				+ "title TEXT, "//JSON
				+ "org TEXT, " //JSON
				+ "birthday TEXT, "  //JSON
				+ "NameComponent TEXT, "  //JSON
				+ "ADRComponent TEXT, "  //JSON
				+ "tels TEXT, "  //JSON
				+ "isGroup INTEGER, "
				+ "members TEXT, "
				+ "cid TEXT, "
				+ "changeState INTEGER, "
				+ "uid TEXT, "
				+ "rev TEXT, "
				+ "version TEXT, "
				+ "email TEXT,"
				+ "extraInfo TEXT"
				+ ")");
		
		
		//ent contacts
		TableHelper.createTable(db, "Ent_Contact_" + aid.toString(), "(id UNSIGNED BIG INT PRIMARY KEY, "
				+ "etag TEXT, "
				+ "serverHref TEXT, "
				+ "name TEXT, "  //JSON
				+ "isDeleted INTEGER, "
				+ "title TEXT, "//JSON
				+ "org TEXT, " //JSON
				+ "birthday TEXT, "  //JSON
				+ "NameComponent TEXT, "  //JSON
				+ "ADRComponent TEXT, "  //JSON
				+ "tels TEXT, "  //JSON
				+ "isGroup INTEGER, "
				+ "members TEXT, "
				+ "cid TEXT, "
				+ "changeState INTEGER, "
				+ "uid TEXT, "
				+ "rev TEXT, "
				+ "version TEXT, "
				+ "email TEXT,"
				+ "extraInfo TEXT"
				+ ")");
		
		//create index for mail table
		TableHelper.createIndex(db, "Mail_" + aid.toString(), "(localId,"
				+ "serverId,"
				+ "mailboxKey,"
				+ "recvDate,"
				+ "mailFrom," 
				+ "mailTo," 
				+ "mailCC," 
				+ "subject," 
				+ "textContent,"
				+ "isDeleted,"
				+ "isRead,"
				+ "isMarked"
				+ ")");
		
		//create index for sync table
		TableHelper.createIndex(db, "Sync_" + aid.toString(), "(id, "
				+ "mailId,"
				+ "mailboxKey,"
				+ "type"
				+ ")");
	}
	
	/**
	 * Errors are swallowed, so tables that are missing do no harm. A failure partway leaves the
	 * later tables in place.
	 */
	public void dropUserTables(SQLiteDatabase db, Long aid) {
		try {
			TableHelper.dropTable(db, "Mail_" + aid.toString());
			TableHelper.dropTable(db, "Sync_" + aid.toString());
			TableHelper.dropTable(db, "Contact_" + aid.toString());
			TableHelper.dropTable(db, "Ent_Contact_" + aid.toString());
		} catch (Exception e) {}
		
	}
	
	/**
	 * The domain is the primary key, so there is one row per domain.
	 */
	private void createDomainConfigTable(SQLiteDatabase db) {
		TableHelper.createTable(db, "DomainConfig", "(domain TEXT PRIMARY KEY, imapServer TEXT, imapPort INTEGER, imapSSLPort INTEGER, smtpServer TEXT, smtpPort INTEGER, smtpSSLPort INTEGER, carddavServer TEXT, entCarddavServer TEXT, useSSL INTEGER)");
	}
}
