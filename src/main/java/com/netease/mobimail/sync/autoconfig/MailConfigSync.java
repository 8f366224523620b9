/*
 * Fetches per-account settings from remote HTTP services and applies them to an Account. sync
 * chooses between a CardDAV user-info endpoint on the provider's proxy host and an ext-info
 * endpoint on a host looked up in DomainHostMap. Both routes finish in parseUserInfo, which adds
 * audited sender addresses, selects the default sender and stores the default signature. syncPop3
 * reads the POP3 option and then writes it back, and fetchServerConfig loads server settings by
 * domain. In the sync routes, any exception that is not a MailException is logged and wrapped in a
 * MailException with code 27, keeping the original as the cause.
 */
package com.netease.mobimail.sync.autoconfig;

import android.text.TextUtils;
import android.util.Log;

import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.http.HttpUtil;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.JsonUtils;
import com.netease.mobimail.model.MailAddress;
import com.netease.mobimail.model.MailTemplate;
import com.netease.mobimail.model.ServerSettings;
import com.netease.mobimail.model.ValueType;
import com.netease.mobimail.util.CryptoUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class MailConfigSync {
	
	/**
	 * Shared by every sendRequest call, and sendRequest can only reach domains listed here.
	 */
	private static final HashMap domainHosts = new DomainHostMap();
	
	/**
	 * Requests ext info from the host for the account's domain and passes a non-null body to
	 * parseUserInfo.
	 */
	private static void syncExtInfo(Account account) throws MailException {
		try {
			
			HttpResponse response = sendRequest(account, "/settings/uinfo/getExtInfo.do", null);
			HttpUtil.checkResponse(response, new int[]{HttpURLConnection.HTTP_OK});
			String value = HttpUtil.readBody(response);
			if (value != null) {
				parseUserInfo(account, value);
			}
		} catch (Exception e) {
			// Whatever is thrown here is logged, including JSONException or ClassCastException
			// from parseUserInfo. A MailException is rethrown as is, and anything else is wrapped
			// with code 27.
			Log.w("DedicatedConnection", "sync failed: " + e.getMessage());
			if (e instanceof MailException) {
				throw (MailException) e;
			}
			
			throw new MailException(27, e.getMessage(), e);
		}
	}

	/**
	 * Turns the POP3 query reply into the extra query text for the set request. For example,
	 * {"code":200,"data":{"pop3Enable":true}} gives "&pop3config=on&smtpconfig=on". Any other code
	 * is logged and gives null, and so does a top-level value that is not a JSON object.
	 */
	private static String parsePop3Config(String value) throws JSONException {
		JSONTokener tokener = new JSONTokener(value);
		Object object = tokener.nextValue();
		if ((object instanceof JSONObject)) {
			JSONObject jObject = (JSONObject) object;
			int code = ((Integer) JsonUtils.getValue(jObject, "code", ValueType.INT)).intValue();
			if (code == 200) {
				jObject = jObject.getJSONObject("data");
				if (jObject == null) {
					return null;
				}
				boolean pop3Enable = jObject.getBoolean("pop3Enable");
				return String.format("&pop3config=%s&smtpconfig=on", 
						pop3Enable ? "on" : "off");
			}
			Log.w("DedicatedConnection", "the code is " + code);
		}
		return null;
	}
	
	/**
	 * Reads the current POP3 setting and sends it back to the set endpoint with imapconfig=on
	 * added in front. The reply to the set request is not read.
	 */
	public static void syncPop3(Account account) throws MailException {
		try {
			HttpResponse response = sendRequest(account, "/pop3setting/pop3/query.do", null);
			HttpUtil.checkResponse(response, new int[]{HttpURLConnection.HTTP_OK});
			String value = HttpUtil.readBody(response);
			if (value != null) {
				String params = parsePop3Config(value);
				if (params != null) {
					// With pop3Enable false, the text appended to the URL is
					// "&imapconfig=on&pop3config=off&smtpconfig=on".
					sendRequest(account, "/pop3setting/pop3/set.do", "&imapconfig=on" + params);
				}
			}
		} catch (Exception e) {
			Log.w("DedicatedConnection", "sync failed: " + e.getMessage());
			if (e instanceof MailException) {
				throw (MailException) e;
			}
			
			throw new MailException(27, e.getMessage(), e);
		}
	}
	
	// returns null when the account's domain has no known config host
	private static HttpResponse sendRequest(Account account, String path, String params)
			throws UnsupportedEncodingException, MailException {
		
		String address = account.getAddress();
		String[] strings = address.split("@", 2);
		String domain = strings[1];
		String hostName = (String) domainHosts.get(domain);
		if (hostName == null) {
			return null;
		}
		
		String urlPrefix = account.isSignatureEnabled() ? "https://ssl.mail-a.example/" : "http://";
		// The address and the alias are URL-encoded as UTF-8 into the uid and passwd query
		// parameters. params is appended exactly as given, so it has to start with '&'.
		String request = String.format("%s?uid=%s&passwd=%s", urlPrefix + hostName + path, 
				URLEncoder.encode(address, "utf-8"), 
				URLEncoder.encode(account.getAlias(), "utf-8"));
		
		if (params != null) {
			request += params;
		}
		Header header = new BasicHeader("Content-Type", "application/x-www-form-urlencoded");
		// The response is returned without a status check, which is left to the caller.
		HttpResponse response = HttpUtil.executeGet(request, new Header[]{header});
		return response;
	}

	/**
	 * Applies a user-info reply to the account in three steps. Each audited sender is added as a
	 * MailAddress, defaultSender selects the primary address, and the first signature whose
	 * default flag is true becomes the server template. A non-200 code is only logged, and a
	 * top-level value that is not an object is ignored.
	 */
	private static void parseUserInfo(Account account, String value)
			throws JSONException {
		JSONTokener tokener = new JSONTokener(value);
		Object object = tokener.nextValue();
		if ((object instanceof JSONObject)) {
			JSONObject jObject = (JSONObject) object;
			int code = ((Integer) JsonUtils.getValue(jObject, "code", ValueType.INT)).intValue();
			if (code == 200) {
				jObject = jObject.getJSONObject("data");
				if (jObject == null) {
					return;
				}
				// In org.json, getJSONObject, getJSONArray and getString throw JSONException when
				// the key is missing. So a reply without senders, signatures or defaultSender
				// stops here, before the account is changed.
				JSONObject senders = jObject.getJSONObject("senders");
				JSONArray signatures = jObject.getJSONArray("signatures");
				String defaultSender = jObject.getString("defaultSender");
				if (senders != null) {
					// Only audited is optional: when the key is absent the sender loop is skipped.
					JSONArray audited = senders.has("audited") ? senders.getJSONArray("audited") : null;
					if (audited != null) {
						for (int i = 0; i < audited.length(); i++) {
							// Each audited entry must be a JSON object, or the cast throws
							// ClassCastException.
							JSONObject rec = (JSONObject) audited.get(i);
							String name = (String) JsonUtils.getValue(rec, "name", ValueType.STRING);
							String addr = (String) JsonUtils.getValue(rec, "address", ValueType.STRING);
							account.addMailAddress(new MailAddress(name, addr));
						}
					}
				}
				if (defaultSender != null) {
					account.selectPrimaryAddress(defaultSender);
				}
				if (signatures != null) {
					// only the default signature is applied
					for (int i = 0; i < signatures.length(); i++) {
						JSONObject rec = (JSONObject) signatures.get(i);
						Boolean def = (Boolean) JsonUtils.getValue(rec, "default", ValueType.BOOLEAN);
						if (def.booleanValue()) {
							MailTemplate template = new MailTemplate();
							template.fromJson(rec.toString());
							account.setServerInfo(template);
							break;
						}
					}
				}
			} else {
				Log.w("DedicatedConnection", "the code is " + code);
			}
		}
	}
	
	/**
	 * cardDav true takes the CardDAV user-info route; false uses the ext-info endpoint on the
	 * domain's host.
	 */
	public static void sync(Account account, boolean cardDav) throws MailException {
		if (cardDav) {
			syncCardDav(account);
		} else {
			syncExtInfo(account);
		}
	}
	
	/**
	 * Requests SMTP, IMAP and CardDAV settings for the address's domain from a fixed config
	 * service. Code 200 gives a ServerSettings filled from the data object, and code 404 throws
	 * MailException(33). No response, an empty body, any other code or malformed JSON gives null;
	 * a JSONException is printed and swallowed.
	 */
	public static ServerSettings fetchServerConfig(Account account) throws MailException {
		String address = account.getAddress();
		String[] strings = address.split("@", 2);
		String domainId = "domain=" + strings[1];
		String url = "http://config.corp-a.example/qiyeconfig/config?service=smtp,imap,carddav,qiyecarddav&product=mobile&" + domainId;
		HttpResponse response = HttpUtil.executeGet(url, null);
		if (response != null) {
			String value = HttpUtil.readBody(response);
			if (!TextUtils.isEmpty(value)) {
				JSONTokener tokener = new JSONTokener(value);
				try {
					Object object = tokener.nextValue();
					if ((object instanceof JSONObject)) {
						JSONObject jObject = (JSONObject) object;
						int code = ((Integer)JsonUtils.getValue(jObject, "code", ValueType.INT)).intValue();
						if (code == 200) {
							jObject = jObject.getJSONObject("data");
							if (jObject == null) {
								return null;
							}
							ServerSettings server = new ServerSettings();
							server.fromJson(jObject.toString());
							return server;
						} else if (code == 404) {
							throw new MailException(33);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	private static void syncCardDav(Account account) throws MailException {
		try {
			String syncUrl = DataManager.getInstance().getProvider(account.getDomain()).getProxyHost();
			String suffix = "/carddav/userinfo";
			syncUrl += suffix;
			
			String urlPrefix = account.isSignatureEnabled() ? "https://" : "http://";
			syncUrl = urlPrefix + syncUrl;
			
			String mail = account.getAddress();
			String pass = account.getAlias();
			String auth = mail +":"+pass;
			auth = CryptoUtils.base64Encode(auth);
			Header header = new BasicHeader("Authorization", "Basic "+auth);
			HttpResponse response = HttpUtil.executeGet(syncUrl, new Header[]{header});
			HttpUtil.checkResponse(response, new int[]{HttpURLConnection.HTTP_OK});
			String value = HttpUtil.readBody(response);
			if (value != null) {
				parseUserInfo(account, value);
			}
		} catch (Exception e) {
			Log.w("DedicatedConnection", "sync failed: " + e.getMessage());
			if (e instanceof MailException) {
				throw (MailException) e;
			}
			
			throw new MailException(27, e.getMessage(), e);
		}
	}
	
}
