package com.netease.mobimail.data;

import android.text.TextUtils;
import android.util.Log;

import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.database.DBManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.AccountManager;
import com.netease.mobimail.model.ContactCard;
import com.netease.mobimail.model.Folder;
import com.netease.mobimail.model.FolderType;
import com.netease.mobimail.model.GuideInfo;
import com.netease.mobimail.model.ListItemState;
import com.netease.mobimail.model.MailRecord;
import com.netease.mobimail.model.MessageData;
import com.netease.mobimail.model.MessagePart;
import com.netease.mobimail.model.MessageWrapper;
import com.netease.mobimail.model.ServerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The manager to load and save application's data.
 */
public final class DataManager {
	/*
	 * o The singleton object.
	 */
	private static DataManager instance;

	/*
	 * o The lock for message cache.
	 */
	private byte[] cacheLock = new byte[0];

	/*
	 * o The flag indicate whether the data manager is initialized.
	 */
	private boolean initialized = false;

	/*
	 * o The accounts.
	 */
	private List accounts;

	/*
	 * o The current account.
	 */
	private Account currentAccount;

	/*
	 * o The cache for mails.
	 * o Map<Long, Map<String, List<MessageData>>>
	 */
	Map messageCache;

	/*
	 * o The cache for mail id groups.
	 * o Map<Long, Map<String, GroupIdList>>
	 */
	Map attachmentCache;

	/*
	 * o The cache for starred mails.
	 */
	List starredList = new ArrayList();

	/*
	 * o The storage to save data.
	 */
	private DBManager storage;

	/*
	 * o The persistent storage to save configuration.
	 */
	private SharedPrefsManager configStore;

	/*
	 * o The data list.
	 */
	List pendingList;

	/*
	 * o The cache for providers.
	 */
	HashMap providerMap = new HashMap();

	/**
	 * To construct a data manager.
	 * 
	 * @throws MailException
	 */
	private DataManager() throws MailException {
		init();
	}

	/**
	 * Get the singleton instance of data manager.
	 * 
	 * @return The instance of data manager.
	 */
	public synchronized static DataManager getInstance() {
		// If construction fails, instance stays null and the next call retries init. The
		// RuntimeException thrown carries no cause or message; only the log has the code.
		if (instance == null) {
			try {
				instance = new DataManager();
			} catch (MailException e) {
				Log.e("DataManager", "data manager instance created failed. the error code is : " + e.getMessage());
				throw new RuntimeException();
			}
		}

		return instance;
	}

	/**
	 * Initialize the data manager.
	 * 
	 * @throws MailException
	 */
	private void init() throws MailException {
		Log.i("DataManager", "data manager init begin.");

		// Initialize storage.
		storage = DBManager.getInstance();
		configStore = SharedPrefsManager.getInstance();

		// Load providers
		providerMap.putAll(ServerConfig.defaultProviders);
		// Stored domain configs are put after the defaults, so a stored config replaces a default
		// with the same host.
		List configs = storage.listDomainConfigs();
		for (Iterator i = configs.iterator(); i.hasNext();) {
			ServerConfig config = (ServerConfig) i.next();
			providerMap.put(config.getServerHost(), config);
		}

		// Load accounts.
		accounts = Collections.synchronizedList(storage.listAccounts());
		List auto = new ArrayList();
		messageCache = new HashMap();
		attachmentCache = new HashMap();

		// AccountManager must be loaded before getCurrentAccountId is read below.
		AccountManager am = AccountManager.getInstance();
		am.load(configStore);
		am.setLastSelectedKey(storage.getDatabasePath());

		for (Iterator i = accounts.iterator(); i.hasNext();) {
			Account account = (Account) i.next();

			// Remove local data of these accounts.
			if (account.isAutoSync()) {
				// Accounts flagged auto-sync are the ones removeAccount marked for deletion. Their
				// local data is wiped before anything is cached for them.
				clearLocalAccountData(account);
				auto.add(account);
			} else {
				fillAccountFromProvider(account);
			}
		}

		// Removal waits until the loop ends because removing from the list while its iterator is
		// open throws ConcurrentModificationException.
		accounts.removeAll(auto);

		// Load current user information.
		currentAccount = getAccountById(am.getCurrentAccountId().longValue());

		if (currentAccount == null) {
			if (accounts.size() > 0) {
				currentAccount = (Account) accounts.get(0);
			}
		}

		// Trimming runs before any messages are cached, so the caches reflect the trimmed storage.
		compressAllMails();

		// Load messages
		for (Iterator i = accounts.iterator(); i.hasNext();) {
			Account account = (Account) i.next();
			List folders = account.getMailboxes();
			for (Iterator j = folders.iterator(); j.hasNext();) {
				Folder folder = (Folder) j.next();
				String folderKey = folder.getKey();
				// Local draft and outbox folders are cached in full, with the count taken from
				// storage. Other folders start with a first page of 50.
				if ("163ANDROID-LOCAL-DRAFT-BOX".equals(folderKey) || "163ANDROID-LOCAL-OUT-BOX".equals(folderKey)) {
					int count = countMessages(account, folderKey);
					loadMessages(account, folderKey, count);
				} else {
					loadMessages(account, folderKey, 50);
				}
			}
		}

		// Load starred messages.
		if (currentAccount != null) {
			// Starred mails are collected from the caches, so this must follow message loading.
			getStarredMails(currentAccount);
		}

		// Initialize contacts.
		initContactsCache();

		// Set last, so it is true only after every step above succeeded. An exception leaves it
		// false.
		initialized = true;

		// Data manager initialized.
		Log.i("DataManager", "data manager init done.");
	}

	public boolean fillAccountFromProvider(Account account) {
		boolean hasProvider = false;

		// Providers are keyed by server host (see init and addProvider). Lookup is by the
		// account's domain, and a miss leaves the account untouched and returns false.
		ServerConfig config = (ServerConfig) this.providerMap.get(account.getDomain());
		if (config != null) {
			// Fill account from provider.
			account.setUserPassword(config.getUserName());
			account.setImapHost(config.getUserDomain());
			account.setDeviceToken(config.getProxyHost());

			// SSL never turns off here: it stays on once the account has it. For example, a
			// non-SSL config with the account flag already set still gives true, and the SSL
			// ports.
			boolean ssl = config.isUseSsl() || account.isSignatureEnabled();
			account.setSignatureEnabled(ssl);

			int port = ssl ? config.getImapsPort() : config.getImapPort();
			account.setAuthType(port);

			port = ssl ? config.getSmtpsPort() : config.getSmtpPort();
			account.setSortOrder(port);

			hasProvider = true;
		}

		return hasProvider;
	}

	public ServerConfig getProvider(String domain) {
		return (ServerConfig) this.providerMap.get(domain);
	}

	private int countMessages(Account account, String folderKey) {
		// The whole folder list is loaded only to take its size.
		List count = storage.listMailsByFolder(account.getAccountId(), folderKey);
		return count.size();
	}

	/**
	 * Init contacts cache.
	 * 
	 * @throws MailException
	 */
	private void initContactsCache() throws MailException {
		// The index is cleared first so switching accounts never mixes contacts. With no current
		// account the index is left as it was.
		if (currentAccount != null) {
			ContactIndex.clear();

			List entries = listChangedContacts(currentAccount, false);
			ContactIndex.addGroups(entries, false);

			entries = listChangedContacts(currentAccount, true);
			ContactIndex.addGroups(entries, true);

			Log.i("DataManager", "init contacts cache.");
		}
	}

	/**
	 * Check whether the data manager is initialized.
	 * 
	 * @return The status code.
	 */
	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Get the accounts.
	 * 
	 * @return The accounts.
	 */
	public List getAccounts() {
		return accounts;
	}

	/**
	 * Get current account.
	 * 
	 * @return The account.
	 */
	public Account getCurrentAccount() {
		return currentAccount;
	}

	/**
	 * Get the account by its name.
	 * 
	 * @param name
	 *            The name of account.
	 * @return The account.
	 */
	public Account getAccountByName(String name) {
		Account result = null;

		for (Iterator i = accounts.iterator(); i.hasNext();) {
			Account account = (Account) i.next();
			// The first account whose address equals the name exactly wins; null when none
			// matches.
			if (account.getAddress().equals(name)) {
				result = account;
				break;
			}
		}

		return result;
	}

	public Account getAccountById(long accountId) {
		Account result = null;

		for (Iterator i = accounts.iterator(); i.hasNext();) {
			Account account = (Account) i.next();
			if (account.getAccountId().equals(accountId)) {
				result = account;
				break;
			}
		}

		return result;
	}

	/**
	 * Add a new account to storage.
	 * 
	 * @param account
	 *            The new account.
	 * @throws MailException
	 */
	public void addAccount(Account account) throws MailException {
		if (account != null) {
			// An account whose address is already present is ignored silently, as is a null
			// account.
			boolean found = false;
			for (Iterator i = accounts.iterator(); i.hasNext();) {
				Account ac = (Account) i.next();
				if (ac.getAddress().equals(account.getAddress())) {
					found = true;
					break;
				}
			}

			// Save the account.
			if (!found) {
				// Save the account to the database.
				storage.addAccount(account);

				// Add to account list.
				accounts.add(account);
			}
		}
	}

	/**
	 * Delete an account from storage.
	 * 
	 * @param account
	 *            The account to be deleted.
	 */
	public void removeAccount(Account account) {
		// Local data is not deleted here. The account is flagged auto-sync and saved, and the next
		// init sees that flag, clears its storage, settings and mail directory, and leaves it out
		// of the account list.
		accounts.remove(account);

		account.setAutoSync(true);
		messageCache.remove(account.getAccountId());
		attachmentCache.remove(account.getAccountId());

		// Save changes to database.
		storage.updateAccount(account);
	}

	/**
	 * Delete all local data of specific account.
	 * 
	 * @param account
	 *            The account.
	 * @throws MailException
	 */
	private void clearLocalAccountData(Account account) throws MailException {
		// Delete local messages.
		storage.removeAccount(account);

		// Delete account information
		AccountManager.getInstance().removeConfig(account.getAccountId());

		// Delete local mail files.
		FileManager.deleteMailDir(account.getAccountId());
	}

	/**
	 * Set account folders.
	 * 
	 * @param account
	 *            The account.
	 * @param folders
	 *            The folders.
	 */
	public void setAccountFolders(Account account, List folders) {
		if (account != null) {
			account.updateMailboxes(folders);

			// Update folders to account.
			storage.updateAccount(account);
		}
	}

	public void saveAccount(Account account) {
		storage.updateAccount(account);
	}

	/**
	 * Get some mails by folder.
	 * 
	 * @param accountId
	 *            The account id.
	 * @param start
	 *            The start index.
	 * @param step
	 *            The number of mails.
	 * @param key
	 *            The mailbox key.
	 * @return The mail list.
	 */
	private List queryMails(Long accountId, int start, int step, String key) throws MailException {
		return storage.queryMails(accountId, start, step, key);
	}

	/**
	 * Get cached messages for mailbox.
	 * 
	 * @param account
	 *            The account.
	 * @param key
	 *            The mailbox key.
	 * @return The mailbox messages.
	 */
	public List getCachedMessages(Account account, String key) {
		List result = null;

		// This returns the live cached list, not a copy, and takes no lock. copyCachedMessages
		// gives a snapshot under the lock.
		if (messageCache != null && account != null) {
			if (messageCache.containsKey(account.getAccountId())) {
				result = (List) ((Map) messageCache.get(account.getAccountId())).get(key);
			}
		}

		return result;
	}

	/**
	 * Copy cached messages for mailbox.
	 * 
	 * @param account
	 *            The account.
	 * @param key
	 *            The mailbox key.
	 * @return The messages.
	 */
	public List copyCachedMessages(Account account, String key) {
		synchronized (cacheLock) {
			List result = new ArrayList();

			List cachedMsgs = getCachedMessages(account, key);
			if (cachedMsgs != null) {
				result.addAll(cachedMsgs);
			}

			return result;
		}
	}

	/**
	 * Put cached mailbox message list to cache.
	 * 
	 * @param account
	 *            The account.
	 * @param key
	 *            The mailbox key.
	 * @param messages
	 *            The message list.
	 */
	public void putCachedMessages(Account account, String key, List messages) {
		Map map;
		// The per-account map is created on first use, and an existing list for the key is
		// replaced. This method takes no lock; the calls inside this class make it while holding
		// cacheLock.
		if (messageCache.containsKey(account.getAccountId())) {
			map = (Map) messageCache.get(account.getAccountId());
		} else {
			map = new HashMap();
			messageCache.put(account.getAccountId(), map);
		}

		map.put(key, messages);
	}

	/**
	 * Load messages from database for a specified folder.
	 * 
	 * @param account
	 *            The account.
	 * @param key
	 *            The mailbox key.
	 * @param step
	 *            The count of messages.
	 * @return The message list.
	 * @throws MailException
	 */
	public List loadMessages(Account account, String key, int step) throws MailException {
		synchronized (cacheLock) {
			List cachedMessages = getCachedMessages(account, key);
			// A step of zero or less returns the cache unchanged, possibly null. Otherwise the
			// next page starts at the current cache size: with 50 cached and step 50, rows 50 to
			// 99 are appended.
			if (step > 0) {
				if (cachedMessages != null) {
					int start = cachedMessages.size();
					List moreMessages = queryMails(account.getAccountId(), start, step, key);
					cachedMessages.addAll(moreMessages);
				} else {
					cachedMessages = queryMails(account.getAccountId(), 0, step, key);
					putCachedMessages(account, key, cachedMessages);
				}
			}

			return cachedMessages;
		}
	}

	/**
	 * Get mail item by id.
	 * 
	 * @param account
	 *            The account.
	 * @param id
	 *            The message id.
	 * @return The mail item.
	 */
	public MessageWrapper getMessage(Account account, Long id) {
		MessageWrapper mailItem = storage.getMailByLocalId(account.getAccountId(), id);
		if (mailItem != null) {
			// Set latest state to mail item.
			MessageData md = getMessageState(account, mailItem.getSubject(), mailItem.getId());
			if (md != null) {
				// When the message is cached, its cached state replaces the state loaded from
				// storage, so in-memory flag changes show.
				mailItem.setData(md);
			}
		}
		return mailItem;
	}

	/**
	 * Get mail by id.
	 * 
	 * @param account
	 *            The account.
	 * @param key
	 *            The mailbox key.
	 * @param id
	 *            The message id.
	 * @return The mail item.
	 */
	public MessageData getMessageState(Account account, String key, Long id) {
		MessageData result = null;

		List messages = getCachedMessages(account, key);
		if (messages != null) {
			for (Iterator i = messages.iterator(); i.hasNext();) {
				MessageData md = (MessageData) i.next();
				if (md.getId().equals(id)) {
					result = md;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Save the mail to storage.
	 * 
	 * @param account
	 *            The account.
	 * @param message
	 *            The message.
	 * @throws MailException
	 */
	public void saveMessage(Account account, MessageWrapper message) throws MailException {
		if (account != null && message != null) {
			// Saving, reloading the cache and updating the id group run under one lock, so other
			// cache users never see them half done.
			synchronized (cacheLock) {
				storage.addMail(account.getAccountId(), message);

				// Update cache.
				String key = message.getSubject();
				updateCachedCount(account, key, 1);

				// Update id group.
				Long threadId = message.getThreadId();
				// Only positive thread ids are added to the id group. A null thread id fails when
				// unboxed.
				if (threadId > 0) {
					List ids = new ArrayList();
					ids.add(threadId);
					GroupIdList group = getOrCreateGroup(account, key);
					group.addIds(ids);
				}
			}
		}
	}

	/**
	 * Save some mails to storage.
	 * 
	 * @param account
	 *            The account.
	 * @param messages
	 *            The messages.
	 * @throws MailException
	 */
	public void saveMessages(Account account, List messages) throws MailException {
		if (account != null && messages != null && messages.size() > 0) {
			synchronized (cacheLock) {
				// Save into storage.
				storage.addMails(account.getAccountId(), messages);

				// Update cache.
				String key = ((MessageWrapper) messages.get(0)).getSubject();
				updateCachedCount(account, key, messages.size());

				// Update id group.
				List ids = new ArrayList();
				for (Iterator i = messages.iterator(); i.hasNext();) {
					MessageWrapper message = (MessageWrapper) i.next();
					ids.add(message.getThreadId());
				}

				GroupIdList group = getOrCreateGroup(account, key);
				group.addIds(ids);
			}
		}
	}

	/**
	 * Update mail count.
	 * 
	 * @param account
	 *            The account.
	 * @param key
	 *            The mailbox key.
	 * @param delta
	 *            The increment value.
	 * @throws MailException
	 */
	private void updateCachedCount(Account account, String key, int delta) throws MailException {
		// The cache is refilled from storage with the first size+delta rows rather than having
		// items inserted, so it keeps the storage order. For example, 50 cached and delta 1
		// reloads rows 0 to 50, 51 in all. Clearing and refilling keeps the same list object, so
		// lists already handed out by loadMessages see the new contents.
		List cache = getCachedMessages(account, key);
		if (cache == null) {
			cache = new ArrayList();
			putCachedMessages(account, key, cache);
		}

		int count = cache.size() + delta;
		List latest = queryMails(account.getAccountId(), 0, count, key);
		cache.clear();
		cache.addAll(latest);
	}

	/**
	 * Update some fields of the mail.
	 * 
	 * @param account
	 *            The account.
	 * @param message
	 *            The mail item to be updated.
	 * @throws MailException
	 */
	public void updateMessage(Account account, MessageWrapper message) throws MailException {
		if (account != null && message != null) {
			storage.deleteMail(account.getAccountId(), message);

			// Save properties to cache
			synchronized (cacheLock) {
				List cache = getCachedMessages(account, message.getSubject());
				if (cache != null) {
					for (Iterator i = cache.iterator(); i.hasNext();) {
						MessageData md = (MessageData) i.next();
						// Every cached entry with a matching id is updated; the loop does not stop
						// at the first.
						if (md.getId().equals(message.getId())) {
							md.setMimeType(message.getMimeType());
							md.setSigned(message.isSigned());
							md.setRetryCount(message.getRetryCount());
						}
					}
				}
			}
		}
	}

	/**
	 * Delete a message from storage.
	 * 
	 * @param account
	 *            The account.
	 * @param message
	 *            The message.
	 * @throws MailException
	 */
	public void deleteMessage(Account account, MessageWrapper message) throws MailException {
		if (account != null && message != null) {
			storage.purgeMail(account.getAccountId(), message);
		}
	}

	/**
	 * Update mail flag.
	 * 
	 * @param account
	 *            The account.
	 * @param message
	 *            The mail item.
	 */
	public void updateMessageFlag(Account account, MessageWrapper message) {
		if (account != null && message != null) {
			storage.setShowImage(account.getAccountId(), message.getId(), message.isDraft());

			synchronized (cacheLock) {
				MessageData state = getMessageState(account, message.getSubject(), message.getId());
				if (state != null) {
					state.setDraft(message.isDraft());
				}
			}
		}
	}

	/**
	 * Mark mails as read state.
	 * 
	 * @param account
	 *            The account which the mails belong.
	 * @param ids
	 *            The mail ids.
	 * @param read
	 *            The mail read state.
	 * @throws MailException
	 */
	public void setRead(Account account, String key, Long[] ids, boolean read) throws MailException {
		storage.setRead(account.getAccountId(), ids, key, read, isSyncableMailbox(account, key));
	}

	/**
	 * Mark mails as read state in local cache.
	 * 
	 * @param account
	 * @param key
	 * @param ids
	 * @param read
	 */
	public void updateLocalRead(Account account, String key, Long[] ids, boolean read) {
		synchronized (cacheLock) {
			for (int i = 0; i < ids.length; i++) {
				// Only cached messages change. Ids with no cached entry are ignored.
				MessageData md = getMessageState(account, key, ids[i]);

				if (md != null) {
					md.setRead(read);
				}
			}
		}
	}

	/**
	 * Mark mails as replied/forwarded.
	 * 
	 * @param account
	 *            The account which the mails belong.
	 * @param ids
	 *            The mail ids.
	 * @param forwarded
	 *            The action state.
	 * @throws MailException
	 */
	public void setForwarded(Account account, String key, Long[] ids, boolean forwarded) throws MailException {
		storage.setForwarded(account.getAccountId(), ids, key, forwarded, isSyncableMailbox(account, key));
	}

	/**
	 * Mark mails as replied/forwarded in local cache.
	 * 
	 * @param account
	 * @param key
	 * @param ids
	 * @param replied
	 */
	public void updateLocalReplied(Account account, String key, Long[] ids, boolean replied) {
		synchronized (cacheLock) {
			for (int i = 0; i < ids.length; i++) {
				MessageData md = getMessageState(account, key, ids[i]);

				if (md != null) {
					md.setReplied(replied);
				}
			}
		}
	}

	/**
	 * Mark mails as replied state.
	 * 
	 * @param account
	 *            The account which the mails belong.
	 * @param ids
	 *            The mail ids.
	 * @param replied
	 *            The action state.
	 * @throws MailException
	 */
	public void setReplied(Account account, String key, Long[] ids, boolean replied) throws MailException {
		storage.setReplied(account.getAccountId(), ids, key, replied, isSyncableMailbox(account, key));
	}

	/**
	 * Mark mails as starred in local cache.
	 * 
	 * @param account
	 * @param key
	 * @param ids
	 * @param starred
	 */
	public void updateLocalStarred(Account account, String key, Long[] ids, boolean starred) {
		synchronized (cacheLock) {
			for (int i = 0; i < ids.length; i++) {
				MessageData md = getMessageState(account, key, ids[i]);

				if (md != null) {
					md.setStarred(starred);
				}
			}
		}
	}

	/**
	 * Mark mails as marked state.
	 * 
	 * @param account
	 *            The account which the mails belong.
	 * @param ids
	 *            The mail ids.
	 * @param marked
	 *            The mark state.
	 * @throws MailException
	 */
	public void setMarked(Account account, String key, Long[] ids, boolean marked) throws MailException {
		storage.setMarked(account.getAccountId(), ids, key, marked, isSyncableMailbox(account, key));
	}

	/**
	 * Mark mails as flagged in local cache.
	 * 
	 * @param account
	 * @param key
	 * @param ids
	 * @param flagged
	 */
	public void updateLocalFlagged(Account account, String key, Long[] ids, boolean flagged) {
		synchronized (cacheLock) {
			for (int i = 0; i < ids.length; i++) {
				MessageData md = getMessageState(account, key, ids[i]);

				if (md != null) {
					md.setFlagged(flagged);
				}
			}
		}
	}

	/**
	 * Mark mails as deleted state.
	 * 
	 * @param account
	 *            The account which the mails belong.
	 * @param ids
	 *            The mail ids.
	 * @throws MailException
	 */
	public void markDeleted(Account account, String key, Long[] ids) throws MailException {
		storage.setDeleted(account.getAccountId(), ids, key, true, isSyncableMailbox(account, key));

		// Mark state in cache
		synchronized (cacheLock) {
			for (int i = 0; i < ids.length; i++) {
				MessageData md = getMessageState(account, key, ids[i]);

				if (md != null) {
					md.setForwarded(true);
				}
			}
		}
	}

	/**
	 * Mark the all mails as deleted state.
	 * 
	 * @param account
	 *            The account which the mails belong.
	 * @param key
	 *            The mailbox key.
	 * @throws MailException
	 */
	public void markAllDeleted(Account account, String key) throws MailException {
		List ids = storage.listMailsByFolder(account.getAccountId(), key);
		// toArray needs every listed element to be a Long; any other type raises
		// ArrayStoreException.
		Long[] mailIds = new Long[ids.size()];
		ids.toArray(mailIds);

		markDeleted(account, key, mailIds);
	}

	/**
	 * Update mail states in storage and reload the cache of the target
	 * mailbox.
	 * 
	 * @param account
	 *            The account which the mails belong.
	 * @param key
	 *            The mailbox key.
	 * @throws MailException
	 */
	public List markMailStates(Account account, String key, Long[] ids, String uid) throws MailException {
		// The cache reloaded here is the one for uid, the target mailbox, grown by the number of
		// ids. For example, 20 cached and 3 ids reloads the first 23 rows. The cache for key is
		// not touched.
		boolean syncable = isSyncableMailbox(account, key);
		List threadIds = storage.markMailStates(account.getAccountId(), ids, key, uid, syncable);

		// Update mail in cache
		synchronized (cacheLock) {
			updateCachedCount(account, uid, ids.length);
		}

		return threadIds;
	}

	/**
	 * Trim the mails of an account.
	 */
	private void trimAccountMails(Account account) {
		// Trimming runs only when storage.isMailboxEmpty reports true. Outbox and draft folders
		// are skipped, so local unsent mail is kept.
		boolean needTrimMails = storage.isMailboxEmpty(account.getAccountId());

		if (needTrimMails) {
			List mailboxes = account.getMailboxes();
			for (Iterator i = mailboxes.iterator(); i.hasNext();) {
				Folder mailbox = (Folder) i.next();
				FolderType type = mailbox.getType();
				if (!FolderType.OUT_BOX.equals(type) && !FolderType.DRAFT_BOX.equals(type)) {
					// Trim mails in folder.
					String folderKey = mailbox.getKey();
					storage.trimMails(account.getAccountId(), folderKey);
				}
			}
		}
	}

	private void compressAllMails() {
		if (accounts != null) {
			for (Iterator i = accounts.iterator(); i.hasNext();) {
				Account account = (Account) i.next();
				try {
					// A failure for one account is logged and the remaining accounts are still
					// trimmed.
					trimAccountMails(account);
				} catch (Exception e) {
					Log.w("DataManager", "compress mails failed, " + e.getMessage());
				}
			}
		}
	}

	private boolean isSyncableMailbox(Account account, String key) {
		FolderType type = account.getMailboxType(key);
		// Unknown keys (null type), outbox and draft folders count as not syncable. That flag is
		// passed with every storage state change below.
		return type != null && !type.equals(FolderType.OUT_BOX) && !type.equals(FolderType.DRAFT_BOX);
	}

	/**
	 * Remove some mails from cached messages.
	 * 
	 * @param account
	 *            The account.
	 * @param key
	 *            The mailbox key.
	 * @param ids
	 *            The ids of removable mails.
	 */
	public void removeCachedMessages(Account account, String key, List ids) {
		synchronized (cacheLock) {
			List cachedMessages = getCachedMessages(account, key);
			if (cachedMessages != null) {
				cachedMessages.removeAll(ids);
			}
		}
	}

	/**
	 * Remove cached messages.
	 * 
	 * @param account
	 *            The account which the mails belong.
	 * @param key
	 *            The mailbox key.
	 */
	public void clearCachedMessages(Account account, String key) {
		synchronized (cacheLock) {
			List cachedMessages = getCachedMessages(account, key);
			if (cachedMessages != null) {
				cachedMessages.clear();
			}
		}
	}

	/**
	 * Remove the mails of specific account and folder.
	 * 
	 * @param account
	 *            The account which the mails belong.
	 * @param key
	 *            The mailbox key.
	 * @param ids
	 *            The ids of removable mails.
	 * @param threadId
	 *            Whether the ids are thread ids.
	 * @param removeDrafts
	 *            The delete state.
	 */
	public void deleteMails(Account account, String key, Long[] ids, boolean threadId, boolean removeDrafts) {
		// Remove mails in storage.
		storage.deleteMails(account.getAccountId(), ids, threadId, removeDrafts);
		synchronized (cacheLock) {
			List cachedMessages = getCachedMessages(account, key);
			if (cachedMessages != null) {
				// Get the mails ids.
				List removable = new ArrayList();
				for (Iterator i = cachedMessages.iterator(); i.hasNext();) {
					MessageData mailItemData = (MessageData) i.next();
					// The threadId flag picks whether ids are compared with each cached item's
					// thread id or its local id.
					Long mdId = threadId ? mailItemData.getThreadId() : mailItemData.getId();
					for (int j = 0; j < ids.length; j++) {
						if (mdId.equals(ids[j])) {
							removable.add(mailItemData);
							break;
						}
					}
				}

				// Remove from cached messages.
				cachedMessages.removeAll(removable);
			}

			// Dropping the id group means the next getOrCreateGroup rebuilds it from storage,
			// after the deletion above.
			if (attachmentCache.containsKey(account.getAccountId())) {
				Map map = (Map) attachmentCache.get(account.getAccountId());
				if (map.containsKey(key)) {
					map.remove(key);
				}
			}
		}
	}

	/**
	 * Clear message cache.
	 * 
	 * @param account
	 *            The account which the mails belong.
	 * @param key
	 *            The mailbox key.
	 */
	public void clearMessageCache(Account account, String key) {
		List ids = storage.listMailsByFolder(account.getAccountId(), key);
		Long[] mailIds = new Long[ids.size()];
		ids.toArray(mailIds);

		// Remove cached messages in storage.
		storage.deleteMails(account.getAccountId(), mailIds, false, false);

		// Remove messages in cache.
		synchronized (cacheLock) {
			// The key's entry is removed rather than emptied, so the next loadMessages queries
			// from row 0 instead of appending.
			Map map = (Map) messageCache.get(account.getAccountId());
			if (map != null && map.containsKey(key)) {
				map.remove(key);
			}
		}
	}

	/**
	 * Set the thread id of a local mail.
	 * 
	 * @param account
	 *            The account which the mails belong.
	 * @param key
	 *            The mailbox key.
	 * @param localId
	 *            The local id.
	 * @param threadId
	 *            The thread id.
	 */
	public void setServerId(Account account, String key, Long localId, Long threadId) {
		storage.setServerId(account.getAccountId(), localId, threadId);

		// Update cache.
		synchronized (cacheLock) {
			List cachedMessages = getCachedMessages(account, key);
			if (cachedMessages != null) {
				for (Iterator i = cachedMessages.iterator(); i.hasNext();) {
					MessageData md = (MessageData) i.next();
					if (md.getId().equals(localId)) {
						md.setThreadId(threadId);
					}
				}

			}

			// The new thread id is added only to a group already built. A group built later loads
			// it from storage.
			GroupIdList ids = getAttachmentGroup(account, key);
			if (ids != null) {
				ids.addId(threadId);
			}
		}
	}

	/**
	 * Get id group for a mailbox.
	 * 
	 * @param account
	 *            The account.
	 * @param key
	 *            The mailbox key.
	 * @return The id group.
	 */
	public GroupIdList getAttachmentGroup(Account account, String key) {
		GroupIdList group = null;
		if (attachmentCache.containsKey(account.getAccountId())) {
			Map map = (Map) attachmentCache.get(account.getAccountId());
			group = (GroupIdList) map.get(key);
		}
		return group;
	}

	/**
	 * Set id group for a mailbox.
	 * 
	 * @param account
	 *            The account.
	 * @param key
	 *            The mailbox key.
	 * @param group
	 *            The id group.
	 */
	public void setAttachmentGroup(Account account, String key, GroupIdList group) {
		Map map;
		if (attachmentCache.containsKey(account.getAccountId())) {
			map = (Map) attachmentCache.get(account.getAccountId());
		} else {
			map = new HashMap();
			attachmentCache.put(account.getAccountId(), map);
		}
		map.put(key, group);
	}

	public void updateMailsFromServer(Account account, String key, List messages) {
		synchronized (cacheLock) {
			List mails = storage.listMails(account.getAccountId());
			List mailIds = new ArrayList();
			for (Iterator i = mails.iterator(); i.hasNext();) {
				MailRecord mr = (MailRecord) i.next();
				mailIds.add(mr.getThreadId());
			}

			// Skip messages whose thread ids are returned for these records.
			List threadIds = storage.listMailsByIds(account.getAccountId(), mailIds);
			if (threadIds.size() > 0) {
				List toRemove = new ArrayList();
				for (Iterator i = messages.iterator(); i.hasNext();) {
					MessageWrapper message = (MessageWrapper) i.next();
					if (threadIds.contains(message.getThreadId())) {
						toRemove.add(message);
					}
				}

				messages.removeAll(toRemove);
			}

			storage.updateMails(account.getAccountId(), messages);

			List cachedMessages = getCachedMessages(account, key);
			if (cachedMessages != null) {
				for (Iterator i = cachedMessages.iterator(); i.hasNext();) {
					MessageData md = (MessageData) i.next();
					for (Iterator j = messages.iterator(); j.hasNext();) {
						MessageWrapper message = (MessageWrapper) j.next();
						// Cached entries match on thread id, so every cached item needs a non-null
						// thread id. Only read, flagged and starred are copied.
						if (md.getThreadId().equals(message.getThreadId())) {
							md.setRead(message.isRead());
							md.setFlagged(message.isFlagged());
							md.setStarred(message.isStarred());
						}
					}
				}
			}
		}
	}

	/**
	 * Sets current account.
	 * 
	 * @param account
	 *            The next current account.
	 * @throws MailException
	 */
	public void switchCurrentAccount(Account account) throws MailException {
		synchronized (cacheLock) {
			// This does nothing when the id is unchanged, and a null account clears the current
			// account. A non-null account must be in the account list; otherwise
			// updateCurrentAccount finds no match and dereferences null.
			boolean changed = account == null || currentAccount == null
					|| !currentAccount.getAccountId().equals(account.getAccountId());

			if (changed) {
				// Update current account.
				updateCurrentAccount(account);

				getStarredMails(account);

				// Initialize contacts cache.
				initContactsCache();
			}
		}
	}

	/**
	 * Get or create the id group for a mailbox.
	 * 
	 * @param account
	 *            The account which the mails belong.
	 * @param key
	 *            The mailbox key.
	 * @return The id group.
	 */
	public GroupIdList getOrCreateGroup(Account account, String key) {
		synchronized (cacheLock) {
			// The group is built lazily from storage under the lock, so two callers never build
			// separate groups for one mailbox.
			GroupIdList group = getAttachmentGroup(account, key);
			if (group == null) {
				// Load ids from storage.
				List ids = storage.listMailIds(account.getAccountId(), key);
				group = new GroupIdList(this);
				group.addIds(ids);

				setAttachmentGroup(account, key, group);
			}

			return group;
		}
	}

	public Long getLastMailId(Account account, String key) {
		List ids = getOrCreateGroup(account, key).getIds();
		// -1 means the group is empty. Last and first follow the order GroupIdList keeps.
		return ids.size() > 0 ? (Long) ids.get(ids.size() - 1) : Long.valueOf(-1);
	}

	public Long getFirstMailId(Account account, String key) {
		List ids = getOrCreateGroup(account, key).getIds();
		return ids.size() > 0 ? (Long) ids.get(0) : Long.valueOf(-1);
	}

	private void updateCurrentAccount(Account account) {
		if (account == null) {
			// Update current account.
			currentAccount = null;

			// -1 is stored to mean no current account. Unless an account has id -1, init then
			// falls back to the first account.
			AccountManager.getInstance().setCurrentAccountId(Long.valueOf(-1));
		} else {
			// The stored instance is resolved by id, so currentAccount is always the list's own
			// object, not the caller's copy.
			currentAccount = getAccountById(account.getAccountId().longValue());

			AccountManager.getInstance().setCurrentAccountId(currentAccount.getAccountId());
		}
	}

	/**
	 * Sets current folder.
	 * 
	 * @param account
	 *            The account.
	 * @param key
	 *            The mailbox key.
	 */
	public void setCurrentMailbox(Account account, String key) {
		AccountManager.getInstance().setCurrentMailbox(account, key);
	}

	/**
	 * Get key of current folder.
	 * 
	 * @return The key of current folder.
	 */
	public String getCurrentMailbox(Account account) {
		return AccountManager.getInstance().getCurrentMailbox(account);
	}

	/**
	 * Set mail boolean value to global configuration.
	 * 
	 * @param account
	 * @param key
	 * @param state
	 */
	public void setInternalMail(Account account, String key, boolean state) {
		synchronized (cacheLock) {
			// These settings calls run under the cache lock, so they are serialized with cache
			// changes.
			AccountManager.getInstance().setInternalMail(account, key, state);
		}
	}

	/**
	 * Get whether folder has internal collaborate mail.
	 * 
	 * @param account
	 * @param key
	 * @return The boolean.
	 */
	public boolean hasInternalMail(Account account, String key) {
		synchronized (cacheLock) {
			return AccountManager.getInstance().hasInternalMail(account, key);
		}
	}

	/**
	 * Gets the path to store data.
	 * 
	 * @return The path.
	 */
	public String getAppDir() throws MailException {
		return FileManager.getAppDir();
	}

	/**
	 * Gets the path to store addressbook data.
	 * 
	 * @param account
	 *            The account.
	 * @param global
	 *            Global flag.
	 * @return The path.
	 */
	public String getAddressBookHomePath(Account account, boolean global) {
		return AccountManager.getInstance().getAddressBookHomePath(account, global);
	}

	/**
	 * Gets the ctag of addressbook.
	 * 
	 * @param account
	 *            The account.
	 * @param global
	 *            Global flag.
	 * @return The synchronization tag.
	 */
	public String getAddressBookCTag(Account account, boolean global) {
		return AccountManager.getInstance().getAddressBookCTag(account, global);
	}

	/**
	 * Set addressbook home path.
	 * 
	 * @param account
	 *            The account.
	 * @param path
	 *            The home path.
	 * @param global
	 *            Global flag.
	 */
	public void setAddressBookHomePath(Account account, String path, boolean global) {
		AccountManager.getInstance().setAddressBookHomePath(account, path, global);
	}

	/**
	 * Set addressbook ctag.
	 * 
	 * @param account
	 *            The account.
	 * @param tag
	 *            The ctag of addressbook.
	 * @param global
	 *            Global flag.
	 */
	public void setAddressBookCTag(Account account, String tag, boolean global) {
		AccountManager.getInstance().setAddressBookCTag(account, tag, global);
	}

	/**
	 * Get the pending mails.
	 * 
	 * @param account
	 *            The account.
	 * @return Mails list.
	 */
	public List getPendingMails(Account account) {
		return storage.fetchMailsIfNeeded(account.getAccountId());
	}

	/**
	 * Clear pending flag.
	 * 
	 * @param account
	 *            The account.
	 */
	public void resetSyncFlag(Account account) {
		storage.resetSyncFlag(account.getAccountId());
	}

	/**
	 * Remove a finished sync record.
	 * 
	 * @param account
	 *            The account.
	 * @param record
	 *            The sync record.
	 */
	public void trimMails(Account account, MailRecord record) {
		storage.removeSyncOp(account.getAccountId(), record.getId());
	}

	/**
	 * Count unread mails for folder.
	 * 
	 * @param account
	 * @param key
	 * @return The unread mail count.
	 */
	public int countUnread(Account account, String key) {
		int count = 0;

		List messages = getCachedMessages(account, key);
		if (messages != null) {
			for (Iterator i = messages.iterator(); i.hasNext();) {
				MessageData md = (MessageData) i.next();
				if (!md.isRead()) {
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * Count unread starred mails.
	 * 
	 * @param account
	 * @return The unread starred mail count.
	 */
	public int countUnreadStarred(Account account) {
		int count = 0;

		// This counts the list built by the latest getStarredMails call. The account argument is
		// not consulted.
		List messages = starredList;
		if (messages != null) {
			for (Iterator i = messages.iterator(); i.hasNext();) {
				MessageData md = (MessageData) i.next();
				if (!md.isRead()) {
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * Localize parts.
	 * 
	 * @param account
	 * @param parts
	 * @throws MailException
	 */
	public void localizeParts(Account account, List parts) throws MailException {
		String attachPath = FileManager.getAttachmentsDir(account.getAccountId());
		String inlinePath = FileManager.getInlinesDir(account.getAccountId());
		List removables = new ArrayList();

		for (Iterator i = parts.iterator(); i.hasNext();) {
			MessagePart part = (MessagePart) i.next();
			// A part is dropped when it is not displayable or has no downloaded file. Parts that
			// are neither attachment nor inline are kept unchanged.
			boolean removable = !part.isDisplayable() || TextUtils.isEmpty(part.getLocalFileName());

			if (!removable) {
				if (part.isAttachment()) {
					// The attachment file has been downloaded.
					String localFileName = localPartPath(attachPath, part.getFileName());
					if (localFileName == null) {
						removables.add(part);
						continue;
					}
					// The downloaded file is copied, not moved, to a unique path in the account's
					// directory, and the part then points at the copy.
					localFileName = FileManager.uniqueFilePath(localFileName);
					FileManager.copyFile(part.getLocalFileName(), localFileName);
					part.setLocalFileName(localFileName);
				} else if (part.isInline()) {
					String localFileName = localPartPath(inlinePath, part.getFileName());
					if (localFileName == null) {
						removables.add(part);
						continue;
					}
					localFileName = FileManager.uniqueFilePath(localFileName);
					FileManager.copyFile(part.getLocalFileName(), localFileName);
					part.setLocalFileName(localFileName);
				}
			} else {
				// The attachment has no local file or is placeholder.
				removables.add(part);
			}
		}

		// Removal is deferred until the loop ends to avoid ConcurrentModificationException on
		// parts.
		if (removables.size() > 0) {
			parts.removeAll(removables);
		}
	}

	private static String localPartPath(String dir, String fileName) {
		if (fileName == null) {
			// A null file name is concatenated into the path as the text "null".
			return dir + fileName;
		}
		// File.getName strips any directory part, so "../../x.png" becomes "x.png" and the file
		// stays inside dir. An empty name, "." or ".." gives null, and the caller then drops the
		// part.
		String name = new File(fileName).getName();
		if (name.length() == 0 || ".".equals(name) || "..".equals(name)) {
			return null;
		}
		return dir + name;
	}

	/**
	 * Get starred mails.
	 * 
	 * @param account
	 * @return Starred mails.
	 */
	public List getStarredMails(Account account) {
		synchronized (cacheLock) {
			// The starred list is rebuilt on each call from flagged messages in the account's
			// loaded caches only, and a copy is returned. A null account leaves it empty.
			starredList.clear();

			if (account != null) {
				Map inboxMap = (Map) messageCache.get(account.getAccountId());

				if (inboxMap != null) {
					Set keySet = inboxMap.keySet();
					for (Iterator i = keySet.iterator(); i.hasNext();) {
						String key = (String) i.next();
						List mails = (List) inboxMap.get(key);

						for (Iterator j = mails.iterator(); j.hasNext();) {
							MessageData md = (MessageData) j.next();
							if (md.isFlagged()) {
								starredList.add(md);
							}
						}
					}
				}
			}

			List result = new ArrayList();
			result.addAll(starredList);
			return result;
		}
	}

	/**
	 * List changed contacts.
	 * 
	 * @param an
	 *            The account.
	 * @param global
	 *            The flag of account.
	 */
	public List listChangedContacts(Account an, boolean global) throws MailException {
		return storage.listChangedContacts(an.getAccountId(), global);
	}

	/**
	 * List all contacts.
	 * 
	 * @param an
	 *            The account.
	 * @param global
	 *            The flag of account.
	 */
	public List listAllContacts(Account an, boolean global) {
		return storage.listAllContacts(an.getAccountId(), global);
	}

	/**
	 * List pending contacts.
	 * 
	 * @param an
	 *            The account.
	 * @param global
	 *            The flag of account.
	 */
	public List listPendingContacts(Account an, boolean global) throws MailException {
		return storage.listPendingContacts(an.getAccountId(), global);
	}

	/**
	 * Save or update contacts.
	 * 
	 * @param an
	 *            The account.
	 * @param contacts
	 *            The contacts.
	 * @param global
	 *            The flag of account.
	 */
	public void saveContacts(Account an, List contacts, boolean global) throws MailException {
		storage.saveContacts(an.getAccountId(), contacts, global);

		// The contact index mirrors only the current account. Changes for other accounts go to
		// storage alone.
		if (currentAccount != null && currentAccount.getAccountId().equals(an.getAccountId())) {
			ContactIndex.addGroups(contacts, global);
		}
	}

	/**
	 * Add contact to storage.
	 * 
	 * @param an
	 *            The account.
	 * @param contact
	 *            The contacts.
	 * @param global
	 *            The flag of account.
	 */
	public void addContact(Account an, ContactCard contact, boolean global) throws MailException {
		storage.addContact(an.getAccountId(), contact, global);

		if (currentAccount != null && currentAccount.getAccountId().equals(an.getAccountId())) {
			ContactIndex.addGroup(contact, global);
		}
	}

	/**
	 * Deletes contact from storage.
	 * 
	 * @param an
	 *            The account.
	 * @param contact
	 *            The contact to be deleted.
	 * @param global
	 *            The flag of account.
	 */
	public void deleteContact(Account an, ContactCard contact, boolean global) {
		storage.deleteContact(an.getAccountId(), contact, global);

		if (currentAccount != null && currentAccount.getAccountId().equals(an.getAccountId())) {
			ContactIndex.removeGroup(contact, global);
		}
	}

	/**
	 * Synchronize etags of contacts.
	 * 
	 * @param an
	 *            The account.
	 * @param contacts
	 *            The contact entries.
	 * @param global
	 *            The flag of account.
	 */
	public void updateContactEtags(Account an, List contacts, boolean global) {
		storage.updateContactEtags(an.getAccountId(), contacts, global);

		if (currentAccount != null && currentAccount.getAccountId().equals(an.getAccountId())) {
			ContactIndex.removeGroupsByIds(contacts, global);
		}
	}

	/**
	 * Save contact to storage.
	 * 
	 * @param an
	 *            The account.
	 * @param contact
	 *            The contacts.
	 * @param global
	 *            The flag of account.
	 */
	public void saveContact(Account an, ContactCard contact, boolean global) throws MailException {
		storage.saveContact(an.getAccountId(), contact, global);

		if (currentAccount != null && currentAccount.getAccountId().equals(an.getAccountId())) {
			ContactIndex.refreshGroup(contact, global);
		}
	}

	/**
	 * Refresh contact in storage and in cache.
	 * 
	 * @param an
	 *            The account.
	 * @param contact
	 *            The contact to be refreshed.
	 * @param global
	 *            The flag of account.
	 */
	public void refreshContact(Account an, ContactCard contact, boolean global) throws MailException {
		storage.saveContact(an.getAccountId(), contact, global);

		if (currentAccount != null && currentAccount.getAccountId().equals(an.getAccountId())) {
			ContactIndex.refreshGroup(contact, global);
		}
	}

	/**
	 * Add new domain provider to storage.
	 * 
	 * @param config
	 *            The provider configuration.
	 * @throws MailException
	 */
	public void addProvider(ServerConfig config) throws MailException {
		storage.addDomainConfig(config);
		providerMap.put(config.getServerHost(), config);
	}

	/**
	 * Update domain provider to storage.
	 * 
	 * @param config
	 *            The provider configuration.
	 * @throws MailException
	 */
	public void updateProvider(ServerConfig config) throws MailException {
		storage.updateDomainConfig(config);
		providerMap.put(config.getServerHost(), config);
	}

	/**
	 * To get the contact entry by specified name.
	 * 
	 * @param an
	 *            The account.
	 * @param name
	 *            The name of contact.
	 * @return The entry of contact.
	 * @throws MailException
	 */
	public ContactEntry findContact(Account an, String name) throws MailException {
		// Only the current account has an in-memory index, so lookups for any other account fail.
		if (currentAccount == null || !currentAccount.getAccountId().equals(an.getAccountId())) {
			throw new MailException(35);
		}

		return ContactIndex.findByName(name);
	}

	/**
	 * To get the contact index table.
	 * 
	 * @param an
	 *            The account.
	 * @return The contact index table by initials.
	 */
	public Map getContactIndexMap(Account an) {
		Map indexMap = null;

		// null for any account other than the current one.
		if (currentAccount != null && currentAccount.getAccountId().equals(an.getAccountId())) {
			indexMap = ContactIndex.indexByInitial();
		}

		return indexMap;
	}

	/**
	 * To search contacts.
	 * 
	 * @param name
	 *            The keyword of contacts.
	 * @return The index of contacts.
	 */
	public List searchContacts(String name) {
		return ContactIndex.search(name);
	}

	/**
	 * The count of contacts cache.
	 * 
	 * @return The contacts count.
	 */
	public int getContactCount() {
		return ContactIndex.size();
	}

	/**
	 * Gets the notification flag.
	 * 
	 * @return The flag of notification.
	 */
	public boolean isNotification() {
		return AccountManager.getInstance().isNotification();
	}

	/**
	 * Sets the notification to global config.
	 * 
	 * @param notification
	 *            The flag of notification.
	 */
	public void setNotification(boolean notification) {
		AccountManager.getInstance().setNotification(notification);
	}

	/**
	 * Get auto-save draft flag.
	 * 
	 * @return autoSaveDraft The flag.
	 */
	public boolean isAutoSaveDraft() {
		return AccountManager.getInstance().isAutoSaveDraft();
	}

	/**
	 * set auto-save flag
	 */
	public void setAutoSaveDraft(boolean saveDraft) {
		AccountManager.getInstance().setAutoSaveDraft(saveDraft);
	}

	/**
	 * Gets the vibration flag.
	 * 
	 * @return The flag of vibration.
	 */
	public boolean isVibration() {
		return AccountManager.getInstance().isVibration();
	}

	/**
	 * Sets the vibration to global config.
	 * 
	 * @param vibration
	 *            The flag of vibration.
	 */
	public void setVibration(boolean vibration) {
		AccountManager.getInstance().setVibration(vibration);
	}

	/**
	 * Get contact card model by id.
	 * 
	 * @param an
	 * @param contactId
	 * @param global
	 * @return The contact model.
	 */
	public ContactCard getContact(Account an, Long contactId, boolean global) throws MailException {
		return storage.getContactById(an.getAccountId(), contactId, global);
	}

	public void saveUpdateInfo(ListItemState info) {
		// Each ListItemState field is stored under its own key, and loadUpdateInfo reads the same
		// pairs. For example, getLabel goes to "downloadURL" and comes back through setLabel.
		// Change both methods together.
		configStore.putString2("downloadURL", info.getLabel());
		configStore.putBoolean2("forceNotify", info.isSelected());
		configStore.putString2("md5", info.getSender());
		configStore.putInt2("versionCode", info.getPriority());
		configStore.putString2("versionName", info.getRecipient());
		configStore.putBoolean2("tipToUser", info.isEnabled());
		configStore.putString2("description", info.getSignature());
		configStore.putBoolean2("canCancel", info.isVisible());
	}

	public ListItemState loadUpdateInfo() throws MailException {
		ListItemState result = new ListItemState();

		result.setLabel(configStore.getString("downloadURL"));
		result.setSelected(configStore.getBoolean("forceNotify"));
		result.setSender(configStore.getString("md5"));
		result.setPriority(configStore.getInt("versionCode"));
		result.setRecipient(configStore.getString("versionName"));
		result.setEnabled(configStore.getBoolean("tipToUser"));
		result.setSignature(configStore.getString("description"));
		result.setVisible(configStore.getBoolean("canCancel"));

		return result;
	}

	public void saveGuideInfo(GuideInfo guideInfo) {
		// These keys must match those read in loadGuideInfo.
		configStore.putInt2("userguide", guideInfo.getNoticeFlags());
		configStore.putInt2("usercount", guideInfo.getLaunchCount());
		configStore.putInt2("userguideversion", guideInfo.getVersionCode());
	}

	public GuideInfo loadGuideInfo() throws MailException {
		GuideInfo result = new GuideInfo();
		result.setNoticeFlags(configStore.getInt("userguide"));
		result.setLaunchCount(configStore.getInt("usercount"));
		result.setVersionCode(configStore.getInt("userguideversion"));
		return result;
	}

	public List getDataList() {
		// init never sets this, so it is null until setDataList is called.
		return pendingList;
	}

	public void setDataList(List dataList) {
		this.pendingList = dataList;
	}
}
