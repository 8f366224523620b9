package com.netease.mobimail.exception;

import android.util.Log;

import com.netease.mobimail.data.FileManager;

import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Catches exceptions no thread handled and writes their stack trace to the crash log
 * (FileManager.getCrashLogPath), which the feedback mail attaches. The exception then goes on to
 * the handler that was installed before.
 */
public final class ConnectionManager implements Thread.UncaughtExceptionHandler {
	private static ConnectionManager instance = new ConnectionManager();

	private Thread.UncaughtExceptionHandler previous;

	public static ConnectionManager getInstance() {
		return instance;
	}

	/**
	 * Installs the handler once; later calls do nothing.
	 */
	public synchronized void initialize() {
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(FileManager.getCrashLogPath(), true));
			writer.println("Thread: " + thread.getName() + ", time: " + System.currentTimeMillis());
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			Log.w("ConnectionManager", "write crash log failed");
		}
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
