/*
 * Drives one launch of the app and prints what it reaches: run moves from screen to screen, with
 * follow building each started activity and show printing it. print walks the view tree, including
 * the rows of lists. startServices is called after each launch step because Robolectric only
 * records service starts; it creates the recorded MobiMailService so the program's background work
 * runs.
 */
package com.netease.mobimail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mobimail.activity.LoginActivity;
import com.netease.mobimail.activity.MailCenterActivity;
import com.netease.mobimail.service.MobiMailService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command of the README: runs the program as its host does, under Robolectric, with
 * Dovecot (IMAP), GreenMail (SMTP) and the config stand-in up (TestServers). MobiMailApplication
 * starts, then LaunchActivity and whatever screen it leads to; given -Dstart.email and
 * -Dstart.password it makes that mail account on Dovecot and GreenMail and logs in with it on the login screen. It prints which
 * screen it reached and what that screen shows.
 *
 * mvn -B test -Dtest=StartProgram -Dstart.email=user@test.example -Dstart.password=secret
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

	@Test
	public void run() {
		// The empty default means no account is made and the login step is skipped; trim makes a
		// value of spaces count as none.
		String email = System.getProperty("start.email", "").trim();
		String password = System.getProperty("start.password", "");
		TestServers.start();
		if (email.length() > 0) {
			TestServers.addUser(email, password);
			System.out.println("[start] mail account " + email + " on Dovecot (IMAP) and GreenMail (SMTP)");
		}
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("[start] application " + app.getClass().getName());

		// setup runs create, start and resume, so LaunchActivity's start-up code runs here.
		Activity screen = Robolectric.buildActivity(com.netease.mobimail.activity.LaunchActivity.class).setup().get();
		show(screen);
		startServices(app);
		// Waits up to 60 s for the screen LaunchActivity starts next, started from anywhere in the
		// app.
		screen = follow(AppDriver.nextStartedActivity(60000));
		startServices(app);

		if (screen instanceof LoginActivity && email.length() > 0) {
			// Gives the login screen 2 s of looper time for what it posts on start before the
			// fields are filled.
			AppDriver.idleFor(2000);
			((EditText) screen.findViewById(R.id.editor_email)).setText(email);
			((EditText) screen.findViewById(R.id.editor_password)).setText(password);
			System.out.println("[start] logging in as " + email);
			screen.findViewById(R.id.button_login).performClick();
			final Activity login = screen;
			// Wall-clock limit; the loop also stops once the login screen finishes.
			long end = System.currentTimeMillis() + 60000;
			Intent next = null;
			while (next == null && System.currentTimeMillis() < end && !login.isFinishing()) {
				next = shadowOf(login).getNextStartedActivity();
				if (next == null) {
					AppDriver.idleFor(200);
					Dialog d = ShadowDialog.getLatestDialog();
					// A toast or a showing CustomAlertDialog counts as the login's answer when no
					// screen follows, so waiting stops and that screen is printed with its
					// message.
					if (ShadowToast.getLatestToast() != null || (d != null && d.isShowing()
							&& d.getClass().getSimpleName().equals("CustomAlertDialog"))) {
						break;
					}
					sleep(50);
				}
			}
			// Checked once more because the loop can end on the time limit or the finish check
			// before the started screen has been read.
			if (next == null) {
				next = shadowOf(login).getNextStartedActivity();
			}
			if (next != null) {
				screen = follow(next);
			} else {
				show(screen);
			}
		}
		if (screen instanceof MailCenterActivity) {
			// the mailbox refresh that the login queued
			long end = System.currentTimeMillis() + 5000;
			// Turns the looper for about 5 s of wall-clock time so the queued refresh can fill the
			// list before it is printed.
			while (System.currentTimeMillis() < end) {
				AppDriver.idleFor(200);
				sleep(50);
			}
			show(screen);
			View folders = screen.findViewById(R.id.mail_folder_list);
			// print skips views that are not VISIBLE, so the slid-away panel must be made visible
			// before print can reach it.
			if (folders != null && !folders.isShown()) {
				System.out.println("[start] folder panel (slid away):");
				folders.setVisibility(View.VISIBLE);
				print(folders, "  ");
			}
		}
	}

	/** the host creates the services the program started */
	private static void startServices(Application app) {
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			// Each recorded start is taken off the queue; only MobiMailService is created, and any
			// other is dropped.
			if (MobiMailService.class.getName().equals(service.getComponent().getClassName())) {
				Robolectric.buildService(MobiMailService.class, service).create().startCommand(0, 1);
				System.out.println("[start] service " + service.getComponent().getShortClassName() + " running");
			}
		}
	}

	private static Activity follow(Intent intent) {
		try {
			// Needs an intent that names its component explicitly.
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity a = Robolectric.buildActivity(c, intent).setup().get();
			// 1500 ms of looper time lets the new screen's posted start-up work run before it is
			// printed.
			AppDriver.idleFor(1500);
			show(a);
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void show(Activity a) {
		System.out.println("[start] screen: " + a.getClass().getSimpleName());
		print(a.getWindow().getDecorView(), "  ");
		// The latest dialog of the whole run is used, not only this activity's, and it is printed
		// only while showing.
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			System.out.println("[start] dialog " + d.getClass().getSimpleName() + ":");
			print(d.getWindow().getDecorView(), "  ");
		}
		// This is the last toast of the run, so every later show prints it again.
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("[start] toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** the texts of the views that show, with the rows of lists */
	private static void print(View v, String indent) {
		// A view that is invisible or gone is skipped with everything under it.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			CharSequence hint = ((TextView) v).getHint();
			// A positive id is a resource id; views without one are named by their class.
			String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName();
			if (text != null && text.length() > 0) {
				System.out.println(indent + name + ": " + text);
			} else if (hint != null) {
				System.out.println(indent + name + ": (" + hint + ")");
			}
		}
		if (v instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) v).getAdapter();
			if (adapter != null) {
				String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "list";
				System.out.println(indent + name + " (" + adapter.getCount() + " rows)");
				for (int i = 0; i < adapter.getCount(); i++) {
					// Rows are built from the adapter with no recycled view, so rows that are off
					// screen are printed too.
					View row = adapter.getView(i, null, (ViewGroup) v);
					print(row, indent + "  - ");
				}
			}
			// The list's own children are not walked, so no row is printed twice.
			return;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent);
			}
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
