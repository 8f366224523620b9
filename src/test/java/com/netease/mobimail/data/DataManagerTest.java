/*
 * Tests that DataManager keeps accounts, the mail cache and the contact index in the database and
 * reads them back on the next start. restart simulates that start by clearing the private static
 * instance field, so getInstance builds a new DataManager from what was stored. Helpers create
 * accounts that include a Trash folder and build mails that carry folder key, UID and subject.
 * Other helpers look up a cached mail's id by its subject and map lists of mails to their
 * subjects. Accounts are stored again in every test, so each test uses its own address.
 */
package com.netease.mobimail.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.netease.mobimail.database.DBManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.ContactCard;
import com.netease.mobimail.model.Folder;
import com.netease.mobimail.model.FolderType;
import com.netease.mobimail.model.MailAddress;
import com.netease.mobimail.model.MessageData;
import com.netease.mobimail.model.MessageWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Accounts, the mail cache and the contact index, kept by DataManager in the database and read
 * back when the program starts again.
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
	/**
	 * Replaced by restart, so later calls in a test reach the rebuilt instance.
	 */
	DataManager dm;

	@Before
	public void setUp() {
		// removing an account's data also removes its mail directory on the external storage
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dm = DataManager.getInstance();
	}

	@Test
	public void accountSavedWithBothPasswords() throws Exception {
		Account account = new Account("data-keys@corp-a.example", "imap-secret");
		// The second constructor argument is read back through getAlias, and the second password
		// is kept through setSendName.
		account.setSendName("smtp-secret");
		dm.addAccount(account);

		Account read = restart().getAccountByName("data-keys@corp-a.example");
		// A different object shows the account was read from storage, not returned from memory.
		assertNotSame(account, read);
		assertEquals("imap-secret", read.getAlias());
		assertEquals("smtp-secret", read.getSendName());
	}

	@Test
	public void removedAccountPurgedOnNextStart() throws Exception {
		Account account = newAccount("data-gone");
		dm.saveMessage(account, mail("INBOX", 1, "Left behind"));
		dm.removeAccount(account);
		assertNull(dm.getAccountByName(account.getAddress()));
		// stored queries DBManager directly; after removeAccount the row is still in the database
		// until the next start purges it.
		assertTrue(stored(account.getAddress()));

		assertNull(restart().getAccountByName(account.getAddress()));
		assertFalse(stored(account.getAddress()));
	}

	@Test
	public void mailsListedPerFolderFlaggedMovedAndDeleted() throws Exception {
		Account account = newAccount("data-mails");
		dm.saveMessages(account, Arrays.asList(mail("INBOX", 11, "First"), mail("INBOX", 12, "Second")));
		dm.saveMessage(account, mail("Trash", 13, "Old"));
		// mail gives UID 12 a received date of 12,000 ms and UID 11 a date of 11,000 ms, and the
		// list comes back with Second first.
		assertEquals(Arrays.asList("Second", "First"), subjects(dm.loadMessages(account, "INBOX", 50)));
		assertEquals(Arrays.asList("Old"), subjects(dm.copyCachedMessages(account, "Trash")));

		Long[] first = { idOf(account, "INBOX", "First") };
		// Both calls are made before the check, as the star marks the mail in two stores.
		dm.setMarked(account, "INBOX", first, true);
		dm.updateLocalFlagged(account, "INBOX", first, true);
		assertEquals(Arrays.asList("First"), subjects(dm.getStarredMails(account)));

		// markMailStates with "Trash" puts Second in Trash, and deleting Old leaves only Second
		// there.
		dm.markMailStates(account, "INBOX", new Long[] { idOf(account, "INBOX", "Second") }, "Trash");
		dm.deleteMails(account, "Trash", new Long[] { idOf(account, "Trash", "Old") }, false, false);
		assertEquals(Arrays.asList("Second"), subjects(dm.copyCachedMessages(account, "Trash")));

		account = restart().getAccountByName(account.getAddress());
		List inbox = dm.loadMessages(account, "INBOX", 50);
		assertEquals(Arrays.asList("First"), subjects(inbox));
		// The flag set before the restart must survive it.
		assertTrue(((MessageData) inbox.get(0)).isFlagged());
		assertEquals(Arrays.asList("Second"), subjects(dm.loadMessages(account, "Trash", 50)));
	}

	@Test
	public void replyAndForwardMarksKeepTheirMeaningAfterRestart() throws Exception {
		Account account = newAccount("data-marks");
		dm.saveMessages(account, Arrays.asList(mail("INBOX", 21, "Answered"), mail("INBOX", 22, "Passed on")));
		// as MailCommands.markMessagesReplied (reply) and markMessagesForwarded (forward) store them
		dm.setReplied(account, "INBOX", new Long[] { idOf(account, "INBOX", "Answered") }, true);
		dm.setForwarded(account, "INBOX", new Long[] { idOf(account, "INBOX", "Passed on") }, true);

		account = restart().getAccountByName(account.getAddress());
		// getMessageState reads the mark flags of a single mail, looked up by folder and id.
		MessageData answered = dm.getMessageState(account, "INBOX", idOf(account, "INBOX", "Answered"));
		MessageData passed = dm.getMessageState(account, "INBOX", idOf(account, "INBOX", "Passed on"));
		// starred is the answered mark (IMAP \Answered), replied the forwarded mark, and forwarded
		// a pending deletion that the next sync expunges on the server
		assertTrue(answered.isStarred());
		assertFalse(answered.isReplied());
		assertTrue(passed.isReplied());
		assertFalse(passed.isForwarded());
	}

	@Test
	public void serverFlagsReachOnlyTheMailOfTheirFolder() throws Exception {
		Account account = newAccount("data-flags");
		// UIDs are counted per folder, so two folders hold a UID 31 each
		dm.saveMessage(account, mail("INBOX", 31, "Inbox one"));
		dm.saveMessage(account, mail("Trash", 31, "Trash one"));
		// as the flag sync of INBOX reports its mails (ImapFolder.syncFolderFlags)
		MessageWrapper seen = mail("INBOX", 31, "Inbox one");
		seen.setRead(true);
		// Only the INBOX mail with UID 31 is reported, with its read state set.
		dm.updateMailsFromServer(account, "INBOX", new ArrayList(Arrays.asList(seen)));

		account = restart().getAccountByName(account.getAddress());
		assertTrue(((MessageData) dm.loadMessages(account, "INBOX", 50).get(0)).isRead());
		assertFalse(((MessageData) dm.loadMessages(account, "Trash", 50).get(0)).isRead());
	}

	@Test
	public void contactIndexFindsNameAddressAndPinyinInitials() throws Exception {
		Account account = newAccount("data-contacts");
		// Making the account current decides whose contacts the next start loads into the index.
		dm.switchCurrentAccount(account);
		ContactCard card = new ContactCard(true);
		card.setFormattedNameText("张三丰");
		// The contact's address goes in through addPhoneNumber.
		card.addPhoneNumber("sanfeng@wudang.example");
		dm.addContact(account, card, false);

		// the next start loads the stored contacts of the current account into the index
		restart();
		assertFound("三丰");
		assertFound("zsf");
		assertFound("sf");
		assertFound("sanfeng@");
		// "zf" skips the middle initial, so it matches none of the indexed forms.
		assertTrue(dm.searchContacts("zf").isEmpty());
		// The lookup ignores case and returns the address as it was stored, in lowercase.
		assertEquals("sanfeng@wudang.example", dm.findContact(account, "SanFeng@Wudang.example").getAddress());
	}

	void assertFound(String keyword) {
		List found = dm.searchContacts(keyword);
		// Exactly one match per keyword; the keyword is used as the failure message.
		assertEquals(keyword, 1, found.size());
		assertEquals("张三丰", ((ContactEntry) found.get(0)).getName());
	}

	Account newAccount(String user) throws Exception {
		Account account = new Account(user + "@corp-a.example", "pw");
		account.addMailbox(new Folder("Trash", FolderType.TRASH_BOX));
		dm.addAccount(account);
		return account;
	}

	/** A mail as the IMAP fetch builds it: folder key, UID and Subject. */
	static MessageWrapper mail(String folder, long uid, String subject) {
		MessageWrapper mail = new MessageWrapper();
		// The folder key goes in through setSubject and the subject through setUid, as idOf and
		// subjects read it back.
		mail.setSubject(folder);
		mail.setThreadId(uid);
		mail.setUid(subject);
		// The received date grows with the UID, so a mail with a higher UID counts as newer.
		mail.setReceivedDate(new Date(uid * 1000));
		mail.setSender(new MailAddress("Pal", "pal@friend.example"));
		return mail;
	}

	Long idOf(Account account, String folder, String subject) {
		// Scans the cached mails of the folder for a matching subject; finding none throws an
		// AssertionError that names the subject.
		for (Iterator i = dm.copyCachedMessages(account, folder).iterator(); i.hasNext();) {
			MessageData md = (MessageData) i.next();
			if (subject.equals(md.getUid()))
				return md.getId();
		}
		throw new AssertionError(subject);
	}

	static List subjects(List mails) {
		List subjects = new ArrayList();
		for (Iterator i = mails.iterator(); i.hasNext();)
			subjects.add(((MessageData) i.next()).getUid());
		return subjects;
	}

	static boolean stored(String address) throws Exception {
		// Reads the accounts table through DBManager, without DataManager, so a row removed only
		// from memory still counts as stored.
		for (Iterator i = DBManager.getInstance().listAccounts().iterator(); i.hasNext();) {
			if (address.equals(((Account) i.next()).getAddress()))
				return true;
		}
		return false;
	}

	/** The next start of the program: DataManager is built again from what was stored. */
	DataManager restart() throws Exception {
		Field instance = DataManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// The static field must be cleared before getInstance is called; otherwise getInstance
		// would return the old object with its cached state.
		instance.set(null, null);
		dm = DataManager.getInstance();
		assertNotNull(dm);
		return dm;
	}
}
