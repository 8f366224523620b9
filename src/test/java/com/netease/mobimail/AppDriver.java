package com.netease.mobimail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.widget.MailListItemCtrl;
import com.netease.mobimail.widget.MailListView;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Test helper that runs the program as Android would under Robolectric: a fresh start of
 * MobiMailApplication (Robolectric keeps static state between tests of one sandbox, so the
 * program's singletons are dropped first), the main looper turned while background tasks run,
 * and the activities the program starts followed.
 */
public final class AppDriver {

	/** classes whose own-typed static fields (singletons) are dropped before a start */
	private static final String[] SINGLETONS = {
			"data.DataManager", "database.DBManager", "database.AccountTable", "database.DomainConfigDao",
			"data.SharedPrefsManager", "model.AccountManager", "notification.MailNotifier",
			"service.BackgroundManager", "service.MobiMailService",
			"net2.NetScheduler", "net2.UpdateChecker", "activity.MailCenterActivity",
			"data.GalleryDataManager" };

	private AppDriver() {
	}

	/**
	 * Starts the program afresh: drops what an earlier test left in static state, runs
	 * MobiMailApplication.onCreate and waits until the data is loaded.
	 */
	public static Application start() {
		TestServers.start();
		Application app = RuntimeEnvironment.getApplication();
		// the start Robolectric made before the test may still be loading
		waitUntil(() -> dataReady(), 20000);
		// mail tasks an earlier test left run out first (20 s at most)
		long end = System.currentTimeMillis() + 20000;
		while (!tasksIdle() && System.currentTimeMillis() < end) {
			idleFor(20);
		}
		reset();
		app.onCreate();
		waitUntil(() -> dataReady(), 20000);
		setStatic("popup.UpgradeTracker", "instance", construct("popup.UpgradeTracker"));
		return app;
	}

	/** true while the mail task queue runs nothing */
	public static boolean tasksIdle() {
		Object queue = getStatic("net2.TaskQueue", "instance");
		return queue == null || Boolean.TRUE.equals(get(queue, "idle"));
	}

	private static boolean dataReady() {
		Object dm = getStatic("data.DataManager", "instance");
		return dm != null && ((DataManager) dm).isInitialized();
	}

	/** drops the program's singletons and registrations */
	public static void reset() {
		// under DataManager.getInstance's lock: a background thread that made a DataManager while
		// only part of the singletons was dropped would keep the earlier test's database in it
		synchronized (DataManager.class) {
			for (String name : SINGLETONS) {
				Class<?> c = load(name);
				for (Field f : c.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
						set(f, null, null);
					}
				}
			}
		}
		clear(getStatic("command.MailCommands", "listeners"));
		clear(getStatic("receiver.NetChangeMonitor", "listeners"));
		clear(getStatic("service.TimerService", "timers"));
		setStatic("receiver.NetChangeMonitor", "appContext", null);
		setStatic("receiver.NetChangeMonitor", "lastNetType", -1);
		setStatic("MobiMailApplication", "activeCount", 0);
		// the pool stays (tasks of an earlier test may still hand connections back), emptied of
		// the connections logged in as that test's users
		Object pool = getStatic("imap.ImapConnectionPool", "instance");
		if (pool != null) {
			((com.netease.mobimail.imap.ImapConnectionPool) pool).clearConnections();
		}
		Object queue = getStatic("net2.TaskQueue", "instance");
		if (queue != null) {
			clear(get(queue, "tasks"));
			set(field(queue.getClass(), "idle"), queue, true);
		}
		com.netease.mobimail.popup.PopupManager.getInstance().reset();
	}

	/** turns the main looper until cond holds, letting background tasks run meanwhile */
	public static void waitUntil(BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + timeoutMs + " ms");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** moves the main looper's clock on, running what was posted for that time */
	public static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Waits, turning the looper, for the next activity the program starts from anywhere, and
	 * returns its intent.
	 */
	public static Intent nextStartedActivity(long timeoutMs) {
		Application app = RuntimeEnvironment.getApplication();
		return nextStarted(() -> shadowOf(app).getNextStartedActivity(), timeoutMs);
	}

	/** the next activity started by the given activity, waiting as nextStartedActivity does */
	public static Intent nextStartedActivity(Activity from, long timeoutMs) {
		return nextStarted(() -> shadowOf(from).getNextStartedActivity(), timeoutMs);
	}

	private static Intent nextStarted(Supplier<Intent> next, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		Intent started;
		while ((started = next.get()) == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no activity started in " + timeoutMs + " ms");
			}
			idleFor(200);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return started;
	}

	/**
	 * Makes a mail user (TestServers.addUser) and logs it in as the program's login does (MailCommands.syncFolders
	 * then the switch to it); returns the saved account.
	 */
	public static com.netease.mobimail.model.Account addAccount(String email, String password) {
		TestServers.addUser(email, password);
		final int[] code = {-1};
		MailCommands.syncFolders(new com.netease.mobimail.model.Account(email, password), true,
				new com.netease.mobimail.command.TaskCallback() {
					public void onUpdate(Object msg) {
					}

					public void onResult(int c, Object result) {
						code[0] = c;
					}

					public void onComplete() {
					}
				});
		waitUntil(() -> code[0] != -1, 30000);
		if (code[0] != 0) {
			throw new AssertionError("login of " + email + " failed: " + code[0]);
		}
		MailCommands.switchAccount(email);
		return MailCommands.getAccountByName(email);
	}

	/** waits until the mail list shows a row of the mail with that subject and returns the row */
	public static View row(MailListView list, String subject) {
		final View[] found = new View[1];
		waitUntil(() -> {
			layOut(list);
			for (int i = 0; i < list.getChildCount(); i++) {
				View child = list.getChildAt(i);
				if (child instanceof MailListItemCtrl
						&& ((MailListItemCtrl) child).getMailAbs() != null
						&& subject.equals(((MailListItemCtrl) child).getMailAbs().getUid())) {
					found[0] = child;
				}
			}
			return found[0] != null;
		}, 30000);
		return found[0];
	}

	/**
	 * Lays the view out as a frame would: a layout request of the mail list can stop below the
	 * sliding panels (SlideLayoutEx lays them out without measuring), so it is asked again up to
	 * the window, and a frame run.
	 */
	public static void layOut(View view) {
		for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
			((View) v).requestLayout();
		}
		idleFor(20);
	}

	/** sends the view a touch event of the action at (x, y) */
	public static void touch(View view, long downTime, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** taps the row of the list as a finger does */
	public static void tap(View list, View row) {
		int y = row.getTop() + row.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		touch(list, t, MotionEvent.ACTION_DOWN, 100, y);
		touch(list, t, MotionEvent.ACTION_UP, 100, y);
	}

	/**
	 * Pulls the mail list down to refresh, which also sends the changes still pending, as a finger
	 * does: the list takes the pull's origin at the first move that finds its header row shown,
	 * and goes one pull state on per move.
	 */
	public static void pullToRefresh(MailListView list) {
		layOut(list);
		long t = SystemClock.uptimeMillis();
		touch(list, t, MotionEvent.ACTION_DOWN, 160, 10);
		for (int y = 30; y <= 630; y += 150) {
			touch(list, t, MotionEvent.ACTION_MOVE, 160, y);
		}
		touch(list, t, MotionEvent.ACTION_UP, 160, 630);
	}

	/** true once the login result (MailCommands.getCurrentAccount) names the address */
	public static boolean isCurrent(String address) {
		return MailCommands.getCurrentAccount() != null && address.equals(MailCommands.getCurrentAccount().getAddress());
	}

	private static Class<?> load(String name) {
		try {
			return Class.forName("com.netease.mobimail." + name);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static Object construct(String name) {
		try {
			java.lang.reflect.Constructor<?> c = load(name).getDeclaredConstructor();
			c.setAccessible(true);
			return c.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Class<?> c, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		}
	}

	private static Object get(Object owner, String name) {
		try {
			return field(owner.getClass(), name).get(owner);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Object getStatic(String cls, String name) {
		try {
			return field(load(cls), name).get(null);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static void setStatic(String cls, String name, Object value) {
		set(field(load(cls), name), null, value);
	}

	private static void set(Field f, Object owner, Object value) {
		try {
			f.setAccessible(true);
			f.set(owner, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static void clear(Object collection) {
		if (collection instanceof Collection) {
			((Collection<?>) collection).clear();
		} else if (collection instanceof Map) {
			((Map<?, ?>) collection).clear();
		}
	}
}
