/*
 * Static helpers for mail: domain matching for addresses, writing a message body into a local file
 * part, and a device tag. A static Context set by setContext is read by getContext and
 * getDeviceTag, so setContext has to run before getDeviceTag.
 */
package com.netease.mobimail.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.List;

import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.model.MessagePart;
import com.netease.mobimail.model.MessageWrapper;

public final class MailUtils {
	
	private static Context context = null;
	
	private static final String[] NETEASE_DOMAINS = 
		new String[] { "@163.com", "@126.com", "@yeah.net", 
					   "@vip.163.com", "@vip.126.com", "@188.com" };
	
	private static final String[] CORP_DOMAINS = new String[] { "@corp.netease.com", "@qiye.163.com" };
	
	public static boolean isNeteaseAddress(final String address) {
		return matchesDomain(address, NETEASE_DOMAINS);
	}
	
	private static final String[] EMPTY = new String[0];
	
	public static boolean matchesDomain(final String address, final String[] domains) {
		// Everything from the first '@' on, '@' included, is compared exactly and case-sensitively
		// with each entry, so entries must begin with '@'. An address with no '@' or starting with
		// one gives false, "a@b@x" compares "@b@x", and a null address throws.
		final int pos = address.indexOf("@");
		if (pos <= 0) {
			return false;
		}
		final String domain = address.substring(pos);
		for (final String addr : domains) {
			if (addr.equals(domain)) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean alwaysTrue(String address) {
		return true;
	}
	
	public static String[] domains = null;
	
	public static String[] emptyDomains() {
		return EMPTY;
	}
	
	public static void setBodyContent(MessageWrapper mail, 
			InputStream is, long size, boolean plain, String charset) throws MailException {
		MessagePart bodyLabel = null;
		// There is no break, so the last matching inline HTML or text part is reused, and repeated
		// calls keep one body part; when none matches, a new part is appended.
		for (MessagePart label : (List<MessagePart>) mail.getLabels()) {
			final String contentType = label.getContentType();
			if (label.isInline() && ("androidmail/html".equalsIgnoreCase(contentType) ||
					"androidmail/text".equalsIgnoreCase(contentType))) {
				bodyLabel = label;
			}
		}
		if (bodyLabel == null) {
			bodyLabel = new MessagePart();
			mail.getLabels().add(bodyLabel);
		}
		if (plain) {
			bodyLabel.setContentType("androidmail/text");
		} else {
			bodyLabel.setContentType("androidmail/html");
		}
		bodyLabel.setCharset(charset);
		bodyLabel.setName("bightmlcontent");
		bodyLabel.setFileName("bightmlcontent");
		if (mail.getAccountId() != null) {
			bodyLabel.setSize(Long.valueOf(mail.getAccountId().length()));
		}
		// An existing local file name is kept, so the body is written to the same file again;
		// otherwise a unique path is built in the inlines directory FileManager picks for this
		// size.
		final String pathName = FileManager.getInlinesDir(size);
		String localFileName = bodyLabel.getLocalFileName();
		if(TextUtils.isEmpty(localFileName))
		{
			localFileName = pathName + bodyLabel.getName();
			localFileName = FileManager.uniqueFilePath(localFileName);
			bodyLabel.setLocalFileName(localFileName);
		}
		FileManager.writeStream(localFileName, is);
		bodyLabel.setDownload(true);
		bodyLabel.setInline();
		mail.setAccountId("");
	}
	
	public static String getDeviceTag() {
		
		final Context appContext = getContext();
        final TelephonyManager tm =
            (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        final WifiManager wm = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        // Requires setContext first, otherwise appContext is null and this throws; the result is
        // the telephony device id, then '@', then the Wi-Fi MAC address.
        return tm.getDeviceId() + "@" + wifiInfo.getMacAddress();
	}
	

	/**
	 * 获取上下文
	 * @return 上下文
	 */
	public static Context getContext() {
		return context;
	}
	
	/**
	 * 设置上下文
	 * @param context 上下文
	 */
	public static void setContext(Context context) {
		MailUtils.context = context;
	}
	
	/**
	 * 获取应用对外暴露的名字
	 * @return 应用对外暴露的名字
	 */
	public static String getAppName() {
		return "AndroidMail";
	}
}
