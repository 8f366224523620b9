/*
 * Runs the mail server operations for one account, using a new ImapFolderListTask per IMAP call
 * and a new SmtpClient per send. syncChanges reads the pending mail records from DataManager and
 * chooses steps by bit flags: bit 1 syncs settings, contacts and the folder list; bit 2 replays
 * pending moves and marks; bit 4 syncs one folder's flags. Contact sync is guarded by the shared
 * syncing flag, which is swapped under the instance lock. While one contact pass runs, a second
 * caller returns at once instead of waiting.
 */
package com.netease.mobimail.net2;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.f.xml.carddav.CardDavClient;
import com.netease.mobimail.imap.ImapFolderListTask;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.ContactCard;
import com.netease.mobimail.model.Folder;
import com.netease.mobimail.model.FolderType;
import com.netease.mobimail.model.MailRecord;
import com.netease.mobimail.model.MessagePart;
import com.netease.mobimail.model.MessageWrapper;
import com.netease.mobimail.model.ServerConfig;
import com.netease.mobimail.model.ServerSettings;
import com.netease.mobimail.smtp.SmtpClient;
import com.netease.mobimail.sync.autoconfig.MailConfigSync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 服务器操作的统一调度
 */

public final class NetScheduler {

	/**
	 * Created lazily in getInstance under the class lock, so every caller shares one scheduler and
	 * one syncing flag.
	 */
	private static NetScheduler instance;
	/**
	 * True while a doSyncContacts pass is running; it is read and written only through
	 * exchangeSyncing.
	 */
	private boolean syncing = false;
	
	private NetScheduler(){
	}
	
	public static synchronized NetScheduler getInstance(){
		if(instance==null){
			instance = new NetScheduler();
		}
		
		return instance;
	}
	
	/**
	 * Atomic test-and-set: it stores the new state and returns the old one. A caller that passes
	 * true and gets true back knows another pass already holds the flag.
	 */
	private synchronized boolean exchangeSyncing(boolean state){
		boolean ret = this.syncing;
		this.syncing = state;
		return ret;
	}
	
	/**
	 * 同步一个邮箱账号的信息。
	 * @param account
	 * @throws MailException
	 */
	public void syncAll(Account account) throws MailException {
		// Lists the account's folders through the closing variant of the task, unlike the other
		// IMAP calls here.
		ImapFolderListTask folderListTask = new ImapFolderListTask(account);
		folderListTask.listFoldersAndClose();
	}

	
	/**
	 * 加载文件夹列表
	 * @param account
	 * @return
	 */
	public List loadMailList(Account account) throws MailException {
		// listFolders fills this list in place.
		List mailboxes = new ArrayList<Folder>();
		ImapFolderListTask imapTask = new ImapFolderListTask(account);
		imapTask.listFolders(mailboxes);
		
		return mailboxes;
	}
	
	/**
	 * 加载指定文件夹的邮件
	 */
	public List loadPage(Account account, String mailboxId, int startIndex, int count) throws MailException {
			List messageWrappers = new ArrayList<MessageWrapper>();
			ImapFolderListTask imapTask = new ImapFolderListTask(account);
			// Opens the folder named by mailboxId and fills the list with up to count messages
			// starting at startIndex, passed through unchanged.
			imapTask.openFolder(mailboxId).listMessages(messageWrappers, startIndex, count);
			
			return messageWrappers;
	}
	
	public void fetchMessages(Account account, List unreadMessageIds, String mailbox, SyncListener listener) throws MailException {
		// An empty id list skips building the IMAP task, so no connection is made.
		if(unreadMessageIds.size() > 0){
			ImapFolderListTask imapTask = new ImapFolderListTask(account);
			imapTask.openFolder(mailbox).fetchAllMessages(unreadMessageIds, listener);
		}
	}
	
	public void downloadAttachments(Account account, MessageWrapper wrapper, List attachments) throws MailException {
		ImapFolderListTask imapTask = new ImapFolderListTask(account);
		imapTask.openFolder(wrapper.getSubject()).fetchParts(wrapper, attachments);
		
	}
	
	public void downloadAttachment(Account account, MessageWrapper wrapper, MessagePart attachment, SyncListener listener) throws MailException {
		ImapFolderListTask imapTask = new ImapFolderListTask(account);
		// fetchPart reports progress through the int-based io listener, so ProgressForwarder
		// adapts it to the SyncListener.
		imapTask.openFolder(wrapper.getSubject()).fetchPart(wrapper, attachment, new ProgressForwarder(this, listener));
	}
	
	public void clearFolder(Account account, String folderId) throws MailException {
		ImapFolderListTask imapTask = new ImapFolderListTask(account);
		imapTask.openFolder(folderId).deleteAllMessages();
	}
	
	public void sendMessage(Account account, MessageWrapper messageWrapper, ProgressListener listener) throws MailException {
		// The SMTP steps must run in this order: greeting, login, sender, recipients, data, then
		// quit.
		SmtpClient client = new SmtpClient(account);
		try {
			client.ehlo();
			client.authenticate();
			client.mailFrom(account.getFromAddress());
			
			// Recipients are To, then Bcc, then Cc, concatenated without removing duplicates. A
			// null list is skipped, so 2 To, no Bcc and 1 Cc give 3 RCPT entries.
			ArrayList rcptlist =new ArrayList();
			List list=messageWrapper.getToAddresses();
			if(list!=null)
				rcptlist.addAll(list);
			list=messageWrapper.getBccAddresses();
			if(list!=null)
				rcptlist.addAll(list);
			list=messageWrapper.getCcAddresses();
			if(list!=null)
				rcptlist.addAll(list);
			client.rcptTo(rcptlist);
			client.sendData(account, messageWrapper, listener);
			client.quit();
		} catch (MailException ex) {
			// Only a MailException closes the client before rethrowing; on success the connection
			// is ended by quit.
			client.close();
			throw ex;
		}
	}
	
	/**
	 * 按state的标志位执行同步。
	 * @param account
	 * @param state
	 * @param mid
	 * @param callback
	 */
	public void syncChanges(Account account, int state, String mid, SyncActionCallback callback) throws MailException {
		// The IMAP task is shared by all steps that run in this call.
		ImapFolderListTask imapTask = new ImapFolderListTask(account);
			
		DataManager db = DataManager.getInstance();
		List actions = db.getPendingMails(account);
		// A null pending list skips every step, and in that case resetSyncFlag is not called
		// either.
		if(actions != null){
			try{
				// Bit 1 runs settings, then contacts, then the folder list. For example, state 6
				// skips this block and runs only the bit 2 and bit 4 steps.
				if(1 == (state & 1)){					
					//同步签名等设置
					syncSenderAndSignature(account);
					
					syncContacts(account);
					
					syncListedMails(imapTask, callback);
				}

				if(2 == (state & 2)){
					syncMovesAndMarks(imapTask, actions, callback);
				}

				if(4 == (state & 4)){
					syncRemoteChange(imapTask, mid, callback);
				}
			}catch(MailException ex){
				throw ex;
			}finally{
				// Runs whether the selected steps finish or throw, so the account's sync flag is
				// cleared after any attempt.
				db.resetSyncFlag(account);
			}
		}
	}


	/**
	 * 执行未决动作
	 * @param imapTask
	 * @param actions
	 * @param callback
	 */
	private void syncMovesAndMarks(ImapFolderListTask imapTask, List actions, SyncActionCallback callback) throws MailException {
		// Moves (group 1) are copied before marks (group 0) are applied. Each group is processed
		// folder by folder, using the keys built by groupActionsByType.
		SparseArray arrs = groupActionsByType(actions);
		Log.i("NetScheduler", "sync move action");
		HashMap moveAction = (HashMap) arrs.get(1);
		if(moveAction != null){
			String folderKey = null; 
			//move mails to their desired folder.
			for(Iterator i =  moveAction.keySet().iterator();i.hasNext();){
				folderKey = (String) i.next();
				imapTask.openFolder(folderKey).copyMessages((List) moveAction.get(folderKey), callback);
			}
		}
		
		Log.i("NetScheduler", "sync mark action");
		HashMap markAction = (HashMap) arrs.get(0);
		if(markAction != null){
			String folderKey = null;
			//mark mails as their desired status.
			for(Iterator i =  markAction.keySet().iterator();i.hasNext();){
				folderKey = (String) i.next();
				imapTask.openFolder(folderKey).updateFlags((List)markAction.get(folderKey), callback);
			}
		}
	}
	
	
		/**
		 * 同步指定文件夹在服务器上的变化
		 * @param imapTask
		 * @param mid
		 * @param callback
		 * @throws MailException
		 */
	private void syncRemoteChange(ImapFolderListTask imapTask, String mid, SyncActionCallback callback) throws MailException {
		Log.i("NetScheduler", "sync remote changes");
		
		// A mid that matches no mailbox, or an outbox or draft folder, leaves the server
		// unchanged.
		Folder folder = imapTask.getAccount().findMailbox(mid);
		//out box and draft not necessary to sync changes.
		if(folder != null 
				&& folder.getType() != FolderType.OUT_BOX 
				&& folder.getType() != FolderType.DRAFT_BOX){
			imapTask.openFolder(folder.getKey()).syncFolderFlags(callback);
		}
	}

	/**
	 * Merges the server folder list into the account and calls onRemoteChanged for each folder
	 * that updateMailboxes returns. It then saves the account so the merged list is kept.
	 */
	private void syncListedMails(ImapFolderListTask imapTask, SyncActionCallback callback) throws MailException {
		//list the folders from server
		List folders = new ArrayList<Folder>();
		imapTask.listFolders(folders);
		
		//merge the folders to account, and update necessary mailboxes.
		List updates = imapTask.getAccount().updateMailboxes(folders);
		
		//notify the update
		for(Iterator ite = updates.iterator(); ite.hasNext();){
			Folder folder = (Folder) ite.next();
			callback.onRemoteChanged(folder.getKey());
		}
		DataManager.getInstance().saveAccount(imapTask.getAccount());
	}
	
	/**
	 * 将动作分类
	 * @param actions
	 * @return
	 */
	private SparseArray groupActionsByType(List actions) {
	
		//actions are saved to different containers by types.
		SparseArray arrs = new SparseArray();

		//group the actions by types, and then by folder names
		for(Iterator ite = actions.iterator(); ite.hasNext();){
			MailRecord action = (MailRecord) ite.next();

			// Records with count 1 go to group 1, keyed by the content's mailbox key. All other
			// counts go to group 0, keyed by the record name.
			if(action.getCount() == 1){
				if(arrs.indexOfKey(1) < 0){
					HashMap actionList = new HashMap<String, List>();
					addToGroup(actionList, action.getContent().getMailboxKey(),action);
					
					arrs.append(1, actionList);
				}else{
					addToGroup((HashMap) arrs.get(1), action.getContent().getMailboxKey(),action);
				}
			}else {
				if(arrs.indexOfKey(0) < 0){
					HashMap actionList = new HashMap<String, List>();
					addToGroup(actionList, action.getName(),action);
					
					arrs.append(0, actionList);
				}else{
					addToGroup((HashMap) arrs.get(0), action.getName(),action);
				}
			}
		}
		return arrs;
	}

	/**
	 * Adds the record to the list for name, creating the list on first use. When the list already
	 * exists, a count-0 record is dropped if a record with the same thread id is already in it.
	 */
	private void addToGroup(HashMap actionList, String name, MailRecord action) {
		if(actionList.containsKey(name)){
			List aList = ((List)actionList.get(name));
			// Example: two count-0 records for thread T under name X give one entry, because the
			// second finds T and is not added.
			if(action.getCount() == 0){
				//only one such action per thread is kept, so we search in existing list
				boolean isCanceled  = false;
				for(Iterator it = aList.iterator();it.hasNext();){
					if(((MailRecord) it.next()).getThreadId().equals(action.getThreadId())){
						isCanceled = true;
						break;
					}
				}
				//if not canceled, add to list.
				if(!isCanceled){
					aList.add(action);
				}
			}else{
				//other actions could be many. so just add.
				aList.add(action);
			}
		}else{
			List aList = new ArrayList<MailRecord>();
			aList.add(action);
			actionList.put(name, aList);
		}
	}
	
	/**
	 * Failures are only logged, so contact and folder sync in syncChanges still run after a
	 * settings error.
	 */
	private void syncSenderAndSignature(Account account) {
		try{
			Log.i("NetScheduler", "doSyncSenderAndSignature start");
			MailConfigSync.sync(account,true);
			DataManager.getInstance().saveAccount(account);
		}catch(MailException ex){
			Log.w("NetScheduler", "doSyncSenderAndSignature error, " + ex.getMessage());
		}
		
	}
	
	/**
	 * Runs the enterprise pass, then the personal pass. Each pass takes the syncing flag on its
	 * own, so another pass can run between them.
	 */
	public void syncContacts(Account account) {
		doSyncContacts(account, true);
		doSyncContacts(account, false);
	}
	
	
	private void doSyncContacts(Account account, boolean isEnt) {	//同步个人和企业通讯录
		// Another contact pass holds the flag; this call returns without syncing.
		if(exchangeSyncing(true)){
			return;
		}else{
			
			Log.i("NetScheduler", "doSyncContacts start");
			CardDavClient client;
			String basePath = null;
			DataManager db = DataManager.getInstance();
			ServerConfig config = db.getProvider(account.getDomain());//获取服务器配置
			if(config != null){
				// Enterprise books use the config's proxy path and personal books use its proxy
				// host; with no config the base path stays null.
				basePath=isEnt?config.getProxyPath():config.getProxyHost();//获取服务器上企业通讯录路径或个人通讯录路径
			}
			// The stored address book home path. When it is empty, the client discovers the path
			// on the server and stores it.
			String etag = db.getAddressBookHomePath(account, isEnt);
			try {
				client = new CardDavClient(account, basePath);
				if(TextUtils.isEmpty(etag)){
					if(!TextUtils.isEmpty(client.getHost())){
						etag = client.findAddressBookHref();
						basePath = client.getHost();
						boolean providerDirty = false;
						// The discovered values are saved to the provider config and to the
						// database only when both the href and the host are non-empty.
						if(!TextUtils.isEmpty(etag) && !TextUtils.isEmpty(basePath)){
							providerDirty = true;
						}
						if(providerDirty && config != null){
							if (isEnt) {
								config.setProxyPath(basePath);
							} else {
								config.setProxyHost(basePath);
							}
							db.updateProvider(config);
						}
						if(providerDirty){
							db.setAddressBookHomePath(account, etag, isEnt);//保存同步标识
						}
					}
				}
				
				// Without a home path nothing more is synced in this pass.
				if(!TextUtils.isEmpty(etag)){
					client.setHost(basePath);
					client.setBasePath(etag);
					String dirKey = client.getBaseUrl() + etag;//包含通讯录目录标识的完整目录路径
					
					//将本地删除、新增或修改的联系人同步到服务器
					List extras = db.listPendingContacts(account, isEnt);
					// Local changes are pushed before the CTag is compared. A selected card is
					// deleted on the server and locally; any other card is uploaded and saved.
					for(Iterator it = extras.iterator(); it.hasNext(); ){
						ContactCard card = (ContactCard) it.next();
						if(card.isSelected()){//删除该联系人
							client.deleteContact(card.getVcfFileName());
							db.deleteContact(account, card, isEnt);
						}else{
							//本地新增或修改联系人
							client.putContact(card);
							db.saveContact(account,card,isEnt);
						}
					}
					
					String localTag = db.getAddressBookCTag(account, isEnt);
					// The full resync is skipped only when the remote CTag is non-empty and equals
					// the stored one.
					String remoteTag = client.getCtag(dirKey);
					//如果localTag和remoteTag相同即服务器没有改变，就不重新同步通信录
					if (TextUtils.isEmpty(remoteTag) || localTag == null || !localTag.equals(remoteTag)) {
						final List existing = db.listAllContacts(account, isEnt);//获取存储的所有联系人的CloudId
						final Map etags = client.getEtags(dirKey);//获取服务器上联系人的标识和Etag
						final Set keys =  etags.keySet();
						final List hrefs = new ArrayList();
						final List deleted = new ArrayList();
						// Server keys missing locally are queued for download by their etag value.
						// Local keys missing on the server are collected for removal.
						for(final Iterator i = keys.iterator(); i.hasNext();){
							final String key = (String) i.next();
							if(! existing.contains(key)){
								final Object etag0 = etags.get(key);
								hrefs.add(etag0);
							}
						}
						for(final Iterator i = existing.iterator(); i.hasNext();){
							final String key = (String) i.next();
							if(! keys.contains(key) && (key != null)){
								deleted.add(key);
							}
						}
						//remove deleted contacts
						db.updateContactEtags(account, deleted, isEnt);
						
						final List localSynced = new ArrayList();
						
						// Downloads run in batches of at most 5; for example, 12 hrefs give the
						// batches [0,5), [5,10) and [10,12).
						final int maxCount = 5;
						final int size = hrefs.size();
						for(int offset = 0; offset < size;){
							final List partial = hrefs.subList(offset, offset + Math.min(maxCount, size - offset));
							final List partialStored = client.multigetContacts(dirKey, partial);
							localSynced.addAll(partialStored);
							offset += partial.size();
						}
						db.saveContacts(account, localSynced, isEnt); //把同步的通讯录保存到数据库中
						
						//do this only when all contacts are saved.
						if(size == localSynced.size()){//表示把所有同步到通信录全部保存到数据库中，可以保存同步标识
							// The new CTag is stored only when every requested contact came back.
							// After a short fetch the next pass resyncs.
							db.setAddressBookCTag(account, remoteTag, isEnt);
						}
					}
				}

			} catch (MailException e) {
				// Contact sync errors are logged and not rethrown, so callers such as syncChanges
				// continue.
				Log.w("NetScheduler", "sync contacts failed");
			}finally{
				// Always releases the flag, including after a MailException, so later passes are
				// not locked out.
				exchangeSyncing(false);
			}
			
		}
	
	}
	
	public void clearCache(Account account) {
		try {
			// Runs the POP3 config sync and ignores any MailException.
			MailConfigSync.syncPop3(account);
		}catch (MailException e) { 
		
		}
	}
	
	public ServerSettings getEnterpriseConfig(Account account) throws MailException {
		try {
			ServerSettings settings = MailConfigSync.fetchServerConfig(account);
			// A null result becomes code 34. It is thrown inside the try, so the catch below wraps
			// it again as a new code 34 error with this one as the cause.
			if(settings == null){
				throw new MailException(34);
			}
			return settings;
		}catch(Exception e){
			// Only code 33 passes through unchanged. Every other exception is logged and rethrown
			// as code 34.
			if((e instanceof MailException) && ((MailException)e).getErrorCode() == 33){
				throw (MailException)e;
			}
			Log.w("NetScheduler", "get enterprise config failed : " + e.getMessage());
			throw new MailException(34, e.getMessage(), e);
		}
	}
}
