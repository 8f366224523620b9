package com.netease.mobimail.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.netease.mobimail.R;
import com.netease.mobimail.data.FileManager;

import java.io.File;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * File names, types and icons of attachments.
 */
public final class AttachmentUtils {

	/**
	 * The last path segment of a path or file name.
	 */
	public static String getFileName(String path) {
		return path == null ? null : new File(path).getName();
	}

	/**
	 * The MIME type for a file name's extension, application/octet-stream when unknown.
	 */
	public static String getMimeType(String name) {
		String mimeType = null;
		if (name != null) {
			String fileName = getFileName(name);
			int dot = fileName.lastIndexOf('.');
			if (dot >= 0) {
				mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase());
			}
			if (mimeType == null) {
				mimeType = URLConnection.guessContentTypeFromName(fileName.toLowerCase());
			}
		}
		return mimeType != null ? mimeType : "application/octet-stream";
	}

	public static boolean isImage(String name) {
		return getMimeType(name).startsWith("image/");
	}

	public static int getIconResId(String name) {
		return isImage(name) ? R.drawable.attachment_type_image : R.drawable.attachment_type_file;
	}

	public static Drawable getFileIcon(Context context, String name) {
		return context.getResources().getDrawable(getIconResId(name));
	}

	/**
	 * Describes the file behind a file: or content: uri. The info's name is the local path (content
	 * that has no file of its own is copied into the cache directory), its MIME type field holds the
	 * display file name. Null when the uri cannot be read.
	 */
	public static AttachmentInfo fromUri(ContentResolver resolver, Uri uri) {
		if (uri == null) {
			return null;
		}
		String path = null;
		String displayName = null;
		if ("file".equals(uri.getScheme())) {
			path = uri.getPath();
		} else if ("content".equals(uri.getScheme())) {
			Cursor c = resolver.query(uri, null, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					int i = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
					displayName = i >= 0 ? c.getString(i) : null;
					i = c.getColumnIndex("_data");
					path = i >= 0 ? c.getString(i) : null;
				}
				c.close();
			}
			if (displayName == null) {
				displayName = uri.getLastPathSegment();
			}
			if (path == null || !new File(path).isFile()) {
				InputStream input = null;
				try {
					input = resolver.openInputStream(uri);
					path = FileManager.uniqueFilePath(new File(FileManager.getCacheDir2(), getFileName(displayName)).getPath());
					FileManager.writeStream(path, input);
					input.close();
				} catch (Exception e) {
					if (input != null) {
						try {
							input.close();
						} catch (Exception ignored) {
						}
					}
					return null;
				}
			}
		}
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		File file = new File(path);
		AttachmentInfo info = new AttachmentInfo();
		info.uri = uri;
		info.setName(file.getAbsolutePath());
		info.setMimeType(displayName != null ? getFileName(displayName) : file.getName());
		info.setSize(file.length());
		return info;
	}
}
