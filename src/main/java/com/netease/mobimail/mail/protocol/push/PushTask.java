/*
 * Runs a push-notification session on a background thread. run performs the stream handshake and
 * authenticates with the first eligible account. When there are several accounts it registers the
 * others with a relate request, then loops reading server messages, acknowledging each push and
 * forwarding it to the handler. The worker uses the connection until run's finally closes it.
 * stop, called from another thread, clears running and, under the task's lock, the handler, then
 * closes the connection. Any MailException ends the session and is reported to the handler.
 */
package com.netease.mobimail.mail.protocol.push;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.util.CryptoUtils;
import com.netease.mobimail.util.MailUtils;
import com.a.xmltree.XmlDocument;
import com.a.xmltree.XmlElement;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PushTask implements Runnable {
	/**
	 * The authenticated account; its address is the default push user and is left out of the
	 * relate list.
	 */
	private Account account;
	private PushConnection connection;
	private Handler handler;
	private Thread thread;
	/**
	 * The id attribute of the server's reply to the stream header; it is echoed in the relate
	 * request when present.
	 */
	private String sessionId;
	private boolean running;

	public PushTask(Handler handler) {
		this.handler = handler;
		this.connection = new PushConnection();
	}

	/**
	 * Runs the push session on its own thread; new mail is reported to the handler as message 1
	 * (obj = the address), a failure as message 2 (obj = the error code).
	 */
	public void start() {
		// connection is created once, in the constructor, and disconnect leaves it without a
		// session. So once a run has ended, starting again with accounts present fails at the
		// first connect with MailException(4), reported as message 2.
		running = true;
		thread = new Thread(this, "PushTask");
		thread.start();
	}

	public void stop() {
		running = false;
		// The handler is cleared under the same lock notifyHandler holds, so no message is posted
		// once this block exits, even if the worker fails while shutting down.
		synchronized (this) {
			handler = null;
		}
		
		if (null != thread) {
			thread.interrupt();
		}
		
		// Thread.interrupt does not end a blocking socket read, so the connection is closed as
		// well.
		if (null != connection) {
			connection.disconnect();
		}
	}
	
	@Override
	public void run() {
		try {
			List accounts = DataManager.getInstance().getAccounts();
			if (accounts.size() <= 0) {
				return;
			}
			
			handshake();
			
			// Only accounts that pass MailUtils' address check and have notifications enabled are
			// tried, in list order, stopping at the first that authenticates. Code 23, which
			// authenticate produces for an error reply, moves on to the next candidate; any other
			// error ends the session.
			for (Iterator it = accounts.iterator(); it.hasNext(); ) {
				Account current = (Account) it.next();
				if (MailUtils.isNeteaseAddress(current.getAddress())
						&& current.isNotifyEnabled()) {
					try {
						account = current;
						authenticate(account);
						break;
					} catch (MailException e) {
						if (e.getErrorCode() == 23) {
							account = null;
						} else {
							throw e;
						}
					}
				}
			}
			// Reached when no account qualified or every candidate was rejected.
			if (null == account) {
				throw new MailException(23);
			}
			
			sendRelate(accounts);
			
			// stop clears running; each pass blocks in receivePush for one server message.
			while (running) {
				receivePush();
			}
		} catch (MailException e) {
			e.printStackTrace();
			Log.w("PushManager", "got an Exception, the type is " + e.getErrorCode());
			running = false;
			notifyHandler(2, Integer.valueOf(e.getErrorCode()));
		} finally {
			// Runs on every exit path, including the early return when there are no accounts.
			connection.disconnect();
			Log.i("PushManager", "stop push instance");
		}
	}
	
	private void authenticate(Account account) throws MailException {
		XmlDocument verify = buildVerify(account);
		String xmlVerify = verify.toString();
		PushResponse response = connection.sendAndRead(xmlVerify);
		try {
			checkResponse(response);
		} catch (MailException e) {
			// An error reply to verify (22 from checkResponse) becomes 23, so run's loop tries the
			// next account instead of ending.
			if (e.getErrorCode() == 22) {
				throw new MailException(23, e.getMessage(), e);
			} else {
				throw e;
			}
		}
	}
	
	private void handshake() throws MailException {
		XmlDocument stream = buildStreamHeader();
		String xmlHeader = stream.toString();
		
		// trim the xmlHeader, so don't wait the other half part 
		int slash = xmlHeader.indexOf("/>");
		// The header is serialized as a self-closing element. Replacing the trailing "/>" with ">"
		// sends only an opening tag, which leaves the stream open for the messages that follow.
		xmlHeader = xmlHeader.substring(0, slash) + ">";
		
		PushResponse response = connection.sendAndRead(xmlHeader);
		checkResponse(response);
		
		Map attrs = response.getXml().getAttributes();
		if (null != attrs) {
			// The reply's id attribute becomes sessionId for later relate requests.
			sessionId = (String)attrs.get("id");
		}

		// A second server message is read without sending anything first; it must arrive before
		// the auth request is sent.
		response = connection.readResponse();
		checkResponse(response);
		
		XmlDocument auth = buildAuthHeader();
		String xmlAuth = auth.toString();
		response = connection.sendAndRead(xmlAuth);
		checkResponse(response);
	}
	
	private void sendRelate(List accounts) throws MailException {
		// With one account there is nothing to relate, so no request is sent.
		if (accounts.size() > 1) {
			XmlDocument relate = buildRelate(accounts);
			String xmlRelate = relate.toString();
			PushResponse response = connection.sendAndRead(xmlRelate);
			checkResponse(response);
		}
	}
	
	private void checkResponse(PushResponse response) throws MailException {
		if (response.isError()) {
			throw new MailException(22);
		}
	}
	
	private void receivePush() throws MailException {
		Log.i("PushManager", "prepare to receive push message");
		PushResponse pushResponse = connection.readResponse();
		XmlDocument xml = pushResponse.getXml();
		// Messages with any root other than iq are ignored; noop messages are only logged and get
		// no reply.
		if (xml.getRootName().equalsIgnoreCase("iq")) {
			XmlElement push = xml.getChild("push");
			XmlElement noop = xml.getChild("noop");
			Map attrs = xml.getAttributes();
			String id = (String)attrs.get("id");
			if (null != push) {
				XmlElement userElm = push.getChildByName("user");
				// Without a user element the push is attributed to the authenticated account, and
				// the ack then carries no user.
				String user = account.getAddress();
				if (null != userElm) {
					user = userElm.getText();
				}
				
				Log.i("PushManager", "push recevied to " + user);
				
				// notify the handler the new mail has arrived
				sendAck(id, null != userElm ? user : null);
				// The handler is notified only after the ack echoing the message id has been
				// written, so a handler message implies the ack went out.
				notifyHandler(1, user);
			}
			if (null != noop) {
				Log.i("PushManager", "noop recevied");
			}
		}
	}
	
	private void sendAck(String sequence, String user) throws MailException{
		XmlDocument ack = buildAck(sequence, user);
		String xmlAck = ack.toString();
		connection.send(xmlAck);
	}
	
	synchronized private void notifyHandler(int what, Object data) {
		// Synchronized with stop, so once the handler is cleared the message is dropped instead of
		// posted.
		if (null != handler) {
			Message msg = Message.obtain(handler, what, data);
			msg.sendToTarget();
		}
	}
	
	private XmlDocument buildStreamHeader() {
		XmlDocument xml = new XmlDocument("stream");
		xml.putAttribute("protocol", "coremail");
		xml.putAttribute("ver", "1.0");
		xml.putAttribute("product", "mbmail");
		xml.putAttribute("noopinterval", "120");
		xml.putAttribute("uuid", MailUtils.getDeviceTag());
		return xml;
	}
	
	private XmlDocument buildAuthHeader() {
		XmlDocument xml = new XmlDocument("auth");
		xml.putAttribute("method", "PLAIN");
		return xml;
	}
	
	private XmlDocument buildVerify(Account account) {
		XmlDocument xml;
		if (null == account) {
			xml = null;
		} else {
			xml = new XmlDocument("verify");
			xml.putAttribute("version", "3");
			// user is the account's reply address, and password is the MD5 helper's digest of
			// getAlias().
			xml.addChildText("user", account.getReplyAddress());
			xml.addChildText("password", CryptoUtils.md5(account.getAlias()));
		}
		return xml;
	}
	
	private XmlDocument buildRelate(List accounts) {
		XmlDocument xml = new XmlDocument("iq");
		xml.putAttribute("type", "set");
		// sessionId is null when the header reply carried no id, and the attribute is then
		// omitted.
		if (null != sessionId) {
			xml.putAttribute("id", sessionId);
		}

		XmlElement relate = new XmlElement("relate");
		for (Iterator it = accounts.iterator(); it.hasNext(); ) {
			Account current = (Account)it.next();
			// Every other account is listed, whether or not it passed run's address and
			// notification checks; the authenticated address is skipped by a case-insensitive
			// match.
			if (!current.getAddress().equalsIgnoreCase(account.getAddress())) {
				relate.addChildWithText("user", current.getAddress());
			}
		}
		xml.addChild(relate);
		return xml;
	}
	
	private XmlDocument buildAck(String sequence, String user) {
		XmlDocument xml = new XmlDocument("iq");
		xml.putAttribute("type", "ok");
		// id echoes the iq id of the push being acknowledged.
		xml.putAttribute("id", sequence);
		if (null != user) {
			xml.addChildText("user", user);
		}
		return xml;
	}
}
