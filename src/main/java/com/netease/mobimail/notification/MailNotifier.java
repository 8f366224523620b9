/*
 * Posts and updates Android status-bar notifications for mail sending, automatic sending, update
 * downloads and new-mail arrival, through one lazily created instance bound to the application
 * context. Each kind uses a fixed notification id (1 send, 2 update, 3 auto send, 256 plus the
 * account id for new mail), so a later post replaces the earlier one of that kind. The progress
 * methods throttle redraws through lastProgress and lastUpdateTime, which the send, auto-send and
 * update paths share, and they edit a shared RemoteViews. New-mail notifications accumulate per
 * account address in pendingMailMap until cancelNewMailNotification clears that account.
 */
package com.netease.mobimail.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.Time;
import android.widget.RemoteViews;

import com.netease.mobimail.R;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.MessageWrapper;
import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.util.Clock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 邮件通知器。 负责邮件发送过程中通知的显示和样式更新的处理。
 */
public final class MailNotifier {

	/**
	 * 唯一实例对象
	 */
	private static MailNotifier instance;

	/**
	 * 系统的通知管理器
	 */
	private final NotificationManager notificationManager;

	/**
	 * 应用程序上下文对象
	 */
	private final Context context;

	/**
	 * 用于获取当前系统时间的对象
	 */
	private final Clock clock;

	/**
	 * 用于显示进度的view
	 */
	private RemoteViews remoteViews;

	/**
	 * 最近一次更新的进度数值<br/>
	 * 如果当前进度和lastProgress值不一致，则更新进度显示
	 */
	private int lastProgress;

	/**
	 * 最近一次更新的时间戳 每次更新进度后，需要记录当前时间
	 */
	private long lastUpdateTime;

	/**
	 * 用于显示发送过程的通知
	 */
	private Notification sendNotification;

	/**
	 * 用于自动发送过程的通知
	 */
	private Notification autoSendNotification;

	/**
	 * 用于显示更新下载过程的通知
	 */
	private Notification updateNotification;

	/**
	 * 用于显示新邮件提醒的通知
	 */
	private Notification newMailNotification;

	/**
	 * Decoded once in the constructor and set as the large icon of every notification built here.
	 */
	private Bitmap largeIcon;

	/**
	 * Maps an account address to the mails already shown in that account's new-mail notification,
	 * so each new batch is added to the earlier ones rather than replacing them.
	 */
	private Map pendingMailMap = null;

	/**
	 * 私有构造器。构造器中实现类中成员的初始化
	 * 
	 * @param context
	 * @param clock
	 */
	private MailNotifier(Context context, Clock clock) {
		// Keeping the application context means the long-lived instance holds no reference to the
		// caller's own context.
		this.context = context.getApplicationContext();
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.clock = clock;
		this.pendingMailMap = new HashMap();
		this.largeIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_notification_large);
	}

	/**
	 * 获得实例对象。 懒加载
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized MailNotifier getInstance(Context context) {
		// The context of the first call creates the instance; contexts passed on later calls are
		// ignored.
		if (instance == null) instance = new MailNotifier(context, Clock.INSTANCE);
		return instance;
	}

	// ////////////////////////////////////////////////////////////////////
	// about send mail
	// ////////////////////////////////////////////////////////////////////
	/**
	 * 显示发送进度通知
	 */
	public void showSendingNotification() {
		String tickerText = context.getString(R.string.mailcompose_sending);
		CharSequence contentTitle = context.getString(R.string.app_name);
		String contentText = context.getString(R.string.mailcompose_sending);
		sendNotification = buildSendingNotification(tickerText, contentTitle, contentText);
		// Id 1 is shared by the sending, progress and result notifications, so each replaces the
		// one before.
		notificationManager.notify(1, sendNotification);
	}

	/**
	 * 更新进度通知
	 * 
	 * @param progress
	 *            进度值 0-100
	 */
	public void updateSendProgress(int progress) {
		// Redraws only at 100, or when progress differs from the last shown value and at least 200
		// ms have passed: last shown 40 at 1000 ms, a call with 45 at 1150 ms is dropped, at 1200
		// ms it is shown. Nothing happens before showSendingNotification has run.
		if (sendNotification != null
				&& (progress == 100 || (lastProgress != progress && (clock.currentMillis() - lastUpdateTime) >= 200))) {
			sendNotification = buildSendProgressNotification(progress);
			notificationManager.notify(1, sendNotification);
			lastProgress = progress;
			// The time is read after notify, so the 200 ms gap counts from the end of this redraw.
			lastUpdateTime = clock.currentMillis();
		}
	}

	/**
	 * 显示发送成功或失败的提示信息
	 * 
	 * @param success
	 *            成功或失败的标志
	 * @param errorMsg
	 *            显示的错误信息。 success=true时无效
	 */
	public void showSendResult(boolean success, String errorMsg) {
		if (success) {
			// 视为发送成功
			sendNotification = buildSimpleNotification(context.getString(R.string.mailcompose_send_success));
			// Posting then cancelling id 1 issues the success notification and removes the sending
			// entry; the failure branch leaves its notification in place.
			notificationManager.notify(1, sendNotification);
			notificationManager.cancel(1);
		} else {
			// 视为发送失败
			String tickerText = context.getString(R.string.mailcompose_send_failed);
			String msg;
			// A null message falls back to the generic failure text.
			if (errorMsg == null) msg = context.getString(R.string.mailcompose_send_failed_msg);
			else msg = errorMsg;

			// The failure notification auto-cancels and opens MailCenterActivity when tapped.
			sendNotification = buildMailCenterNotification(tickerText,
					context.getString(R.string.mailcompose_send_failed), msg);
			notificationManager.notify(1, sendNotification);
		}
	}

	/**
	 * 显示发送成功或失败的提示信息
	 * 
	 * @param success
	 *            成功或失败的标志
	 */
	public void showSendResult(boolean success) {
		showSendResult(success, null);
	}

	// ////////////////////////////////////////////////////////////////////
	// about auto send mail
	// ////////////////////////////////////////////////////////////////////
	/**
	 * 显示自动发送过程中进度变化的通知
	 * 
	 * @param threadCount
	 *            为1时显示单封发送的提示
	 * @param sendCount
	 *            多封发送时在提示中显示的数目
	 * @param progress
	 *            当前的发送进度
	 */
	public void showAutoSendProgress(int threadCount, int sendCount, int progress) {
		// Same throttle as updateSendProgress on the same lastProgress and lastUpdateTime fields,
		// but no earlier call is needed because the builder creates the notification when it is
		// absent.
		if (progress == 100
				|| (lastProgress != progress && (clock.currentMillis() - lastUpdateTime) >= 200)) {
			// A single send gets a fixed text; otherwise the format string receives sendCount
			// first, then threadCount.
			String tickerText;
			/* 单封发送不显示发送邮件数 */
			if (threadCount == 1) tickerText = context.getString(R.string.notification_autosend_single);
			else tickerText = context.getString(R.string.notification_autosend_multi, sendCount, threadCount);

			// The ticker text also becomes the text after the percentage in the progress view.
			autoSendNotification = buildAutoSendProgressNotification(tickerText, "", tickerText, progress);
			notificationManager.notify(3, autoSendNotification);
			lastProgress = progress;
			lastUpdateTime = clock.currentMillis();
		}
	}

	/**
	 * 显示自动发送过程的结果汇总
	 * 
	 * @param successCount
	 *            成功发送的邮件数
	 * @param failCount
	 *            发送失败的邮件数
	 */
	public void showAutoSendResult(int successCount, int failCount) {
		String tickerText;
		// No failures picks the one-success or success-count text; with failures, the
		// single-failure text is used only when exactly one failed and none succeeded, so 1 failed
		// with 2 succeeded still uses the multi-failure text with count 1.
		if (failCount == 0) {
			/* 全部发送成功 */
			if (successCount == 1) {
				tickerText = context.getString(R.string.notification_autosend_suc_single);
			} else {
				tickerText = context.getString(R.string.notification_autosend_suc_multi, successCount);
			}
		} else {
			if (failCount == 1 && successCount == 0) {
				tickerText = context.getString(R.string.notification_autosend_fail_single);
			} else {
				tickerText = context.getString(R.string.notification_autosend_fail_multi, failCount);
			}
		}

		autoSendNotification = buildSimpleNotification(tickerText);
		notificationManager.notify(3, autoSendNotification);
		// Posted then cancelled on id 3, as with a successful send, so the auto-send progress
		// entry is removed.
		notificationManager.cancel(3);
	}

	// ////////////////////////////////////////////////////////////////////
	// about update
	// ////////////////////////////////////////////////////////////////////
	/**
	 * 显示正在更新的通知
	 */
	public void showUpdatingNotification() {
		String tickerText = context.getString(R.string.update_updating);
		CharSequence contentTitle = context.getString(R.string.app_name);
		String contentText = context.getString(R.string.update_updating);
		// Reuses the sending builder with update texts; id 2 keeps it apart from mail sending.
		updateNotification = buildSendingNotification(tickerText, contentTitle, contentText);
		notificationManager.notify(2, updateNotification);

	}

	/**
	 * 更新进度通知
	 * 
	 * @param progress
	 *            进度值 0-100
	 */
	public void updateUpdateProgress(int progress) {
		// Same throttle as send progress, and lastProgress and lastUpdateTime are the fields the
		// send paths also write.
		if (updateNotification != null
				&& (progress == 100 || (lastProgress != progress && (clock.currentMillis() - lastUpdateTime) >= 200))) {
			updateNotification = buildUpdateProgressNotification(progress);
			notificationManager.notify(2, updateNotification);
			lastProgress = progress;
			lastUpdateTime = clock.currentMillis();
		}
	}

	/**
	 * 显示更新成功或失败的提示信息
	 * 
	 * @param success
	 *            成功或失败的标志
	 */
	public void showUpdateResult(boolean success) {
		if (success) {
			// Success replaces the progress notification with one that opens the downloaded
			// package for installation when tapped.
			updateNotification = buildInstallNotification(context.getString(R.string.update_success));
			notificationManager.notify(2, updateNotification);
		} else {
			// 视为下载失败
			String tickerText;
			tickerText = context.getString(R.string.update_failed);

			// Failure shows a tappable, auto-cancelling notification; that builder sets the app
			// name as title and the ticker as text.
			updateNotification = buildTappableNotification(tickerText, "", "");
			notificationManager.notify(2, updateNotification);
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// new mail arrive notification
	// ////////////////////////////////////////////////////////////////////
	/**
	 * 显示新邮件到达通知
	 * 
	 * @param account
	 *            新邮件的账户
	 * @param mails
	 *            新邮件列表
	 */
	public void showNewMailNotification(Account account, List mails) {
		// Nothing is posted for a null account, a null list or an empty list.
		if (account == null || mails == null || mails.size() <= 0) return;

		// 过滤掉不需要响铃通知的邮件
		List mailNotifyList = filterMailsToNotify(account, mails);
		// filterMailsToNotify gives null when notification is off for the account or no folders
		// are subscribed.
		if (mailNotifyList == null || mailNotifyList.size() <= 0) return;

		List totalMailList;
		List existedMailList = (List) pendingMailMap.get(account.getAddress());
		if (existedMailList != null) {
			// New mails are appended to the stored list in place, so the notification counts every
			// batch not yet cancelled: 2 pending plus 3 new shows 5.
			existedMailList.addAll(mailNotifyList);
			totalMailList = existedMailList;
		} else {
			totalMailList = mailNotifyList;
		}
		this.newMailNotification = buildNewMailNotification(account, totalMailList);
		// The id is 256 plus the account id, e.g. account 5 uses 261, which keeps each account's
		// notification separate.
		notificationManager.notify((int) (256L + account.getAccountId()), newMailNotification);
		pendingMailMap.put(account.getAddress(), totalMailList);
	}

	/**
	 * 取消新邮件到达通知
	 * 
	 * @param account
	 */
	public void cancelNewMailNotification(Account account) {
		// 未显示新邮件通知
		if (pendingMailMap.size() <= 0) return;

		// Cancels by the same id formula used when posting and drops the stored list, so the next
		// arrival starts a fresh count.
		notificationManager.cancel((int) (256L + account.getAccountId()));
		pendingMailMap.remove(account.getAddress());
	}

	/**
	 * 构建用于发送过程中显示状态的通知
	 * 
	 * @param tickerText
	 *            在通知栏弹出显示的文字
	 * @param contentTitle
	 *            标题
	 * @param contentText
	 *            标题下子文字
	 * @return
	 */
	private Notification buildSendingNotification(String tickerText, CharSequence contentTitle, String contentText) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setLargeIcon(largeIcon);
		builder.setSmallIcon(R.drawable.ic_notification_small);
		builder.setContentTitle(contentTitle);
		builder.setContentText(contentText);
		builder.setWhen(clock.currentMillis());
		builder.setTicker(tickerText);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
		builder.setContentIntent(pendingIntent);
		return builder.getNotification();
	}

	/**
	 * 构建用于显示发送进度的通知
	 * 
	 * @param progress
	 *            进度值
	 * @return 如果通知没有被初始化，即sendNotification=null，则返回null
	 */
	private Notification buildSendProgressNotification(int progress) {
		// Returns null without a base notification; updateSendProgress already checks this before
		// calling.
		if (sendNotification == null) return null;

		// Created once and shared with auto-send progress, which uses the same layout.
		if (remoteViews == null) remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_mail_send);

		remoteViews.setTextViewText(R.id.notification_progress, progress + "%");
		remoteViews.setProgressBar(R.id.notification_pb, 100, progress, false);
		// The same Notification object is changed in place and returned, so the caller re-posts it
		// with notify.
		sendNotification.contentView = remoteViews;

		return sendNotification;
	}

	/**
	 * 构建用于显示自动发送过程中进度变化的通知
	 * 
	 * @param progress
	 *            当前的发送进度
	 * @return 如果通知没有被初始化为null，则新建空通知并返回
	 */
	private Notification buildAutoSendProgressNotification(String tickerText, CharSequence contentTitle,
			String contentText, int progress) {
		// Created empty on first use, so auto-send progress needs no preceding show call.
		if (autoSendNotification == null) autoSendNotification = buildSendingNotification("", "", "");

		if (remoteViews == null) remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_mail_send);

		// Percentage then message, e.g. 40 and "Sending" gives "40%, Sending".
		remoteViews.setTextViewText(R.id.notification_progress, progress + "%, " + contentText);
		remoteViews.setProgressBar(R.id.notification_pb, 100, progress, false);
		autoSendNotification.contentView = remoteViews;
		autoSendNotification.tickerText = tickerText;

		return autoSendNotification;
	}

	/**
	 * 构建用于显示更新下载进度的通知
	 * 
	 * @param progress
	 *            进度值
	 * @return 如果通知没有被初始化，即updateNotification=null，则返回null
	 */
	private Notification buildUpdateProgressNotification(int progress) {
		if (updateNotification == null) return null;

		// Rebuilt whenever the shared view holds another layout, since the update layout also has
		// an instruction text field.
		if (remoteViews == null || remoteViews.getLayoutId() != R.layout.notification_update_dowload_progress) remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.notification_update_dowload_progress);

		remoteViews.setTextViewText(R.id.notification_progress, progress + "%");
		remoteViews.setTextViewText(R.id.notification_instruction, context.getResources().getString(R.string.update_updating));
		remoteViews.setProgressBar(R.id.notification_pb, 100, progress, false);
		updateNotification.contentView = remoteViews;

		return updateNotification;
	}

	/**
	 * 构建用于显示简单状态信息的通知
	 * 
	 * @param tickerText
	 *            通知栏显示的文字
	 * @return
	 */
	private Notification buildSimpleNotification(String tickerText) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setLargeIcon(largeIcon);
		builder.setSmallIcon(R.drawable.ic_notification_small);
		builder.setTicker(tickerText);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
		builder.setContentIntent(pendingIntent);

		return builder.getNotification();
	}

	/**
	 * 构建用于显示立即安装的通知
	 * 
	 * @param tickerText
	 *            通知栏显示的文字
	 * @return
	 */
	private Notification buildInstallNotification(String tickerText) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setLargeIcon(largeIcon);
		// handle small icon
		builder.setSmallIcon(R.drawable.ic_notification_small);
		builder.setTicker(tickerText);

		// handle content text and title
		builder.setContentTitle(context.getResources().getString(R.string.app_name));
		builder.setContentText(tickerText);
		// Auto-cancel removes the entry once it is tapped.
		builder.setAutoCancel(true);

		// handle jump intent
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		String apkPath = null;
		// If the path lookup throws, the error is printed and apkPath stays null.
		try {
			apkPath = FileManager.getUpdateApkPath();
		} catch (MailException e) {
			e.printStackTrace();
		}
		// With a null or empty path the notification gets no content intent.
		if (apkPath != null && !apkPath.equals("")) {
			// A file URI with the package-archive MIME type lets the VIEW intent reach the system
			// package installer.
			intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
			builder.setContentIntent(pendingIntent);
		}

		return builder.getNotification();
	}

	/**
	 * 构建只显示提示文字的通知
	 * 
	 * @param tickerText
	 *            通知栏显示的文字
	 * @return
	 */
	private Notification buildTappableNotification(String tickerText, CharSequence contentTitle, String contentText) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setLargeIcon(largeIcon);
		// handle small icon
		builder.setSmallIcon(R.drawable.ic_notification_small);
		builder.setTicker(tickerText);

		// handle content text and title
		builder.setContentTitle(context.getResources().getString(R.string.app_name));
		builder.setContentText(tickerText);
		builder.setAutoCancel(true);
		// handle jump intent
		Intent intent = new Intent();
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		builder.setContentIntent(pendingIntent);

		return builder.getNotification();
	}

	/**
	 * 构建可以跳转到邮件中心的通知
	 * 
	 * @param tickerText
	 *            在通知栏显示的文字
	 * @return
	 */
	private Notification buildMailCenterNotification(String tickerText, CharSequence contentTitle, String contentText) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setLargeIcon(largeIcon);
		builder.setSmallIcon(R.drawable.ic_notification_small);
		builder.setContentTitle(contentTitle);
		builder.setContentText(contentText);
		builder.setWhen(clock.currentMillis());
		builder.setTicker(tickerText);
		builder.setAutoCancel(true);

		// 跳转到邮件中心
		Intent intent = new Intent(context, MailCenterActivity.class);
		// FLAG_UPDATE_CURRENT puts this intent's extras into an existing matching PendingIntent
		// instead of keeping the old ones.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		return builder.getNotification();
	}

	/**
	 * 构建新邮件通知<br>
	 * 当新邮件<=1时，通知标题和内容为邮件发件人以及邮件主题，否则是关于新邮件条数的通知
	 * 
	 * @param account
	 * @param mails
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private Notification buildNewMailNotification(Account account, List mails) {
		String tickerText = null;
		CharSequence contentTitle = null;
		String contentText = null;
		String subject = null;

		int mailSize = mails.size();
		MessageWrapper mail = null;
		// More than one mail gives a count-based title and a list of distinct senders; one mail
		// shows its sender and text.
		if (mailSize > 1) {
			tickerText = context.getString(R.string.notification_newmail_received, mailSize);
			// 发件人去重
			Set senderSet = new HashSet();
			mail = (MessageWrapper) mails.get(0);
			String sender = "";
			// The first sender is added even when empty; later mails with no sender are skipped.
			// Senders A, B, A give A and B joined by the separator string, with a count of 2.
			if (mail != null && mail.getSender() != null) sender = mail.getSender().getName();
			senderSet.add(sender);
			StringBuilder sb = new StringBuilder(sender);
			for (int i = 1; i < mailSize; i++) {
				mail = (MessageWrapper) mails.get(i);
				if (mail == null || mail.getSender() == null) continue;
				sender = mail.getSender().getName();
				if (!senderSet.contains(sender)) {
					senderSet.add(sender);
					sb.append(context.getString(R.string.notification_content_sender_seperator)).append(sender);
				}
			}
			// 标题为新邮件条数；内容为发件人列表
			contentTitle = context.getString(R.string.notification_title_newmails, mailSize);
			contentText = context.getString(R.string.notification_content_newmails, sb, senderSet.size());

			// Here mail holds the last list entry, so the subject comes from the last mail read.
			subject = mail.getSubject();
			// 多封邮件时不指定具体邮件
			mail = null;
		} else {
			mail = (MessageWrapper) mails.get(0);
			String sender = mail.getSender() != null ? mail.getSender().getName() : "";
			// getUid supplies the text shown; an empty value falls back to the default
			// empty-subject string.
			String subj = mail.getUid();
			if (TextUtils.isEmpty(subj)) {
				subj = context.getString(R.string.mail_subject_empty_def);
			}
			tickerText = context.getString(R.string.notification_status_newmail_one, sender, subj);
			contentTitle = sender;
			contentText = subj;

			subject = mail.getSubject();
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setLargeIcon(largeIcon);
		builder.setSmallIcon(R.drawable.ic_notification_small);
		builder.setContentTitle(contentTitle);
		builder.setContentText(contentText);
		builder.setWhen(clock.currentMillis());
		builder.setTicker(tickerText);
		/* 标示为临时信息 */
		builder.setAutoCancel(true);
		// In quiet hours all defaults are cleared, so no sound, vibration or light; otherwise
		// lights and vibration use system defaults and the sound is the app's own raw resource.
		if (isQuietHours()) builder.setDefaults(0);/* 静音模式 */
		else {
			builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
			/* 非静音模式，使用mobimail指定新邮件铃声 */
			builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.newmail));
		}
		// 跳转到邮件中心
		Intent intent = MailCenterActivity.createIntent(context, account, subject, mail);
		// Using the account id as request code keeps each account's PendingIntent distinct, and
		// FLAG_UPDATE_CURRENT puts the newest extras in it.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, account.getAccountId().intValue(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);

		return builder.getNotification();
	}

	/**
	 * 根据账户信息过滤不需要显示通知的邮件
	 * 
	 * @param account
	 * @param mails
	 */
	private List filterMailsToNotify(Account account, List mails) {
		List mailsToNotify = null;
		// Returns null, not an empty list, when notification is off or no folders are subscribed;
		// otherwise it keeps only unread mails whose getSubject value is in the subscribed
		// folders.
		if (account.isNotifyEnabled()) {
			// 账户通知响铃开启
			List subscribedFolders = account.getSubscribedFolders();
			if (subscribedFolders == null) {
				// 未设置任何通知文件夹
			} else {
				mailsToNotify = new ArrayList();
				// 只通知所设置文件夹中的未读邮件
				for (int i = 0; i < mails.size(); i++) {
					MessageWrapper mail = (MessageWrapper) mails.get(i);
					if (!subscribedFolders.contains(mail.getSubject())) {
						continue;
					} else {
						if (mail.isRead()) {
							// ignore it.
						} else {
							mailsToNotify.add(mail);
						}
					}
				}
			}
		}
		return mailsToNotify;
	}

	/**
	 * 当前是否处于静音模式<br/>
	 * RETURN true 静音模式，新邮件不响铃<br/>
	 * RETURN false 非静音模式，新邮件触发铃声等
	 * 
	 * @return
	 */
	private boolean isQuietHours() {
		// Quiet when silent mode is on, or when do-not-disturb is on and the hour is 22 to 23 or 0
		// to 7, e.g. 23:30 is quiet and 08:00 is not; otherwise not quiet.
		boolean quiet = true;
		if (!MailCommands.isSilentMode()) {
			/* 开启该设置时，22点至次日8点之间视为静音 */
			if (MailCommands.isDndEnabled()) {
				Time time = new Time();
				time.setToNow();
				int hour = time.hour;
				if ((0 <= hour && hour < 8) || hour >= 22) {
					return quiet;
				}
			}
			quiet = false;
		}
		return quiet;
	}
}
