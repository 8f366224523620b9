/*
 * Serves as the single access point to the mail app's local SQLite database, handling accounts,
 * domain server settings, mails, pending sync operations and contacts. The constructor opens one
 * writable database, and every call passes it to a table object chosen by account id; those table
 * objects are created on first use and cached in maps. New records carry id -1 until this class
 * assigns a fresh id just before insert. JSON and reflection failures become MailException code 2,
 * and some methods rethrow it unchecked. Flag and delete changes can also queue sync operations,
 * and a per-account boolean decides whether repeated operations for one mail are added again.
 */
package com.netease.mobimail.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.ContactCard;
import com.netease.mobimail.model.MailRecord;
import com.netease.mobimail.model.MessagePart;
import com.netease.mobimail.model.MessageWrapper;
import com.netease.mobimail.model.ServerConfig;
import com.netease.mobimail.model.SourceMailRef;
import com.netease.mobimail.util.MailUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

/**
 * 邮件本地存储管理器
 */
public final class DBManager {
    /**
     * Lazily created by the synchronized getInstance, so two threads that arrive together still
     * share one manager and one database handle.
     */
    private static DBManager instance;
    /**
     * Per-account table caches, keyed by the Long account id passed to the getters below; each id
     * gets its DAO object once and reuses it.
     */
    private HashMap mailDaos = new HashMap();
    private HashMap syncOpDaos = new HashMap();
    private HashMap contactDaos = new HashMap();
    private HashMap enterpriseContactDaos = new HashMap();
    /**
     * Per-account boolean; true means a sync pass is under way. Set by fetchMailsIfNeeded, cleared
     * by resetSyncFlag, read by the sync-operation logic.
     */
    private HashMap syncFlags = new HashMap();
    private MailDatabaseHelper dbHelper;
    /**
     * Opened once in the constructor and shared by every method; transactions begun here cover all
     * DAO writes made on this handle by the same thread.
     */
    private SQLiteDatabase database;
    private AccountTable accountDao;
    private DomainConfigDao domainConfigDao;

    public static synchronized DBManager getInstance() {
        if (instance == null)
            instance = new DBManager();
        return instance;
    }

    private DBManager() {
        // Needs the app context from MailUtils to be available already, because the first
        // getInstance call runs this constructor.
        dbHelper = new MailDatabaseHelper(MailUtils.getContext());
        database = dbHelper.getWritableDatabase();
        accountDao = AccountTable.getInstance();
        domainConfigDao = DomainConfigDao.getInstance();
    }

    public String getDatabasePath() {
        return LegacyDatabaseHelper.getLegacyEmail();
    }

    public void addAccount(Account account) throws MailException {
        // -1 marks an unsaved account; an account that already has an id is only logged and
        // skipped, so calling this twice never inserts twice.
        if (account.getAccountId().longValue() != -1L)
            Log.w("DBManager", "the account will not added because of the id was assigned");
        else
            try {
                // The id is assigned before the row is inserted and the per-account tables are
                // created, because both steps are keyed by it.
                account.setAccountId(accountDao.nextAccountId(database));
                accountDao.insertAccount(database, account);
                dbHelper.createUserTables(database, account.getAccountId());
            }
            catch (JSONException e) {
                throw wrapJsonError(e);
            }
    }

    public List listAccounts() throws MailException {
        try {
            return accountDao.queryAll(database);
        }
        catch (JSONException throwable) {
            throw wrapJsonError(throwable);
        }
        catch (InstantiationException throwable) {
            throw wrapJsonError(throwable);
        }
        catch (IllegalAccessException throwable) {
            throw wrapJsonError(throwable);
        }
    }

    /**
     * Declares no checked exception, so JSON and mail errors escape unchecked through sneakyThrow.
     */
    public void updateAccount(Account account) {
        try {
            accountDao.updateAccount(database, account);
        }
        catch (JSONException throwable) {
            throw sneakyThrow(wrapJsonError(throwable));
        }
        catch (MailException throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Drops the account row and its per-account tables, then forgets the cached mail, sync-op and
     * plain-contact DAOs for that id.
     */
    public synchronized void removeAccount(Account account) {
        accountDao.deleteAccount(database, account);
        dbHelper.dropUserTables(database, account.getAccountId());
        if (mailDaos.containsKey(account.getAccountId()))
            mailDaos.remove(account.getAccountId());
        if (syncOpDaos.containsKey(account.getAccountId()))
            syncOpDaos.remove(account.getAccountId());
        if (contactDaos.containsKey(account.getAccountId()))
            contactDaos.remove(account.getAccountId());
    }

    public List listDomainConfigs() throws MailException {
        try {
            return domainConfigDao.queryAll(database);
        }
        catch (JSONException throwable) {
            throw wrapJsonError(throwable);
        }
        catch (InstantiationException throwable) {
            throw wrapJsonError(throwable);
        }
        catch (IllegalAccessException throwable) {
            throw wrapJsonError(throwable);
        }
    }

    public void addDomainConfig(ServerConfig config) throws MailException {
        domainConfigDao.insertDomainConfig(database, config);
    }

    public void updateDomainConfig(ServerConfig config) throws MailException {
        domainConfigDao.updateDomainConfig(database, config);
    }

    /**
     * Same -1 rule as addAccount: only a mail without a local id receives the next id from the
     * mailbox table and gets inserted.
     */
    public void addMail(Long mailboxId, MessageWrapper mail) throws MailException {
        if (mail.getId().longValue() != -1L)
            Log.w("DBManager", "the Mail will not added because of the local id was assigned");
        else
            try {
                MailTable mailDao = getMailDao(mailboxId);
                mail.setId(mailDao.findLatestLocalId(database));
                mailDao.insert(database, mail);
            }
            catch (JSONException throwable) {
                throw wrapJsonError(throwable);
            }
    }

    /**
     * Ids are assigned one by one in the loop, and then a single insertAll writes the whole list,
     * including any mails that already had an id and were only logged.
     */
    public void addMails(Long mailboxId, List mails) throws MailException {
        MailTable mailDao = getMailDao(mailboxId);
        for (Iterator it = mails.iterator(); it.hasNext();) {
            MessageWrapper mail = (MessageWrapper) it.next();
            if (mail.getId().longValue() != -1L)
                Log.w("DBManager", "the Mail will not added because of the local id was assigned");
            else
                mail.setId(mailDao.findLatestLocalId(database));
        }

        try {
            mailDao.insertAll(database, mails);
        }
        catch (JSONException throwable) {
            throw wrapJsonError(throwable);
        }
    }

    /**
     * Returns the first row whose localId column matches, or null when none does; checked errors
     * are rethrown unchecked.
     */
    public MessageWrapper getMailByLocalId(Long mailboxId, Long localId) {
        MailTable mailDao = getMailDao(mailboxId);
        try {
            List mails = mailDao.queryByColumn(database, "localId", localId.toString());
            if (mails != null && mails.size() > 0) {
                return (MessageWrapper) mails.get(0);
            }
            else
                return null;
        }
        catch (MailException throwable) {
            throw sneakyThrow(throwable);
        }
        catch (JSONException throwable) {
            throw sneakyThrow(wrapJsonError(throwable));
        }
        catch (InstantiationException throwable) {
            throw sneakyThrow(wrapJsonError(throwable));
        }
        catch (IllegalAccessException throwable) {
            throw sneakyThrow(wrapJsonError(throwable));
        }
    }

    public List queryMails(Long mailboxId, int limit, int offset, String mailboxKey) throws MailException {
        MailTable mailDao = getMailDao(mailboxId);
        try {
            // The DAO takes offset before limit, the reverse of this method's parameters, and
            // sorts on recvDate.
            return mailDao.queryMails(database, mailboxKey, "recvDate", true, offset, limit);
        }
        catch (JSONException throwable) {
            throw wrapJsonError(throwable);
        }
        catch (InstantiationException throwable) {
            throw wrapJsonError(throwable);
        }
        catch (IllegalAccessException throwable) {
            throw wrapJsonError(throwable);
        }
    }

    public List listMailsByFolder(Long mailboxId, String folder) {
        MailTable mailDao = getMailDao(mailboxId);
        return mailDao.listLocalIds(database, folder, "recvDate DESC");
    }

    public List listMailsByIds(Long mailboxId, List ids) {
        MailTable mailDao = getMailDao(mailboxId);
        return mailDao.listServerIdsByLocalIds(database, ids);
    }

    /**
     * Keeps the newest 200 ids once a folder holds more than 300. For example, with 350 ids sorted
     * by recvDate DESC, entries 200 to 349 are deleted by local id, together with their attachment
     * files.
     */
    public void trimMails(Long mailboxId, String mailbox) {
        List ids = listMailsByFolder(mailboxId, mailbox);
        if (ids.size() > 300) {
            List toDelete = ids.subList(200, ids.size());
            Long toDeleteArray[] = new Long[toDelete.size()];
            toDelete.toArray(toDeleteArray);
            deleteMails(mailboxId, toDeleteArray, false, false);
        }
    }

    /**
     * Checks the account's sync-operation table through listMails and returns true when it has no
     * rows.
     */
    public boolean isMailboxEmpty(Long mailboxId) {
        List ids = listMails(mailboxId);
        return ids.size() == 0;
    }

    public void updateMail(Long mailboxId, MessageWrapper mail) throws MailException {
        MailTable mailDao = getMailDao(mailboxId);
        try {
            mailDao.update(database, mail);
        }
        catch (JSONException throwable) {
            throw wrapJsonError(throwable);
        }
    }

    /**
     * Writes the mail's content back through updateContent; no row is removed here.
     */
    public void deleteMail(Long mailboxId, MessageWrapper mail) throws MailException {
        try {
            MailTable mailDao = getMailDao(mailboxId);
            mailDao.updateContent(database, mail);
        }
        catch (JSONException throwable) {
            throw wrapJsonError(throwable);
        }
    }

    /**
     * Writes the mail's parts back through updateParts; no row is removed here.
     */
    public void purgeMail(Long mailboxId, MessageWrapper mail) throws MailException {
        try {
            MailTable mailDao = getMailDao(mailboxId);
            mailDao.updateParts(database, mail);
        }
        catch (JSONException throwable) {
            throw wrapJsonError(throwable);
        }
    }

    /**
     * Stores the flag as the string "1" or "0" in the named column, then optionally queues a sync
     * operation for that mail.
     */
    private void updateMailFlag(MailTable mailDao, Long accountId, Long mailId, String mailboxKey, String columnName,
            boolean flagValue, boolean addSyncOp) throws MailException {
        mailDao.updateColumn(database, mailId, columnName, flagValue ? "1" : "0");
        if (addSyncOp)
            addMailSyncOp(accountId, mailId, mailboxKey);
    }

    /**
     * Queues a new operation with count 0 only when a sync pass is running or the mail has no
     * type-0 operation yet, so outside a sync repeated flag changes share one queued entry.
     */
    private synchronized void addMailSyncOp(Long accountId, Long mailId, String mailboxKey) throws MailException {
        List ops = querySyncOps(accountId, mailId, Integer.valueOf(0));
        if (isSyncFlagSet(accountId) || ops.size() == 0) {
            MailRecord op = new MailRecord();
            op.setCount(0);
            op.setThreadId(mailId);
            op.setName(mailboxKey);
            addSyncOp(accountId, op);
        }
    }

    /**
     * Every flag write and every queued operation for the batch commits together; an exception
     * before setTransactionSuccessful rolls all of them back.
     */
    private synchronized void updateFlagsInTransaction(Long accountId, Long mailIds[], String mailboxKey,
            String columnName, boolean flagValue, boolean addSyncOp) throws MailException {
        MailTable mailDao = getMailDao(accountId);
        database.beginTransaction();
        try {
            Long idArray[] = mailIds;
            int count = idArray.length;
            for (int index = 0; index < count; index++) {
                Long mailId = idArray[index];
                updateMailFlag(mailDao, accountId, mailId, mailboxKey, columnName, flagValue, addSyncOp);
            }

            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
        }
    }

    public void setRead(Long accountId, Long mailIds[], String mailboxKey, boolean isRead, boolean addSyncOp)
            throws MailException {
        updateFlagsInTransaction(accountId, mailIds, mailboxKey, "isRead", isRead, addSyncOp);
    }

    public void setForwarded(Long accountId, Long mailIds[], String mailboxKey, boolean isForwarded, boolean addSyncOp)
            throws MailException {
        updateFlagsInTransaction(accountId, mailIds, mailboxKey, "isForwarded", isForwarded, addSyncOp);
    }

    public void setMarked(Long accountId, Long mailIds[], String mailboxKey, boolean isMarked, boolean addSyncOp)
            throws MailException {
        updateFlagsInTransaction(accountId, mailIds, mailboxKey, "isMarked", isMarked, addSyncOp);
    }

    public void setReplied(Long accountId, Long mailIds[], String mailboxKey, boolean isReplied, boolean addSyncOp)
            throws MailException {
        updateFlagsInTransaction(accountId, mailIds, mailboxKey, "isReplied", isReplied, addSyncOp);
    }

    /**
     * With addSyncOp the mail is only flagged isDeleted so the deletion can be synced later;
     * without it the rows, their sync operations and their attachment files are removed at once.
     */
    public void setDeleted(Long accountId, Long mailIds[], String mailboxKey, boolean isDeleted, boolean addSyncOp)
            throws MailException {
        if (addSyncOp)
            updateFlagsInTransaction(accountId, mailIds, mailboxKey, "isDeleted", isDeleted, addSyncOp);
        else
            deleteMails(accountId, mailIds, false, false);
    }

    public void setShowImage(Long accountId, Long mailId, boolean isShowImage) {
        MailTable mailDao = getMailDao(accountId);
        mailDao.updateColumn(database, mailId, "isShowImage", isShowImage ? "1" : "0");
    }

    public void setServerId(Long accountId, Long localId, Long serverId) {
        MailTable mailDao = getMailDao(accountId);
        mailDao.updateColumn(database, localId, "serverId", serverId.toString());
    }

    /**
     * Writes the server flags of every mail (matched by serverId in its folder) inside one
     * transaction; the loop body is empty because the write runs in the loop's update clause.
     */
    public synchronized void updateMails(Long mailboxId, List serverMails) {
        database.beginTransaction();
        MailTable mailDao = getMailDao(mailboxId);
        for (Iterator it = serverMails.iterator(); it.hasNext(); mailDao.updateFlags(database, (MessageWrapper) it.next()))
            ;
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Returns null for an unknown id. If flagValue is false, or no sync is running and the mail
     * already has a type-1 operation, it only renames the subject in place. Otherwise it inserts a
     * copy under a new local id with the new subject, repoints type-0 operations to the copy when
     * no sync is running, queues a type-1 operation referencing the source mail and mailbox, and
     * flags the source as deleted.
     */
    private synchronized MessageWrapper markMailState(Long accountId, Long mailId, String mailboxKey,
            String newSubject, boolean flagValue) throws MailException {
        // Type-1 operations for the source mail are read before any change, so the choice below
        // sees the state from before this call.
        List cascadeOps = querySyncOps(accountId, mailId, Integer.valueOf(1));
        MessageWrapper mail = getMailByLocalId(accountId, mailId);
        if (mail == null)
            return null;
        boolean syncable = isSyncFlagSet(accountId);
        if (!flagValue || !syncable && cascadeOps.size() != 0) {
            mail.setSubject(newSubject);
            updateMail(accountId, mail);
            return mail;
        }
        // Resetting id and thread id to -1 lets addMail treat the object as new and give it a
        // fresh local id, which the code below uses.
        mail.setId(Long.valueOf(-1L));
        mail.setThreadId(Long.valueOf(-1L));
        mail.setSubject(newSubject);
        addMail(accountId, mail);
        if (!syncable) {
updateOps: {
                // The variable is reused for the type-0 operations. Each one is pointed at the
                // copy's new id and subject and then saved in a single updateAll.
                cascadeOps = querySyncOps(accountId, mailId, Integer.valueOf(0));
                Iterator it = cascadeOps.iterator();
                MailRecord op;
                do {
                    if (!it.hasNext())
                        break updateOps;
                    op = (MailRecord) it.next();
                    op.setThreadId(mail.getId());
                    op.setName(newSubject);
                } while (true);
            }
            saveSyncOps(accountId, cascadeOps);
        }
        // The new operation has count 1, and its SourceMailRef content holds the original local id
        // and mailbox, linking the copy to the mail it came from.
        MailRecord op = new MailRecord();
        op.setCount(1);
        op.setThreadId(mail.getId());
        op.setName(newSubject);
        SourceMailRef ref = new SourceMailRef(op);
        ref.setMailId(mailId);
        ref.setMailboxKey(mailboxKey);
        op.setContent(ref);
        addSyncOp(accountId, op);
        // flagValue is true on this path, so setDeleted takes the flag-and-queue branch and the
        // source row stays until sync.
        setDeleted(accountId, new Long[] { mailId }, mailboxKey, true, flagValue);
        return mail;
    }

    /**
     * Runs the whole batch in one transaction; the nested transactions from setDeleted join it on
     * the same database handle.
     */
    public synchronized List markMailStates(Long accountId, Long mailIds[], String mailboxKey, String newSubject,
            boolean flagValue) throws MailException {
        database.beginTransaction();
        List mails = new ArrayList();
        try {
            Long idArray[] = mailIds;
            int count = idArray.length;
            for (int index = 0; index < count; index++) {
                Long mailId = idArray[index];
                // Ids that are not found add a null entry, so the result stays the same length as
                // mailIds and in the same order.
                MessageWrapper newMail = markMailState(accountId, mailId, mailboxKey, newSubject, flagValue);
                mails.add(newMail);
            }

            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
        }
        return mails;
    }

    /**
     * Looks the mail up by serverId or by localId. Unless keepFiles is set, it deletes the local
     * files of parts that are attachments or inline and also displayable, then deletes the row and
     * every sync operation recorded for that mail id. Nothing happens when no row matches.
     */
    private void deleteMailLocal(Long accountId, Long id, boolean isServerId, boolean keepFiles) {
        try {
            MailTable mailDao = getMailDao(accountId);
            List mails = mailDao.queryByColumn(database, isServerId ? "serverId" : "localId", id.toString());
            if (mails != null && mails.size() > 0) {
                MessageWrapper mail = (MessageWrapper) mails.get(0);
                if (!keepFiles) {
                    List parts = mail.getLabels();
                    List fileNames = new ArrayList();
                    for (Iterator it = parts.iterator(); it.hasNext();) {
                        MessagePart part = (MessagePart) it.next();
                        // For example, an inline part that is not displayable is skipped, so its
                        // file stays on disk.
                        if ((!part.isAttachment() && !part.isInline()) || !part.isDisplayable())
                            continue;
                        fileNames.add(part.getLocalFileName());
                    }
                    FileManager.deleteFiles(fileNames);
                }
                mailDao.deleteMail(database, mail);
                removeSyncOpsForMail(accountId, mail.getId());
            }
        }
        catch (MailException throwable) {
            throw sneakyThrow(throwable);
        }
        catch (JSONException throwable) {
            throw sneakyThrow(wrapJsonError(throwable));
        }
        catch (InstantiationException throwable) {
            throw sneakyThrow(wrapJsonError(throwable));
        }
        catch (IllegalAccessException throwable) {
            throw sneakyThrow(wrapJsonError(throwable));
        }
    }

    /**
     * isServerId decides whether the ids are matched against the serverId or the localId column;
     * all the deletes commit or roll back together.
     */
    public synchronized void deleteMails(Long accountId, Long ids[], boolean isServerId, boolean keepFiles) {
        database.beginTransaction();
        try {
            Long idArray[] = ids;
            int count = idArray.length;
            for (int index = 0; index < count; index++) {
                Long id = idArray[index];
                deleteMailLocal(accountId, id, isServerId, keepFiles);
            }

            database.setTransactionSuccessful();
        }
        finally {
            database.endTransaction();
        }
    }

    /**
     * With an opType the filter becomes "mailId=? AND type=?", and the two arguments are the mail
     * id and the type.
     */
    private List querySyncOps(Long accountId, Long mailId, Integer opType) throws MailException {
        SyncTable threadDao = getSyncOpDao(accountId);
        String columns = "mailId=?";
        if (opType != null)
            columns = (new StringBuilder()).append("mailId=?").append(" AND ").append("type").append("=?").toString();
        String args[] = new String[] {
                mailId.toString(), String.valueOf(opType)
        };

        try {
            return threadDao.queryByColumns(database, columns, args);
        }
        catch (JSONException throwable) {
            throw wrapJsonError(throwable);
        }
        catch (InstantiationException throwable) {
            throw wrapJsonError(throwable);
        }
        catch (IllegalAccessException throwable) {
            throw wrapJsonError(throwable);
        }
    }

    public List listMails(Long accountId) {
        SyncTable threadDao = getSyncOpDao(accountId);
        try {
            return threadDao.queryAll(database);
        }
        catch (MailException throwable) {
            throw sneakyThrow(throwable);
        }
        catch (JSONException throwable) {
            throw sneakyThrow(wrapJsonError(throwable));
        }
        catch (InstantiationException throwable) {
            throw sneakyThrow(wrapJsonError(throwable));
        }
        catch (IllegalAccessException throwable) {
            throw sneakyThrow(wrapJsonError(throwable));
        }
    }

    private void saveSyncOps(Long accountId, List ops) throws MailException {
        SyncTable threadDao = getSyncOpDao(accountId);
        try {
            threadDao.updateAll(database, ops);
        }
        catch (JSONException throwable) {
            throw wrapJsonError(throwable);
        }
    }

    public List listMailIds(Long accountId, String mailboxKey) {
        MailTable mailDao = getMailDao(accountId);
        return mailDao.listServerIds(database, mailboxKey);
    }

    /**
     * Wraps JSON failures under error code 2; callers also pass reflection errors from the DAO row
     * readers through here.
     */
    private MailException wrapJsonError(Throwable throwable) {
        return new MailException(2, "JSON transform failed", throwable);
    }

    /**
     * Takes the next id from the account's sync table only when the operation still has id -1.
     */
    public void addSyncOp(Long accountId, MailRecord op) throws MailException {
        if (op.getId().longValue() != -1L)
            Log.w("DBManager", "the sync operation will not added because of the id was assigned");
        else
            try {
                SyncTable opDao = getSyncOpDao(accountId);
                op.setId(opDao.findLatestId(database));
                opDao.insert(database, op);
            }
            catch (JSONException throwable) {
                throw wrapJsonError(throwable);
            }
    }

    public void removeSyncOp(Long accountId, Long opId) {
        SyncTable opDao = getSyncOpDao(accountId);
        opDao.deleteByColumn(database, "id", opId.toString());
    }

    public void removeSyncOpsForMail(Long accountId, Long mailId) {
        SyncTable opDao = getSyncOpDao(accountId);
        opDao.deleteByColumn(database, "mailId", mailId.toString());
    }

    /**
     * Acts as a one-shot gate on the flag kept under this id. The first call sets the flag and
     * returns every sync operation, and later calls return null until resetSyncFlag clears it.
     */
    public synchronized List fetchMailsIfNeeded(Long mailId) {
        if (isSyncFlagSet(mailId))
            return null;
        setSyncFlag(mailId, true);
        return listMails(mailId);
    }

    public synchronized void resetSyncFlag(Long mailId) {
        setSyncFlag(mailId, false);
    }

    /**
     * Selects rows where neither isDeleted nor isGroup is 1, binding the value "1" to both
     * placeholders.
     */
    public List listChangedContacts(Long accountId, boolean isEnterprise) throws MailException {
        ContactTable contactDao = getContactDao(accountId, isEnterprise);
        try {
            String filter[] = {
                    "1", "1"
            };
            return contactDao.queryByColumns(database, "isDeleted<>? AND isGroup<>?", filter);
        }
        catch (JSONException throwable) {
            throw wrapJsonError(throwable);
        }
        catch (InstantiationException throwable) {
            throw wrapJsonError(throwable);
        }
        catch (IllegalAccessException throwable) {
            throw wrapJsonError(throwable);
        }
    }

    public List listAllContacts(Long accountId, boolean isEnterprise) {
        ContactTable contactDao = getContactDao(accountId, isEnterprise);
        return contactDao.listEtags(database);
    }

    /**
     * Pending contacts are those whose changeState column is 0.
     */
    public List listPendingContacts(Long accountId, boolean isEnterprise) throws MailException {
        ContactTable contactDao = getContactDao(accountId, isEnterprise);
        try {
            return contactDao.queryByColumn(database, "changeState", String.valueOf(0));
        }
        catch (JSONException throwable) {
            throw wrapJsonError(throwable);
        }
        catch (InstantiationException throwable) {
            throw wrapJsonError(throwable);
        }
        catch (IllegalAccessException throwable) {
            throw wrapJsonError(throwable);
        }
    }

    public void saveContact(Long accountId, ContactCard contact, boolean isEnterprise) throws MailException {
        try {
            ContactTable contactDao = getContactDao(accountId, isEnterprise);
            contactDao.updateContact(database, contact);
        }
        catch (JSONException throwable) {
            throw wrapJsonError(throwable);
        }
    }

    public void deleteContact(Long accountId, ContactCard contact, boolean isEnterprise) {
        ContactTable contactDao = getContactDao(accountId, isEnterprise);
        contactDao.deleteByColumn(database, "id", contact.getContactId().toString());
    }

    /**
     * Deletes every contact row whose etag is in the given list.
     */
    public void updateContactEtags(Long accountId, List etags, boolean isEnterprise) {
        ContactTable contactDao = getContactDao(accountId, isEnterprise);
        contactDao.deleteAllByColumn(database, "etag", etags);
    }

    /**
     * Same -1 rule as the other add methods: only a contact without an id is given the next
     * contact id and inserted.
     */
    public void addContact(Long accountId, ContactCard contact, boolean isEnterprise) throws MailException {
        try {
            if (contact.getContactId().longValue() != -1L)
                Log.w("DBManager", "the contact will not added because of the id was assigned");
            else {
                ContactTable contactDao = getContactDao(accountId, isEnterprise);
                contact.setContactId(contactDao.nextContactId(database));
                contactDao.insertContact(database, contact);
            }
        }
        catch (JSONException throwable) {
            throw wrapJsonError(throwable);
        }
    }

    /**
     * Assigns ids to unsaved contacts one by one, then inserts the whole list in one insertAll
     * call.
     */
    public void saveContacts(Long accountId, List contacts, boolean isEnterprise) throws MailException {
        ContactTable contactDao = getContactDao(accountId, isEnterprise);
        for (Iterator it = contacts.iterator(); it.hasNext();) {
            ContactCard contact = (ContactCard) it.next();
            if (contact.getContactId().longValue() != -1L)
                Log.w("DBManager", "the contact will not added because of the local id was assigned");
            else
                contact.setContactId(contactDao.nextContactId(database));
        }

        try {
            contactDao.insertAll(database, contacts);
        }
        catch (JSONException throwable) {
            throw wrapJsonError(throwable);
        }
    }

    public ContactCard getContactById(Long accountId, Long localId, boolean isEnterprise) throws MailException {
        ContactTable contactDao = getContactDao(accountId, isEnterprise);
        try {
            List contacts = contactDao.queryByColumn(database, "id", localId.toString());
            if (contacts != null && contacts.size() > 0)
                return (ContactCard) contacts.get(0);
            else
                return null;
        }
        catch (JSONException throwable) {
            throw wrapJsonError(throwable);
        }
        catch (InstantiationException throwable) {
            throw wrapJsonError(throwable);
        }
        catch (IllegalAccessException throwable) {
            throw wrapJsonError(throwable);
        }
    }

    /**
     * Creates the table object for an id on first use and returns the cached one afterwards; it is
     * synchronized so two threads never make two objects for one id.
     */
    private synchronized MailTable getMailDao(Long id) {
        if (mailDaos.containsKey(id))
            return (MailTable) mailDaos.get(id);
        MailTable mailDao = new MailTable(id);
        mailDaos.put(id, mailDao);
        return mailDao;
    }

    private synchronized SyncTable getSyncOpDao(Long id) {
        if (syncOpDaos.containsKey(id))
            return (SyncTable) syncOpDaos.get(id);
        SyncTable opDao = new SyncTable(id);
        syncOpDaos.put(id, opDao);
        return opDao;
    }

    /**
     * Enterprise and plain contacts are cached in separate maps; both types are ContactTable, so
     * callers use one interface.
     */
    private ContactTable getContactDao(Long accountId, boolean isEnterprise) {
        return isEnterprise ? ((ContactTable) (getEnterpriseContactDao(accountId)))
                : ((ContactTable) (getPlainContactDao(accountId)));
    }

    private synchronized ContactTable getPlainContactDao(Long id) {
        if (contactDaos.containsKey(id))
            return (ContactTable) contactDaos.get(id);
        ContactTable contactDao = new ContactTable(id);
        contactDaos.put(id, contactDao);
        return contactDao;
    }

    private synchronized EnterpriseContactDao getEnterpriseContactDao(Long id) {
        if (enterpriseContactDaos.containsKey(id))
            return (EnterpriseContactDao) enterpriseContactDaos.get(id);
        EnterpriseContactDao contactDao = new EnterpriseContactDao(id);
        enterpriseContactDaos.put(id, contactDao);
        return contactDao;
    }

    /**
     * An id that has never been seen is recorded as false, so the map gains an entry on the first
     * query.
     */
    private synchronized boolean isSyncFlagSet(Long id) {
        if (syncFlags.containsKey(id))
            return ((Boolean) syncFlags.get(id)).booleanValue();
        syncFlags.put(id, Boolean.valueOf(false));
        return false;
    }

    private synchronized void setSyncFlag(Long id, boolean flagValue) {
        syncFlags.put(id, Boolean.valueOf(flagValue));
    }

    // Rethrows a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception leave a method that does not declare it;
        // callers write "throw sneakyThrow(...)" so the compiler sees the statement end.
        throw (T) thrown;
    }
}
