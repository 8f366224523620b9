package com.netease.mobimail.mail.protocol.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.netease.mobimail.AppDriver;
import com.netease.mobimail.TestServers;
import com.netease.stub.push.PushServer;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTaskTest {

	private final BlockingQueue<Message> got = new LinkedBlockingQueue<Message>();

	private PushTask task;

	/** a push session as BackgroundManager.resetPush starts one, reporting to a recording handler */
	private void startTask() {
		task = new PushTask(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(Message.obtain(msg));
			}
		});
		task.start();
	}

	@Test
	public void newMailNoticeReachesHandler() throws Exception {
		PushServer server = new PushServer(new File(PushServer.DEFAULT_SETTINGS));
		String me = server.setting("mailbox.address");
		AppDriver.start();
		AppDriver.addAccount(me, server.setting("mailbox.password"));
		server.start();
		try {
			startTask();
			Message msg = null;
			// mail until the session is up and the stand-in sees the mailbox grow
			for (int i = 0; i < 15 && msg == null; i++) {
				GreenMailUtil.sendTextEmail(me, "sender@" + TestServers.DOMAIN, "news " + i, "body",
						new ServerSetup(TestServers.SMTP_PORT, TestServers.HOST, ServerSetup.PROTOCOL_SMTP));
				msg = got.poll(1, TimeUnit.SECONDS);
			}
			assertNotNull(msg);
			assertEquals(String.valueOf(msg.obj), 1, msg.what);
			assertEquals(me, msg.obj);
		} finally {
			task.stop();
			server.stop();
		}
	}

	@Test
	public void refusedLoginReportsError23() throws Exception {
		PushServer server = new PushServer(new File(PushServer.DEFAULT_SETTINGS));
		AppDriver.start();
		AppDriver.addAccount("other@163.com", "secret");
		server.start();
		try {
			startTask();
			Message msg = got.poll(20, TimeUnit.SECONDS);
			assertNotNull(msg);
			assertEquals(2, msg.what);
			assertEquals(23, msg.obj);
		} finally {
			task.stop();
			server.stop();
		}
	}
}
