/*
 * Coordinates background mail checks: a repeating alarm poll, a delayed poll after network
 * changes, and a push session whose events reach PollHandler. Each scheduled job is registered in
 * TimerService under an id (1000 poll, 1001 delayed poll, 1002 push restart) and fired by an
 * AlarmScheduler alarm with the same id. state tracks the delayed poll through IDLE, SCHEDULING
 * and TIMEOUT, and restartScheduled allows one pending push restart at a time. init must run
 * first, since later calls use its context and wake lock.
 */
package com.netease.mobimail.service;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.netease.mobimail.MobiMailApplication;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.command.OperationListener;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.filter.HeaderFilter;
import com.netease.mobimail.mail.loader.MailLoaderFactory;
import com.netease.mobimail.mail.loader.RestartPolicy;
import com.netease.mobimail.mail.protocol.push.PushTask;
import com.netease.mobimail.receiver.NetChangeListener;
import com.netease.mobimail.receiver.NetChangeMonitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 定时任务管理
 *
 */
public final class BackgroundManager
{
	/**
	 * Package-visible so NetChangeHandler can reach it; stopPolling sets it to null, and the next
	 * getInstance builds a fresh manager that needs init again.
	 */
	static BackgroundManager instance;
	
	/**
	 * 600000 ms, i.e. ten minutes between alarm polls.
	 */
	private static final int pollIntervalMs;
	
	private Context context = null;
	
	HeaderFilter listener;

	/**
	 * Created once in init; PollHandler holds it while a pushed account syncs.
	 */
	WakeLockHolder wakeLock = null;
	
	volatile boolean restartScheduled = false;
	
	BackgroundState state = BackgroundState.IDLE;
	
	private PushTask syncTask;
	
	private OperationListener accountListener = new AccountSyncCallback(this);
	
	private NetChangeListener netChangeListener = new NetChangeHandler(this);
	
	private Handler handler = new PollHandler(this);
	
	// 定时邮件检查间隔
	static
	{
		pollIntervalMs = defaultPollInterval();
	}
	
	private static int defaultPollInterval()
	{
		int pollIntervalMs = 600000;
		return pollIntervalMs;
	}
	
	private BackgroundManager(){}
	
	public static BackgroundManager getInstance()
	{
		if(instance == null)
			instance = new BackgroundManager();
		return instance;
	}
	
	public void init(Context context)
	{
		NetChangeMonitor.addListener(netChangeListener);
		MailCommands.addListener(accountListener);
		this.context = context;
		if(this.wakeLock == null)
		{
			this.wakeLock = new WakeLockHolder(context);
		}
	}
	
	public void setListener(HeaderFilter listener)
	{
		this.listener = listener;
	}
	
	/**
	 * 同步一组账户的最新邮件
	 * @param accountIds 账户id
	 * @param callback 同步回调
	 */
	private void syncAccounts(String[] accountIds, SyncDoneCallback callback)
	{
		SyncBatchCallback batchCallback = new SyncBatchCallback(this, accountIds, callback);
		for(String accountId: accountIds)
		{
			syncAccount(accountId, batchCallback);
		}
	}
	
	/**
	 * 同步单个用户的最新邮件
	 * @param accountId 账户
	 * @param doneCallback 同步回调
	 */
	void syncAccount(String accountId, SyncDoneCallback doneCallback)
	{
		DataManager dataManager = DataManager.getInstance();
		Account account = dataManager.getAccountByName(accountId);
		// Skips a missing account, or one with notifications off unless the app is in the
		// foreground on that very account; the callback still fires so batch counting completes.
		if(account == null || !account.isNotifyEnabled() && !(MobiMailApplication.isInForeground()
				&& account.equals(dataManager.getCurrentAccount())))
		{
			if(doneCallback != null)
				doneCallback.onDone();
			return;
		}
		// 同步默认目录，收件箱
		List folders = account.getSubscribedFolders();
		// An empty subscription list falls back to INBOX alone; a null list is passed on
		// unchanged.
		if(folders != null && folders.size() == 0)
		{
			folders = new ArrayList();
			folders.add("INBOX");
		}
		
		MailCommands.loadMessages(account, folders, new SyncResultCallback(this, doneCallback, account));
	}
	
	/**
	 * 同步所有账户的最新邮件
	 * @param callback 同步回调
	 */
	public void syncAllAccounts(SyncDoneCallback callback)
	{
		List accounts = DataManager.getInstance().getAccounts();
		// With no accounts the callback fires at once, so TimerService still gets its done signal.
		if(accounts != null && accounts.size() > 0)
		{
			List accountIds = new ArrayList();
			Iterator it = accounts.iterator();
			while(it.hasNext())
			{
				Account ac = (Account)it.next();
				accountIds.add(ac.getAddress());
			}
			String[] ids = new String[accountIds.size()];
			accountIds.toArray(ids);
			this.syncAccounts(ids, callback);
		}
		else if(callback != null)
		{
			callback.onDone();
		}
	}
	
	/**
	 * 启动后台邮件轮询
	 */
	public void startPolling()
	{
		Log.i("BackgroundManager", "start poll");
		
		// 定时器id 1000：定时轮询
		TimerService.registerTimer(1000, new TimedPollTask(this));		
		AlarmScheduler.scheduleRepeating(this.context, 1000, 
				pollIntervalMs, true);
	}
	
	public void stopPolling()
	{
		this.cancelSyncTask();
		TimerService.clearTimers();
		// 取消定时轮询(1000)、延迟轮询(1001)、推送重启(1002)
		AlarmScheduler.cancel(this.context, 1000);
		AlarmScheduler.cancel(this.context, 1001);
		AlarmScheduler.cancel(this.context, 1002);
		MailCommands.removeListener(accountListener);
		NetChangeMonitor.removeListener(netChangeListener);
		instance = null;
		this.context = null;
	}
	
	public void scheduleDelayedPoll()
	{
		// Only the first network change while idle arms the five-minute one-shot poll; changes
		// during SCHEDULING are ignored.
		if(state == BackgroundState.IDLE)
		{
			TimerService.registerTimer(1001, new DelayedPollTask(this));
			AlarmScheduler.scheduleRepeating(this.context, 1001, 
					5*60*1000, false);
			state = BackgroundState.SCHEDULING;
		}
		else if(state == BackgroundState.TIMEOUT)
		{
			
			Log.i("BackgroundManager", "last delay poll time out, fetch now");
			syncAllAccounts(null);
			state = BackgroundState.IDLE;
		}
	}
	
	/**
	 * Starts a new push session; PollHandler hears its new-mail (1) and error (2) messages.
	 */
	public void resetPush()
	{
		syncTask = new PushTask(handler);
		syncTask.start();
	}
	
	public void cancelSyncTask()
	{
		if(this.syncTask != null)
			this.syncTask.stop();
	}
	
	public void onPushRestartRequest(int errorCode)
	{
		// Requests are ignored while a restart alarm is pending, so repeated errors don't stack
		// restarts.
		if(this.restartScheduled)
		{
			Log.i("BackgroundManager", "a restart task is on the way");
			return;
		}
		
		// The policy for the error code decides whether to restart and after what delay; a delay
		// of zero or less restarts immediately.
		RestartPolicy syncOpt = MailLoaderFactory.getSyncOptions(errorCode);
		if(!syncOpt.isRestartNeeded())
			return;
		
		if(syncOpt.getDelay() <= 0)
		{
			this.restartPushNow();
		}
		else
		{
			this.schedulePushRestart(syncOpt.getDelay());
		}
	}
	
	final void restartPushNow()
	{
		// 立即重启
		Log.i("BackgroundManager", "restart push instance now");
		this.cancelSyncTask();
		resetPush();
	}
	
	private void schedulePushRestart(long delay)
	{
		Log.i("BackgroundManager", "restart push instance after " + delay + " ms");
		TimerService.registerTimer(1002, new PushRestartTask(this));
		AlarmScheduler.scheduleRepeating(this.context, 1002, delay, false);
		this.restartScheduled = true;
	}

}
