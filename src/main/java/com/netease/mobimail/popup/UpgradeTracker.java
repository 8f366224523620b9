/*
 * Tracks launches per app version and one-time notice flags in a single GuideInfo record. The
 * record is loaded once at construction and saved through DataManager after each update.
 * checkUpgrade should run once per launch before the queries: it compares the installed
 * versionCode with the stored one and restarts or increments the launch count. That count drives
 * isUpgraded and the later notices. Each notice owns one bit of the flags word, which its mark
 * method sets and saves.
 */
package com.netease.mobimail.popup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.model.GuideInfo;
import com.netease.mobimail.exception.MailException;

public final class UpgradeTracker
{
	private static UpgradeTracker instance = new UpgradeTracker();
	
	private GuideInfo versionRecord = null;
	
	private UpgradeTracker()
	{
		try
		{
			versionRecord = DataManager.getInstance().loadGuideInfo();
		}
		catch (MailException e)
		{
			e.printStackTrace();
		}
	}
	
	public static UpgradeTracker getInstance()
	{
		return instance;
	}
	
	public void checkUpgrade(Context context)
	{
		PackageInfo pi = null;
		PackageManager pm = context.getPackageManager();
		try
		{
			if(pm != null)
				pi = pm.getPackageInfo(context.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			return;
		}
		if(pi != null)
		{
			// Example: with stored version 10, an install of 11 stores 11 with count 1, and the
			// next launch on 11 makes the count 2; an equal or lower installed code only
			// increments.
			if(pi.versionCode > this.versionRecord.getVersionCode())
			{
				this.versionRecord.setVersionCode(pi.versionCode);
				this.versionRecord.setLaunchCount(1);
			}
			else
			{
				this.versionRecord.setLaunchCount(this.versionRecord.getLaunchCount() + 1);
			}
			DataManager.getInstance().saveGuideInfo(this.versionRecord);
		}
	}
	
	public boolean isUpgraded()
	{
		// True only on the first launch of a newly recorded version, and false when no record was
		// loaded.
		return versionRecord != null? versionRecord.getLaunchCount() == 1 : false;
	}
	
	public boolean isNoticeOnePending()
	{
		return (this.versionRecord.getNoticeFlags() & 0x00000001) == 0;
	}
	
	public void markNoticeOne()
	{
		this.versionRecord.setNoticeFlags(this.versionRecord.getNoticeFlags() | 0x00000001);
		DataManager.getInstance().saveGuideInfo(this.versionRecord);
	}
	
	public boolean isNoticeTwoPending()
	{
		return (this.versionRecord.getNoticeFlags() & 0x00000002) == 0;
	}
	
	public void markNoticeTwo()
	{
		this.versionRecord.setNoticeFlags(this.versionRecord.getNoticeFlags() | 0x00000002);
		DataManager.getInstance().saveGuideInfo(this.versionRecord);
	}
	
	public boolean isNoticeThreePending()
	{
		// Notices three and four also wait for at least the second launch of the current version,
		// so they stay hidden on the upgrade launch itself.
		return (this.versionRecord.getNoticeFlags() & 0x00000004) == 0 && this.versionRecord.getLaunchCount() > 1;
	}
	
	public void markNoticeThree()
	{
		this.versionRecord.setNoticeFlags(this.versionRecord.getNoticeFlags() | 0x00000004);
		DataManager.getInstance().saveGuideInfo(this.versionRecord);
	}
	
	public boolean isNoticeFourPending()
	{
		return (this.versionRecord.getNoticeFlags() & 0x00000008) == 0&& this.versionRecord.getLaunchCount() > 1;
	}
	
	public void markNoticeFour()
	{
		this.versionRecord.setNoticeFlags(this.versionRecord.getNoticeFlags() | 0x00000008);
		DataManager.getInstance().saveGuideInfo(this.versionRecord);
	}
}
