/*
 * Checks for a newer app build by fetching a JSON document and comparing its versionCode with the
 * installed one, and downloads the update package with MD5 reuse of an existing file. Both public
 * methods report failures as MailException: checkUpdate through the HTTP helpers, downloadPackage
 * by wrapping any exception as code 32.
 */
package com.netease.mobimail.net2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.http.HttpUtil;
import com.netease.mobimail.model.ListItemState;
import com.netease.mobimail.util.CryptoUtils;
import com.netease.mobimail.util.MailUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查最新版本的相关信息
 */

public class UpdateChecker {
	
	private static UpdateChecker instance = null;

	public static synchronized UpdateChecker getInstance() {
		if (instance == null) {
			instance = new UpdateChecker();
		}

		return instance;
	}

	private String getUpdateUrl() {
		return "http://updates.example/update_ent.json";
	}

	/**
	 * Returns null when the server version is not newer or the JSON cannot be parsed. Non-200
	 * responses are rejected by checkResponse.
	 */
	public ListItemState checkUpdate() throws MailException {
		HttpResponse response = HttpUtil.executeGet(getUpdateUrl(), null);
		HttpUtil.checkResponse(response,
				new int[] { HttpStatus.SC_OK });
		
		String json = HttpUtil.readBody(response);

		int versionCode = getVersionCode();

		ListItemState updateInfo = null;
		try {
			JSONObject jsonObj = new JSONObject(json);
			int serverVersionCode = jsonObj.getInt("versionCode");
			// For example, server 120 against installed 118 builds the result; 118 against 118
			// returns null.
			if (serverVersionCode > versionCode) {
				updateInfo = new ListItemState();
				// Field mapping: md5 goes to sender, downloadUrl to label, versionCode to
				// priority, forceNotify to selected, versionName to recipient, description to
				// signature and canCancel to visible.
				updateInfo.setSender(jsonObj.getString("md5").toString());						// MD5
				updateInfo.setLabel(jsonObj.getString("downloadUrl"));
				boolean isMustUpdate = jsonObj.getBoolean("forceNotify");
				updateInfo.setPriority(serverVersionCode);
			    updateInfo.setSelected(isMustUpdate);
			    updateInfo.setRecipient(jsonObj.getString("versionName"));
			    updateInfo.setSignature(jsonObj.getString("description"));
			    updateInfo.setVisible(jsonObj.getBoolean("canCancel"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return updateInfo;
	}

	private int getVersionCode(){
		PackageInfo pInfo = null;
		Context context = MailUtils.getContext();
		PackageManager pm = context.getPackageManager();
		try {
			pInfo = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Returns 0 when the package lookup fails, so any positive server versionCode counts as
		// newer.
		return pInfo != null ? pInfo.versionCode : 0;
	}
	
	public void downloadPackage(String path, String md5, ProgressListener listener )throws MailException{
		try {
			File file = new File(FileManager.getUpdateApkPath());
			
			//check the already existing file
			if(file.exists()){
				//valid if the file exists completely.
				String fileMd5 = CryptoUtils.md5OfFile(file);
				// A file whose MD5 is unreadable or differs, ignoring case, is deleted and
				// downloaded again.
				if( fileMd5 ==  null || ! fileMd5.equalsIgnoreCase(md5)){
					file.delete();
				}else{
				    if(listener != null){
						// A matching file is reported as complete with 1 of 1.
						listener.onProgress(1, 1);
						return;
					}
				}
			}
			
			URL url= new URL(path);
			URLConnection ul = url.openConnection();
			// Timeouts are 3 seconds to connect and 2 seconds per read.
			ul.setConnectTimeout(3000);
			ul.setReadTimeout(2000);
			ul.connect();
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				is = ul.getInputStream();
			
				int progress = 0; 
				// getContentLength is -1 when the server gives no length, and that value is passed
				// on as max.
				int totalLength = ul.getContentLength();
				fos = new FileOutputStream(file);
				int length;
				byte[] buffer = new byte[1024];
				while((length = is.read(buffer))!=-1){
					fos.write(buffer, 0, length);
					progress += length;
			
					if(listener != null){
						// Reports the bytes written so far after each chunk of up to 1024 bytes.
						listener.onProgress(progress, totalLength);
					}
				}
			} finally {
				// The nested finally closes the output stream even if closing the input throws.
				try {
					if (is != null) {
						is.close();
					}
				} finally {
					if (fos != null) {
						fos.close();
					}
				}
			}
			
		} catch (Exception e) {
			// Any failure, including a MailException thrown by the listener, becomes error code
			// 32.
			throw new MailException(32);
		}
	}

}
