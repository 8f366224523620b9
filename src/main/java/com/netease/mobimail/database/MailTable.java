/*
 * Stores and reads mail messages in one SQLite table per mailbox, mapping MessageWrapper and
 * MessageData getters onto fixed columns. Before any body data is written, trimContent shrinks the
 * body in place. Large HTML, or HTML backed by a displayable inline part, goes through MailUtils
 * and is not kept inline. Plain text is derived with Jsoup and capped, and a 128-character summary
 * is rebuilt. Reads share fillMailData: readMail adds the body and part columns on top of it,
 * while queryMails returns lighter rows without them. The remaining methods list ids or update
 * selected columns keyed on localId.
 */
package com.netease.mobimail.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.model.JsonUtils;
import com.netease.mobimail.model.MailAddress;
import com.netease.mobimail.model.MessageData;
import com.netease.mobimail.model.MessagePart;
import com.netease.mobimail.model.MessageWrapper;
import com.netease.mobimail.util.MailUtils;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public final class MailTable extends BaseTable
{
	/**
	 * Id of the mailbox whose table this instance uses; it must be non-null before any SQL is
	 * built, since tableName calls toString on it.
	 */
	private Long mailboxId;
	/**
	 * Endings that loadPartHtml checks to close a tag cut off by its size limit: a trailing
	 * two-character closing-tag start, or a trailing lone opening bracket.
	 */
	private static final String[] closingTags = {"</", "<"};

    @Override
	public Object readRecord(Cursor cursor) throws IllegalAccessException, InstantiationException, JSONException
	{
		return readMail(cursor);
	}
	
	@Override
	public void update(SQLiteDatabase db, Object record) throws MailException, JSONException
	{
		insert(db, (MessageWrapper) record);
	}
	
	@Override
	public void insert(SQLiteDatabase db, Object record) throws MailException, JSONException
	{
		update(db, (MessageWrapper) record);
	}
	
	/**
	 * Each instance is bound to one mailbox, and separate mailboxes use separate tables.
	 */
	public MailTable(Long mailboxId)
	{
		this.mailboxId = mailboxId;
	}
	
	/**
	 * Adds a new row from toValues, which runs trimContent first and so may change the message's
	 * body and summary fields as a side effect.
	 */
	public void insert(SQLiteDatabase db, MessageWrapper message) throws MailException, JSONException
	{
		db.insert(tableName(), null, toValues(message));
	}
	
	/**
	 * Rewrites the row whose localId equals the message id. Columns that toValues skips for null
	 * values (dates, sender, reply-to) keep their stored contents.
	 */
	public void update(SQLiteDatabase db, MessageWrapper message) throws MailException, JSONException
	{
		updateByColumn(db, "localId", message.getId().toString(), toValues(message));
	}

	/**
	 * Writes only the body-related columns, after trimContent has shrunk the body and recomputed
	 * the summary, so the header and flag columns of the row stay as stored.
	 */
	public void updateContent(SQLiteDatabase db, MessageWrapper message) throws MailException, JSONException
	{
		trimContent(message);

		String cols[] = new String[]{"textContent", "htmlContent", "summary", "contentDownloadState", "allParts", "hasAttach", "contentCharset"};
		// Each value pairs by index with the column above and follows the same getter-to-column
		// mapping as toValues; for example, getAccountId goes to htmlContent and isSigned goes to
		// hasAttach as 1 or 0.
		String vals[] = new String[]{message.getAccountEmail(), message.getAccountId(), message.getMimeType(),
				String.valueOf(message.getRetryCount()), JsonUtils.toJsonString(message.getLabels()),
				message.isSigned() ? "1" : "0", message.getAccountName()};
		updateColumns(db, message.getId(), cols, vals);
	}
	
	public void updateFlags(SQLiteDatabase db, MessageWrapper message)
	{
		String cols[] = new String[]{"isMarked", "isRead", "isReplied"};
		// Written as the strings 1 or 0, with isStarred feeding isReplied as in toValues;
		// fillMailData reads each one back by comparing it to 1.
		String vals[] = new String[]{message.isFlagged() ? "1" : "0", message.isRead() ? "1" : "0", message.isStarred() ? "1" : "0"};
		ContentValues values = new ContentValues();
		for (int i = 0; i < cols.length; i++)
			values.put(cols[i], vals[i]);
		// Keyed on serverId within the message's folder: UIDs are only unique per folder.
		db.update(tableName(), values, "serverId = ? AND mailboxKey = ?",
				new String[]{message.getThreadId().toString(), message.getSubject()});
	}
	
	/**
	 * Rewrites only the JSON list of parts held in the message labels, matched by localId.
	 */
	public void updateParts(SQLiteDatabase db, MessageWrapper message) throws JSONException
	{
		updateColumn(db, message.getId(), "allParts", JsonUtils.toJsonString(message.getLabels()));
	}

	public void deleteMail(SQLiteDatabase db, MessageWrapper message)
	{
		deleteByColumn(db, "localId", message.getId().toString());
	}
	
	/**
	 * trimContent runs first, so the body, plain-text and summary columns hold the trimmed forms.
	 * Boolean flags are bound by the platform as 1 or 0, which fillMailData tests against 1.
	 */
	public ContentValues toValues(MessageWrapper message) throws MailException, JSONException
	{
		ContentValues values = new ContentValues();
		trimContent(message);

		values.put("localId", message.getId());
		values.put("serverId", message.getThreadId());
		values.put("mailboxKey", message.getSubject());
		values.put("messageId", message.getFrom());
		values.put("referenceIds", message.getTo());
		values.put("inReplyTo", message.getCc());
		// Dates are stored as epoch milliseconds and omitted when null, so an update leaves the
		// stored date in place.
		if(message.getSentDate() != null)
			values.put("sendDate", message.getSentDate().getTime());
		if(message.getReceivedDate() != null)
			values.put("recvDate", message.getReceivedDate().getTime());
		values.put("mailSize", message.getSize());
		
		values.put("xHeader", JsonUtils.toJsonString(message.getHeaders()));
		
		MailAddress sender = message.getSender();
		// Sender and reply-to are single addresses stored as JSON objects, while the recipient
		// lists below are stored as JSON lists through JsonUtils.
		if(sender != null)
			values.put("mailFrom", sender.toJson().toString());
		
		MailAddress replyto = message.getReplyTo();
		if(replyto != null)
			values.put("replyTo", replyto.toJson().toString());
		
		values.put("mailTo", JsonUtils.toJsonString(message.getToAddresses()));
		values.put("mailBCC", JsonUtils.toJsonString(message.getBccAddresses()));
		values.put("mailCC", JsonUtils.toJsonString(message.getCcAddresses()));
		
		values.put("subject", message.getUid());
		values.put("summary", message.getMimeType());
		values.put("textContent", message.getAccountEmail());
		values.put("htmlContent", message.getAccountId());
		values.put("contentCharset", message.getAccountName());
		
		values.put("priority", message.getPriority());
		
		values.put("isRead", message.isRead());
		// The answered mark (starred, IMAP \Answered) is stored in isReplied, the forwarded mark
		// (replied) in isForwarded, and the pending deletion (forwarded) in isDeleted.
		values.put("isReplied", message.isStarred());
		values.put("isForwarded", message.isReplied());
		values.put("isDeleted", message.isForwarded());
		values.put("contentDownloadState", message.getRetryCount());
		values.put("isLocalOnly", message.isDeleted());
		values.put("isMarked", message.isFlagged());
        values.put("isShowImage", message.isDraft());
        values.put("notificationTo", JsonUtils.toJsonString(message.getAttachments()));
        values.put("needRequestReceipt", message.isEncrypted());
        values.put("hasAttach", message.isSigned());
		values.put("allParts", JsonUtils.toJsonString(message.getLabels()));
		
		return values;
	}
	
	/**
	 * Builds a full message: the shared columns come from fillMailData, then the body, charset and
	 * part-list columns are added, which queryMails does not select. The cursor must therefore
	 * include those columns as well.
	 */
	public MessageWrapper readMail(Cursor c) throws IllegalAccessException, InstantiationException, JSONException
	{
		MessageWrapper message = new MessageWrapper();
		
		fillMailData(c, message.getData());
		
		message.setAccountEmail(c.getString(c.getColumnIndex("textContent")));
		message.setAccountId(c.getString(c.getColumnIndex("htmlContent")));
		message.setAccountName(c.getString(c.getColumnIndex("contentCharset")));
		message.setLabels(JsonUtils.parseList(MessagePart.class, c.getString(c.getColumnIndex("allParts"))));
		
		return message;
	}
	
	/**
	 * One table per mailbox; for example, mailbox 7 maps to Mail_7, and every query and update
	 * here goes to that name.
	 */
	@Override
	protected String tableName()
	{
		return "Mail_" + mailboxId.toString();
	}

	/**
	 * Sets one column, as a string, on the row whose localId equals mailId.
	 */
	public void updateColumn(SQLiteDatabase db, Long mailId, String column, String value)
	{
		ContentValues values = new ContentValues();
		values.put(column, value);
		updateByColumn(db, "localId", mailId.toString(), values);
	}
	
	/**
	 * cols and vals pair by index, so vals needs at least as many entries as cols or the loop
	 * fails with an index error.
	 */
	public void updateColumns(SQLiteDatabase db, Long mailId, String cols[], String vals[])
	{
		ContentValues values = new ContentValues();
		for (int i = 0; i < cols.length; i++)
			values.put(cols[i], vals[i]);
		updateByColumn(db, "localId", mailId.toString(), values);
	}
	
	/**
	 * Returns MessageData rows, not wrappers, without the body, charset or part columns. The
	 * column list must hold every column fillMailData reads, because it looks each one up by name.
	 * selection and orderBy are pasted into the SQL, while selectionArgs bind its placeholders.
	 */
	public List queryMails(SQLiteDatabase db, String selection, String[] selectionArgs, String orderBy, boolean reverse, int count, int start) throws IllegalAccessException, InstantiationException, JSONException
	{
		Cursor c = db.rawQuery(buildSelectSql(new String[]{"localId", "serverId", "mailboxKey", "messageId"
				, "referenceIds", "inReplyTo", "sendDate", "recvDate", "xHeader"
				, "mailFrom", "mailTo", "mailCC", "mailBCC", "mailSize", "replyTo"
				, "subject", "summary", "priority"
				, "isRead", "isReplied", "isForwarded", "isDeleted", "isLocalOnly", "isMarked"
				, "isShowImage", "contentDownloadState", "needRequestReceipt"
                , "notificationTo", "hasAttach"}, selection, orderBy, reverse, String.valueOf(count), String.valueOf(start)), selectionArgs); 

		List mails = new ArrayList();
		while (c.moveToNext())
		{
			MessageData message = new MessageData();
			fillMailData(c, message);
			mails.add(message);
		}
		c.close();
		
		return mails;
	}
	
	/**
	 * Lists one folder page and leaves out rows whose isDeleted column is 1. count and offset
	 * become LIMIT and OFFSET, so offset 40 with count 20 returns rows 41 to 60 in the given
	 * order.
	 */
	public List queryMails(SQLiteDatabase db, String mailboxKey, String orderBy, boolean reverse, int count, int offset) throws IllegalAccessException, InstantiationException, JSONException
	{
		return queryMails(db, "mailboxKey = ? AND isDeleted <> ?", new String[]{mailboxKey, "1"}, orderBy, reverse, count, offset);
	}
	
	/**
	 * Reads the shared columns with the same column-to-setter mapping that toValues uses in
	 * reverse, so a change on one side must be mirrored on the other.
	 */
	private void fillMailData(Cursor c, MessageData message) throws IllegalAccessException, InstantiationException, JSONException
	{
		message.setId(c.getLong(c.getColumnIndex("localId")));
		message.setThreadId(c.getLong(c.getColumnIndex("serverId")));
		message.setSubject(c.getString(c.getColumnIndex("mailboxKey")));
		message.setFrom(c.getString(c.getColumnIndex("messageId")));
		message.setTo(c.getString(c.getColumnIndex("referenceIds")));
		message.setCc(c.getString(c.getColumnIndex("inReplyTo")));
		
		// A Date is always built here, so a date omitted on write does not come back as null.
		message.setSentDate(new Date(c.getLong(c.getColumnIndex("sendDate"))));
		message.setReceivedDate(new Date(c.getLong(c.getColumnIndex("recvDate"))));
		
		message.setSize(c.getLong(c.getColumnIndex("mailSize")));
		
		message.setHeaders(JsonUtils.parseList(String.class, c.getString(c.getColumnIndex("xHeader"))));
		
		String senderJson = c.getString(c.getColumnIndex("mailFrom"));
		if(senderJson != null)
		{
			MailAddress mailSender = new MailAddress();
			mailSender.fromJson(senderJson);
			message.setSender(mailSender);
		}
		
		String replytoJson = c.getString(c.getColumnIndex("replyTo"));
		if(replytoJson != null)
		{
			MailAddress mailreplyto = new MailAddress();
			mailreplyto.fromJson(replytoJson);
			message.setReplyTo(mailreplyto);
		}
		
		message.setToAddresses(JsonUtils.parseList(MailAddress.class, c.getString(c.getColumnIndex("mailTo"))));
		message.setBccAddresses(JsonUtils.parseList(MailAddress.class, c.getString(c.getColumnIndex("mailBCC"))));
		message.setCcAddresses(JsonUtils.parseList(MailAddress.class, c.getString(c.getColumnIndex("mailCC"))));
		
		message.setUid(c.getString(c.getColumnIndex("subject")));
		message.setMimeType(c.getString(c.getColumnIndex("summary")));
		
		message.setPriority(c.getInt(c.getColumnIndex("priority")));
		
		// Each flag is true only when the stored value is exactly 1.
		message.setRead(c.getInt(c.getColumnIndex("isRead"))==1);
		message.setStarred(c.getInt(c.getColumnIndex("isReplied"))==1);
		message.setReplied(c.getInt(c.getColumnIndex("isForwarded"))==1);
		message.setForwarded(c.getInt(c.getColumnIndex("isDeleted"))==1);
		message.setDeleted(c.getInt(c.getColumnIndex("isLocalOnly")) == 1);		
		message.setFlagged(c.getInt(c.getColumnIndex("isMarked"))==1);
		message.setDraft(c.getInt(c.getColumnIndex("isShowImage"))==1);
		message.setRetryCount(c.getInt(c.getColumnIndex("contentDownloadState")));
        message.setAttachments(JsonUtils.parseList(MailAddress.class, c.getString(c.getColumnIndex("notificationTo"))));
		message.setEncrypted(c.getInt(c.getColumnIndex("needRequestReceipt"))==1);
        message.setSigned(c.getInt(c.getColumnIndex("hasAttach"))==1);
	}

	/**
	 * Delegates to the base class's nextId on the localId column.
	 */
	public Long findLatestLocalId(SQLiteDatabase db)
	{
		return nextId(db, "localId");
	}
	
	/**
	 * Returns the positive serverId values of one folder as Longs in ascending order; rows whose
	 * serverId is 0 or less are skipped.
	 */
	public List listServerIds(SQLiteDatabase db, String boxName)
	{
		String[] cols = {"serverId"
				};
		
		String selection = "serverId > ? AND mailboxKey = ?";
		String[] params = {"0", boxName};

		Cursor c = db.query(tableName(), cols, selection, params, null, null, "serverId");
		List mails = new ArrayList();
		while (c.moveToNext())
		{
			mails.add(c.getLong(0));
		}
		c.close();
		return mails;
	}
	
	/**
	 * Keeps only positive serverIds, sorted ascending; the result does not record which local id
	 * each value came from.
	 */
	public List listServerIdsByLocalIds(SQLiteDatabase db, List localids)
	{
		String[] cols = {"serverId"
				};
		// Builds the IN list by hand, so [5, 9] becomes (5,9). Every element must be a Long, and
		// an empty list gives (), which SQLite accepts and matches no rows.
		StringBuilder localIdBuild = new StringBuilder();
		boolean first = true;
		localIdBuild.append("(");
		for(Object item: localids)
		{
			if(!first)
				localIdBuild.append(",");
			else
				first = false;
			localIdBuild.append(((Long)item).toString());
		}
		localIdBuild.append(")");
	    String selection = "serverId > 0 AND localId in "+localIdBuild.toString();
		Cursor c = db.query(tableName(), cols, selection, null, null, null, "serverId");
		List mails = new ArrayList();
		while (c.moveToNext())
		{
			mails.add(c.getLong(0));
		}
		c.close();
		return mails;
	}

	/**
	 * Returns all localIds in one folder, in the order named by orderBy, which is passed straight
	 * to the query.
	 */
	public List listLocalIds(SQLiteDatabase db, String mailBox, String orderBy)
	{
		String[] cols = {"localId"
				};
		
		String selection = "mailboxKey = ?";
		String[] params = {mailBox};

		Cursor c = db.query(tableName(), cols, selection, params, null, null, orderBy);
		List mails = new ArrayList();
		while (c.moveToNext())
		{
			mails.add(c.getLong(0));
		}
		c.close();
		return mails;
	}

	/**
	 * The test matches the one in loadBodyFromPart, so trimContent offloads a small HTML body only
	 * when loadBodyFromPart can find a part to reload from.
	 */
	private boolean hasDisplayableTextPart(MessageWrapper message)
    {
        boolean isDisplayable = false;
        List parts = getInlineParts(message);
        for (int i = 0; i < parts.size(); i++)
        {
            MessagePart part = (MessagePart) parts.get(i);

            if (part.isDisplayable() && (part.getContentType().equalsIgnoreCase("androidmail/html") || part.getContentType().equalsIgnoreCase("androidmail/text")))
            {
                isDisplayable = true;
                break;
            }
        }

        return isDisplayable;
    }

    /**
     * Works in place, treating getAccountId as the HTML body and getAccountEmail as the plain
     * text. Afterwards the HTML is either kept inline or emptied, the plain text comes from it or
     * from the body part file, and the summary (getMimeType) is rebuilt.
     */
    private void trimContent(MessageWrapper message) throws MailException
    {

        int htmlSize = 0;

        String htmlBody = message.getAccountId();
        String plainBody = message.getAccountEmail();

        if (htmlBody != null)
        {
            htmlSize = htmlBody.length();
        }

        // 50 * 1024 is 51,200 characters. A 60,000-character body is offloaded even without a body
        // part, while a 2,000-character body is offloaded only when hasDisplayableTextPart finds
        // one.
        if (htmlSize > 50 * 1024 || ( htmlSize > 0 && hasDisplayableTextPart(message)))
        {
            // large html bodies, or ones with a displayable body part, are handed to MailUtils and not kept inline
            try
            {
                // UTF-8 is a charset every Java platform must support, so this catch is not
                // expected to run.
                MailUtils.setBodyContent(message, new ByteArrayInputStream(htmlBody.getBytes("UTF-8")), mailboxId, false, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            // Clearing the local copy sends control into the else branch, so the plain text is
            // rebuilt from the body part rather than from the full HTML.
            htmlBody = null;
        }

        // A null or empty HTML body, whether passed in or just cleared, takes the else branch.
        if (htmlBody != null && htmlBody.length() > 0)
        {
            // derive the plain text from the html body
            extractPlainText(message);
        }
        else
        {
            // load html body content from file
            loadBodyFromPart(message, true, 10 * 1024);
            // This must run after loadBodyFromPart, which put up to 10 * 1024 of the part into the
            // HTML field so extractPlainText could read it. Emptying the field here keeps the HTML
            // out of the row. With no body part, this is the only step that takes effect.
            message.setAccountId("");
        }

        // set summary
        plainBody = message.getAccountEmail();
        if (plainBody != null)
        {
            // Carriage returns, newlines and tabs are removed rather than replaced, so Hi\r\nthere
            // becomes Hithere; the summary is then cut to 128 characters.
            String simpleString = plainBody.replaceAll("\\r|\\n|\\t", "");
            message.setMimeType(simpleString.substring(0, Math.min(128, simpleString.length())));
        }

    }

    /**
     * Replaces the plain text with the visible text of the HTML field, after removing title
     * elements and elements with the CSS class named below, whose text would otherwise be
     * included.
     */
    private void extractPlainText(MessageWrapper message)
    {

        final int MAX_BODY_SIZE = 16 * 1024;

        String htmlBody = message.getAccountId();

        Document doc = Jsoup.parse(htmlBody);
        Elements titles = doc.getElementsByTag("title"); // remove titles

        if (titles != null)
        {
            for (Element title : titles)
            {
                title.remove();
            }
        }

        Elements links = doc.getElementsByClass("netease-attDown");
        if (links != null)
        {
            for (Element link : links)
            {
                link.remove();
            }
        }

        // Jsoup's text() collapses whitespace, so the result has no markup or line breaks.
        String plainBody = doc.text();

        // Capped at 16 * 1024 = 16,384 characters, so a 20,000-character text keeps its first
        // 16,384.
        if (plainBody.length() > MAX_BODY_SIZE)
        {
            plainBody = plainBody.substring(0, MAX_BODY_SIZE);
        }
        message.setAccountEmail(plainBody);

    }

    /**
     * Keeps the inline MessagePart entries of the labels list in their original order, so "first"
     * in the callers means first in that list.
     */
    private List getInlineParts(MessageWrapper message)
    {

        List labels = message.getLabels();
        List inlineLabels = new ArrayList();

        for (Object e : labels)
        {
            MessagePart part = (MessagePart) e;
            if (part.isInline())
            {
                inlineLabels.add(part);
            }
        }

        return inlineLabels;
    }

    /**
     * Loads the part's file as text, limited by maxLoadSize and decoded with the part's charset,
     * into the HTML field, then optionally derives the plain text. Content of two characters or
     * fewer is ignored and leaves the message unchanged.
     */
    private void loadPartHtml(MessageWrapper message, MessagePart part, boolean loadText, long maxLoadSize) throws MailException
    {

        String partContent = FileManager.readFileText(part.getLocalFileName(), maxLoadSize, part.getCharset());
        if (!TextUtils.isEmpty(partContent) && partContent.length() > 2)
        {
            // close a tag that was cut off at the end of the loaded content
            String closingTag = partContent.substring(partContent.length() - 2);
            // A body ending in </ gets > and one ending in a lone < gets />, so both end as </>.
            if (closingTag.equals(closingTags[0]))
            {
                partContent += ">";
            }
            else if (closingTag.endsWith(closingTags[1]))
            {
                partContent += "/>";
            }

            message.setAccountId(partContent);

            if (loadText)
            {
                extractPlainText(message);
            }
        }
    }

    /**
     * Loads the first inline part that passes the displayable html/text test; when none matches,
     * the message is left as it is.
     */
    private void loadBodyFromPart(MessageWrapper message, boolean loadText, long maxLoadSize) throws MailException
    {
        List parts = getInlineParts(message);
        int bodyPartIndex = -1;
        for (int i = 0; i < parts.size(); i++)
        {
            MessagePart part = (MessagePart) parts.get(i);

            if (part.isDisplayable() && (part.getContentType().equalsIgnoreCase("androidmail/html") || part.getContentType().equalsIgnoreCase("androidmail/text")))
            {
                bodyPartIndex = i;
                break;
            }
        }
        if (-1 != bodyPartIndex)
        {
            loadPartHtml(message, (MessagePart) parts.get(bodyPartIndex), loadText, maxLoadSize);
        }
    }
    
	/**
	 * A null or empty field list selects *. where and orderBy are inserted as text and both are
	 * required, since WHERE and order by are always written. For example, fields {a, b}, where x =
	 * ?, orderBy recvDate, desc, limit 20 and offset 40 give SELECT a, b FROM Mail_7 WHERE x = ?
	 * order by recvDate DESC  limit 20 offset 40.
	 */
	private String buildSelectSql(String[] fields, String where, String orderBy, boolean desc, String limitStr, String offsetStr) {
		String sql = "*";
		if (fields != null) {
			int len = fields.length;
			sql = len > 0 ? fields[0] : sql;
			for (int i = 1; i < len; i++)
				sql += ", " + fields[i];
		}

		sql = "SELECT " + sql + " FROM " + tableName() + " WHERE " + where + " order by " + orderBy;

		if (desc) {
			sql += " DESC ";
		}

		sql += " limit " + limitStr + " " + "offset" + " " + offsetStr;

		return sql;
	}
}
