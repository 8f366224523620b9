/*
 * Holds one entry's fields, set once by the constructor. Entries sort by name alone.
 */
package com.netease.mobimail.adapter;

import android.graphics.drawable.Drawable;

/**
 * 文件浏览器中的一项：文件或文件夹，按名称排序（不区分大小写）
 */
public class FileItem implements Comparable<FileItem> {
	private String name;
	private long size;
	private long modifiedTime;
	private Drawable icon;
	private boolean directory;

	public FileItem(String name, long size, long modifiedTime, Drawable icon, boolean directory) {
		this.name = name;
		this.size = size;
		this.modifiedTime = modifiedTime;
		this.icon = icon;
		this.directory = directory;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}

	public Drawable getIcon() {
		return icon;
	}

	public boolean isDirectory() {
		return directory;
	}

	@Override
	public int compareTo(FileItem another) {
		return name.compareToIgnoreCase(another.name);
	}
}
