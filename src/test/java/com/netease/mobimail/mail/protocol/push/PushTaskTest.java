/*
 * Runs a real PushTask against a stub PushServer while a signed-in account is not accepted by the
 * stub. The task reports to a main-looper handler that queues a copy of each message. The test
 * waits for the first report and expects what 2 and obj 23. The task and the server are stopped in
 * finally even if an assertion fails.
 */
package com.netease.mobimail.mail.protocol.push;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.mobimail.AppDriver;
import com.netease.stub.push.PushServer;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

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
				// The looper recycles msg once handleMessage returns, so a copy is queued instead.
				got.add(Message.obtain(msg));
			}
		});
		task.start();
	}

	@Test
	public void refusedLoginReportsError23() throws Exception {
		PushServer server = new PushServer(new File(PushServer.DEFAULT_SETTINGS));
		AppDriver.start();
		AppDriver.addAccount("other@163.com", "secret");
		server.start();
		try {
			startTask();
			// the report reaches the handler on its own (main) looper
			AppDriver.waitUntil(() -> !got.isEmpty(), 20000);
			Message msg = got.poll();
			assertEquals(2, msg.what);
			assertEquals(23, msg.obj);
		} finally {
			// Stopping in finally keeps the task's connection and the stub's port from outliving a
			// failed test.
			task.stop();
			server.stop();
		}
	}
}
