/*
 * Wraps an Account for IMAP use. Its getters supply the connection's host, port, login arguments
 * and account id. ImapTask.open takes a pooled connection, probes it with NOOP and calls
 * onConnected, which connects and logs in if needed. listFolders then reads capability bits, sends
 * LIST or XLIST and turns each matching reply into a Folder. The connection goes back to the pool
 * in finally.
 */
package com.netease.mobimail.imap;

import android.os.Build;

import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.Folder;
import com.netease.mobimail.model.FolderType;
import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.util.MailUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ImapFolderListTask extends ImapTask {
	private Account account;
	private static String clientId = null;

	public ImapFolderListTask(Account account) {
		this.account = account;
	}

	public Account getAccount() {
		return this.account;
	}

	public void listFolders(List folders) throws MailException {
		try {
			open(this);
			boolean capSpecialUse = connection.hasCapability(4);
			boolean capXList = connection.hasCapability(8);
			collectFolders(folders, capSpecialUse, capXList);
		} catch (MailException e) {
			throw e;
		} finally {
			release();
		}
	}

	private void collectFolders(List folders, boolean capSpecialUse,
			boolean capXList) throws MailException {
		// Example: when XLIST is offered the command is XLIST "" *. SPECIAL-USE without XLIST
		// gives LIST "" * RETURN (SPECIAL-USE), and neither gives LIST "" *.
		String command = (capXList) ? "XLIST" : "LIST";
		command = command + " \"\" " + "*";
		if (capSpecialUse && !capXList) {
			command = command + " " + "RETURN (SPECIAL-USE)";
		}
		String type = (capXList) ? "XLIST" : "LIST";
		List responses = connection.execute(command, null);
		HashSet folderNames = new HashSet();
		Iterator i$ = responses.iterator();
		do {
			if (!i$.hasNext()) {
				return;
			}
			ImapResponse response = (ImapResponse) i$.next();
			if (!response.isUntaggedMatch(0, type)) {
				continue;
			}
			// After the keyword, index 1 holds the attribute list and index 3 the folder name. An
			// empty name atom is skipped.
			ImapLiteral folderLiteral = response.getAtom(3);
			if (folderLiteral.isEmpty()) {
				continue;
			}
			Folder newFolder = new Folder();
			String name = ImapUtils.decodeFolderName(folderLiteral.text());
			newFolder.setKey(name);
			ImapList attrs = response.getList(1);
			newFolder.setCanSelect(!attrs.containsAtom("\\NOSELECT"));
			assignBoxType(newFolder, attrs);
			// Drafts, outbox and virus folders are not listed
			if (newFolder.getType() != FolderType.DRAFT_BOX
					&& newFolder.getType() != FolderType.OUT_BOX
					&& newFolder.getType() != FolderType.NE_VIRUS_BOX) {
				folders.add(newFolder);
				folderNames.add(newFolder.getKey());
			}
		} while (true);
	}

	private void assignBoxType(Folder newFolder, ImapList attrs) {
		// INBOX is matched by name first, then by the first matching attribute, then by four fixed
		// folder names. With no match, the Folder keeps its existing type.
		if (newFolder.getKey().equalsIgnoreCase("INBOX")) {
			newFolder.setType(FolderType.IN_BOX);
		} else if (attrs.containsAtom("\\DRAFTS")) {
			newFolder.setType(FolderType.DRAFT_BOX);
		} else if (attrs.containsAtom("\\SENT")) {
			newFolder.setType(FolderType.SENT_BOX);
		} else if (attrs.containsAtom("\\TRASH")) {
			newFolder.setType(FolderType.TRASH_BOX);
		} else if (attrs.containsAtom("\\JUNK")) {
			newFolder.setType(FolderType.SPAM_BOX);
		} else if (attrs.containsAtom("\\SPAM")) {
			newFolder.setType(FolderType.SPAM_BOX);
		} else if (newFolder.getKey().equalsIgnoreCase("广告邮件")) {
			newFolder.setType(FolderType.AD_BOX);
		} else if (newFolder.getKey().equalsIgnoreCase("订阅邮件")) {
			newFolder.setType(FolderType.SUB_BOX);
		} else if (newFolder.getKey().equalsIgnoreCase("病毒邮件")) {
			newFolder.setType(FolderType.NE_VIRUS_BOX);
		} else if (newFolder.getKey().equalsIgnoreCase("病毒文件夹")) {
			newFolder.setType(FolderType.NE_VIRUS_BOX);
		}
		// Uses the separator stored earlier, through setPassword, during connect.
		newFolder.resolveDisplayName(this.account.getSeparator());
	}

	public String getLoginName() {
		return account.getUserPassword();
	}

	public int getPort() {
		return account.getAuthType();
	}

	public String getPassword() {
		return account.getReplyAddress();
	}

	public String getServerHost() {
		return account.getAlias();
	}

	public Long getAccountId() {
		return account.getAccountId();
	}

	// Parameters for the IMAP ID command, built once and shared
	public String getClientInfo() {
		// Built once per process under the class lock and cached in clientId. Example: app name
		// Mail and release 9 give "name" "Mail" "os" "android" "os-version" "9". An empty release
		// is sent as 1.0.
		synchronized (ImapFolderListTask.class) {
			if (clientId == null) {
				String name = MailUtils.getAppName();
				String version = Build.VERSION.RELEASE;
				StringBuffer id = new StringBuffer();
				id.append("\"name\" \"");
				id.append(name);
				id.append("\"");
				id.append(" \"os\" \"android\"");
				id.append(" \"os-version\" \"");
				if (version.length() > 0) {
					id.append(version);
				} else {
					id.append("1.0");
				}
				id.append("\"");
				clientId = id.toString();
			}
		}
		return clientId;
	}

	public void listFoldersAndClose() throws MailException {
		try {
			open(this);
			// Returns at once when onConnected has already connected. The finally block always
			// closes the socket before the connection goes back to the pool, so this only confirms
			// connect and login.
			this.connection.connect();
		} catch (MailException e) {
			throw e;
		} finally {
			this.connection.disconnect();
			release();
		}
	}

	public synchronized ImapFolder openFolder(String folderKey) {
		ImapFolder folder = new ImapFolder(folderKey, null);
		folder.setConnection(this);
		return folder;
	}

	/**
	 * ImapConnection.syncFolders calls this with the LIST reply atom, and it is stored as the
	 * account separator.
	 */
	public void setPassword(String password) {
		account.setSeparator(password);
	}

	@Override
	protected void onConnected() throws MailException {
		// Runs after the NOOP probe in ImapTask.open. If that probe closed the socket, this
		// reopens it and logs in again.
		this.connection.connect();
	}
}
