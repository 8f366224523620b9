/*
 * Static entry points over the NetScheduler singleton. Before delegating, they add a one-time
 * retry for account sync, network checks for change and contact sync, retry-count marking around
 * message fetches, and guards against empty input.
 */
package com.netease.mobimail.net2;

import android.util.Log;

import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.imap.ImapConnectionPool;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.MessagePart;
import com.netease.mobimail.model.MessageWrapper;
import com.netease.mobimail.model.ServerSettings;
import com.netease.mobimail.util.NetworkMonitor;

import java.util.Iterator;
import java.util.List;

/**
 * 服务器操作的统一调度入口
 */
public final class NetSchedulerFacade {
	
	private static NetScheduler getScheduler(){
		return NetScheduler.getInstance();
	}
	
	/**
	 * 同步一个邮箱账号的信息。
	 * @param account
	 * @throws MailException
	 */
	public static void syncAccount(Account account) throws MailException {
		try {
			getScheduler().syncAll(account);
		} catch (MailException err) {
			//run clear cache and try again 
			if(9 == err.getErrorCode()){
				clearCache(account);
				
				try {
					Thread.sleep(3000L);
				} catch (InterruptedException ignored) {
					// Restores the interrupt status and throws the original error instead of
					// retrying.
					Thread.currentThread().interrupt();
					throw err;
				}
				
				getScheduler().syncAll(account);
			}else{
				throw err;
			}
		}
	}
	
	/**
	 * 加载文件夹列表
	 * @param account
	 * @return
	 */
	public static List loadMailList(Account account) throws MailException {
		return getScheduler().loadMailList(account);
	}
	
	/**
	 * 加载指定开始序号和条数的邮件集合。如果cacheOnly,则不取邮件内容；
	 * 否则进一步获取这些邮件的内容。
	 * @param account
	 * @param mailbox
	 * @param startIndex
	 * @param count
	 * @param cacheOnly 是否只保存到缓存文件中
	 * @param listener
	 * @throws MailException
	 */
	public static void loadPage(Account account, String mailbox, int startIndex, int count,
			boolean cacheOnly, SyncListener listener) throws MailException {
		// A count of zero or less makes no server call.
		if(count > 0){
			List messageWrappers = getScheduler().loadPage(account,mailbox,startIndex,count);
			// The listener hears about the batch only when it is non-empty. The same wrappers are
			// then fetched in full unless cacheOnly is set.
			if(listener != null && messageWrappers.size() > 0){
				listener.onBatchLoaded(messageWrappers);
			}
			if (!cacheOnly) {
				getScheduler().fetchMessages(account, messageWrappers, mailbox, listener);
				
			}
		}
	}
	
	/**
	 * 从服务器获取指定邮件的内容。
	 * @param account
	 * @param unreadMessageIds
	 * @param mailbox
	 * @param listener
	 * @throws MailException
	 */
	public static void fetchMessages(Account account, List unreadMessageIds, String mailbox, SyncListener listener) throws MailException {
		// Each wrapper is marked with retry count 1 before the fetch.
		for (Iterator i = unreadMessageIds.iterator(); i.hasNext();) {
			MessageWrapper wrapper = (MessageWrapper) i.next();
			wrapper.setRetryCount(1);
		}
		try {
			getScheduler().fetchMessages(account, unreadMessageIds, mailbox, listener);
		}catch(MailException err){
			throw err;
		}finally{
			// Afterwards, wrappers still at 1 are reset to 0. Any other value set during the fetch
			// is kept, and this runs whether the fetch succeeds or throws.
			for (Iterator i = unreadMessageIds.iterator(); i.hasNext();) {
				MessageWrapper wrapper = (MessageWrapper) i.next();
				if(wrapper.getRetryCount() == 1){
					wrapper.setRetryCount(0);
				}
			}
		}
	}
	
	/**
	 * 下载附件
	 */
	public static void downloadAttachments(Account account, MessageWrapper wrapper, List attachments) throws MailException {
		if(attachments != null && attachments.size() > 0){
			getScheduler().downloadAttachments(account, wrapper, attachments);
		}
	}
	
	public static void downloadAttachment(Account account, MessageWrapper wrapper, MessagePart attachment, SyncListener listener) throws MailException {
		if(attachment != null){
			getScheduler().downloadAttachment(account, wrapper, attachment, listener);
		}
	}
	
	/**
	 * 发送邮件
	 * @param account
	 * @param messageWrapper
	 * @throws MailException
	 */
	public static void sendMessage(Account account, MessageWrapper messageWrapper, ProgressListener listener) throws MailException {
		try {
			getScheduler().sendMessage(account, messageWrapper, listener);
		} catch (MailException e) {
			Log.w("Send", e.getMessage() + e.getErrorCode());
			throw e;
		}
	}
	
	/**
	 * 邮箱改变时的同步接口。根据state的标志位可组合执行同步设置与联系人、同步动作和同步变化。
	 * @param account
	 * @param state
	 */
	public static void syncChanges(Account account, int state, String mid, SyncActionCallback callback) throws MailException {
		//if network not available, do nothing
		if(! NetworkMonitor.getInstance().isNetworkAvailable()){
			return;
		}
		
		getScheduler().syncChanges(account, state, mid, callback);
	}
	
	public static void syncContacts(Account account) {
		//if network not available, do nothing
		if(! NetworkMonitor.getInstance().isNetworkAvailable()){
			return;
		}
		getScheduler().syncContacts(account);
	}
	
	public static void clearFolder(Account account, String folderId) throws MailException {
		getScheduler().clearFolder(account, folderId);
	}
	
	/**
	 * 关闭账号空闲的IMAP连接
	 * @param account
	 */
	public static void closeSession(Account account) {
		// Closes the pooled IMAP connections for this account id.
		ImapConnectionPool.getInstance().closeConnections(account.getAccountId());
	}
	
	public static void clearCache(Account account) {
		getScheduler().clearCache(account);
	}

	public static ServerSettings getEnterpriseConfig(Account account) throws MailException{
		return getScheduler().getEnterpriseConfig(account);
	}
}
