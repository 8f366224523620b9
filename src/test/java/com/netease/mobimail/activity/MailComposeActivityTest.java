/*
 * Exercises the compose screen against GreenMail's SMTP and the IMAP server. Before each test,
 * login marks storage mounted, restarts the app, purges GreenMail's received mail, resets the
 * user's mailbox and adds the account. Each test drives MailComposeActivity through its views or
 * its static start methods. It then reads the outcome where it lands: mail FRIEND received
 * (receive), flags on the server (TestServers.flags), or the local drafts list (drafts). The text
 * and attachmentNames helpers walk MIME parts, and startNext builds the compose screen a host
 * activity started. waitFor polls up to 30 seconds, since sending and syncing run off the test's
 * path.
 */
package com.netease.mobimail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.mobimail.R;
import com.netease.mobimail.AppDriver;
import com.netease.mobimail.TestServers;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.command.ResultListener;
import com.netease.mobimail.command.TaskProgress;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.ContactCard;
import com.netease.mobimail.model.MessageData;
import com.netease.mobimail.net2.ContactSyncTest;
import com.netease.mobimail.widget.MailComposeAddressInputView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.function.BooleanSupplier;

import jakarta.mail.Flags;
import jakarta.mail.Multipart;
import jakarta.mail.Part;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/**
 * Compose jobs from the compose screen to GreenMail's SMTP and Dovecot: send, reply, forward, drafts, mailto, contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class MailComposeActivityTest {
	/**
	 * The account under test lives in the test domain; FRIEND is in its own domain so receive can
	 * pick out mail sent to it by domain.
	 */
	static final String ME = "composer@" + TestServers.DOMAIN;
	static final String PW = "pw-compose";
	static final String FRIEND = "friend@friend.example";

	@Before
	public void login() throws Exception {
		// Storage is marked mounted before the app starts, and the attachment file below is
		// written under the external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppDriver.start();
		// receive returns index 0 of the received mails, so mails from earlier tests are purged
		// first.
		TestServers.greenMail().purgeEmailFromAllMailboxes();
		TestServers.addUser(ME, PW);
		// Empties the user's server mailbox so earlier tests' mails are not fetched here.
		TestServers.clear(ME);
		AppDriver.addAccount(ME, PW);
	}

	@Test
	public void typedMailWithFileIsSent() throws Exception {
		MailComposeActivity compose = Robolectric.buildActivity(MailComposeActivity.class, new Intent()).setup().get();
		// input returns the text field inside the To address widget, not the widget itself.
		input(compose, R.id.mailcompose_to).setText(FRIEND);
		((EditText) compose.findViewById(R.id.mailcompose_subject_textedit)).setText("Hello there");
		((EditText) compose.findViewById(R.id.mailcompose_content)).setText("The body text");

		// attach a file through the file explorer
		File file = new File(Environment.getExternalStorageDirectory(), "notes.txt");
		FileWriter w = new FileWriter(file);
		w.write("attached words");
		// The writer is closed before the attach flow, so the file holds its text when the mail is
		// sent.
		w.close();
		compose.findViewById(R.id.mailcompose_btn_add_attachment).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_listview)).performItemClick(null, 1, 1);
		// The explorer is built from the intent compose started for a result, so its answer can be
		// handed back with the same intent.
		Intent pick = shadowOf(compose).getNextStartedActivityForResult().intent;
		FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class, pick).setup().get();
		ListView list = (ListView) explorer.findViewById(R.id.file_explorer_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		int row = 0;
		// Walks the rows until the one named notes.txt, since its position depends on the
		// directory listing.
		while (!"notes.txt".equals(((com.netease.mobimail.adapter.FileItem) list.getAdapter().getItem(row)).getName()))
			row++;
		list.performItemClick(null, row, row);
		assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());
		// Feeds the explorer's result intent back to compose, as the system would on return.
		shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, shadowOf(explorer).getResultIntent());

		View send = compose.findViewById(R.id.mailcompose_top_ibtn_send);
		assertTrue(send.isEnabled());
		send.performClick();
		MimeMessage mail = receive();
		assertEquals("Hello there", mail.getSubject());
		assertEquals(FRIEND, mail.getAllRecipients()[0].toString().replaceAll(".*<|>", ""));
		assertTrue(text(mail).contains("The body text"));
		assertTrue(attachmentNames(mail).contains("notes.txt"));
	}

	@Test
	public void sendWithoutRecipientIsRefused() throws Exception {
		MailComposeActivity compose = Robolectric.buildActivity(MailComposeActivity.class, new Intent()).setup().get();
		((EditText) compose.findViewById(R.id.mailcompose_subject_textedit)).setText("No one");
		View send = compose.findViewById(R.id.mailcompose_top_ibtn_send);
		// The send button follows the To field: disabled when empty, enabled with FRIEND, disabled
		// again once cleared, whatever the subject.
		assertFalse(send.isEnabled());
		input(compose, R.id.mailcompose_to).setText(FRIEND);
		assertTrue(send.isEnabled());
		input(compose, R.id.mailcompose_to).setText("");
		assertFalse(send.isEnabled());
	}

	@Test
	public void badAddressIsShownAndEmptySubjectAsked() throws Exception {
		MailComposeActivity compose = Robolectric.buildActivity(MailComposeActivity.class, new Intent()).setup().get();
		input(compose, R.id.mailcompose_to).setText("not-an-address");
		((EditText) compose.findViewById(R.id.mailcompose_content)).setText("No subject here");
		View send = compose.findViewById(R.id.mailcompose_top_ibtn_send);
		send.performClick();
		// The expected message puts the bad address in double quotes, so the format argument is
		// "\"not-an-address\"".
		assertEquals(compose.getString(R.string.mailcompose_invalidaddress_msg, "\"not-an-address\""), dialogMessage());
		// An invalid address only shows a dialog; the screen stays open for correction.
		assertFalse(compose.isFinishing());

		input(compose, R.id.mailcompose_to).setText(FRIEND);
		send.performClick();
		// With a valid recipient the next check is the empty subject, which asks for confirmation;
		// OK sends anyway.
		assertEquals(compose.getString(R.string.mailcompose_dlg_subject_empty_msg), dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btnOK).performClick();
		assertTrue(text(receive()).contains("No subject here"));
	}

	@Test
	public void replyIsQuotedAndOriginalAnswered() throws Exception {
		// Raw message text with CRLF line ends, where the blank line separates the headers from
		// the body, appended straight into INBOX.
		TestServers.append(ME, "INBOX", "From: " + FRIEND + "\r\nTo: " + ME + "\r\nSubject: Question\r\n\r\nWhat time is it?\r\n");
		// startReply needs the mail's local id, so INBOX is fetched into local data first.
		long id = fetchInbox("Question");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MailComposeActivity.startReply(host, id, false);
		MailComposeActivity compose = startNext(host);
		assertEquals(compose.getString(R.string.mailcompose_reply_pre_subject) + "Question", ((EditText) compose.findViewById(R.id.mailcompose_subject_textedit)).getText().toString());
		((EditText) compose.findViewById(R.id.mailcompose_content)).setText("Noon");
		// The quoted original appears after loading, so the test waits for it before sending, or
		// the body could lack the question.
		waitFor(() -> compose.findViewById(R.id.mailcompose_original).getVisibility() == View.VISIBLE);
		compose.findViewById(R.id.mailcompose_top_ibtn_send).performClick();
		MimeMessage reply = receive();
		assertEquals(FRIEND, reply.getAllRecipients()[0].toString().replaceAll(".*<|>", ""));
		String body = text(reply);
		assertTrue(body.contains("Noon"));
		assertTrue(body.contains("What time is it?"));
		// The ANSWERED flag reaches the server later than the sent mail, so it is polled.
		waitFor(() -> TestServers.flags(ME, "INBOX", "Question").contains(Flags.Flag.ANSWERED));
	}

	@Test
	public void forwardCarriesAttachment() throws Exception {
		// A multipart/mixed mail with boundary b1: a plain text part, then a text part with
		// attachment disposition named report.txt.
		TestServers.append(ME, "INBOX", "From: " + FRIEND + "\r\nTo: " + ME + "\r\nSubject: Report\r\nMIME-Version: 1.0\r\n"
				+ "Content-Type: multipart/mixed; boundary=\"b1\"\r\n\r\n--b1\r\nContent-Type: text/plain\r\n\r\nSee attached\r\n"
				+ "--b1\r\nContent-Type: text/plain; name=\"report.txt\"\r\nContent-Disposition: attachment; filename=\"report.txt\"\r\n\r\n"
				+ "report data\r\n--b1--\r\n");
		long id = fetchInbox("Report");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MailComposeActivity.startForward(host, id);
		MailComposeActivity compose = startNext(host);
		// The forward screen raises a dialog once it has loaded; it is confirmed with OK before
		// the recipient is typed.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btnOK).performClick();
		input(compose, R.id.mailcompose_to).setText(FRIEND);
		// Send becomes enabled only after loading finishes, so wait rather than click at once.
		waitFor(() -> compose.findViewById(R.id.mailcompose_top_ibtn_send).isEnabled());
		compose.findViewById(R.id.mailcompose_top_ibtn_send).performClick();
		MimeMessage fwd = receive();
		assertEquals(compose.getString(R.string.mailcompose_forward_pre_subject) + "Report", fwd.getSubject());
		assertTrue(attachmentNames(fwd).contains("report.txt"));
	}

	@Test
	public void draftSavedOnBackReopens() throws Exception {
		ActivityController<MailComposeActivity> controller = Robolectric.buildActivity(MailComposeActivity.class, new Intent()).setup();
		MailComposeActivity compose = controller.get();
		input(compose, R.id.mailcompose_to).setText(FRIEND);
		((EditText) compose.findViewById(R.id.mailcompose_subject_textedit)).setText("Unfinished");
		// Back on a screen with content asks before leaving; OK saves the draft and finishes the
		// screen.
		compose.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_btnOK).performClick();
		assertTrue(compose.isFinishing());
		// The screen's lifecycle is ended before counting, and the draft is then polled since it
		// is stored asynchronously.
		controller.pause().stop().destroy();
		waitFor(() -> drafts().size() == 1);
		MessageData draft = (MessageData) drafts().get(0);
		// getUid is compared with the subject here, as fetchInbox also does.
		assertEquals("Unfinished", draft.getUid());

		// The finished compose screen serves only as the host that starts the next one.
		MailComposeActivity.startEditDraft(compose, draft.getId());
		MailComposeActivity again = startNext(compose);
		assertEquals("Unfinished", ((EditText) again.findViewById(R.id.mailcompose_subject_textedit)).getText().toString());
		// The address widget's getText gives its addresses as one string.
		assertEquals(FRIEND, address(again, R.id.mailcompose_to).getText());
	}

	@Test
	public void mailtoFillsRecipient() {
		// A mailto URI with a subject query fills both To and the subject field.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FRIEND + "?subject=Hi"));
		MailComposeActivity compose = Robolectric.buildActivity(MailComposeActivity.class, intent).setup().get();
		assertEquals(FRIEND, address(compose, R.id.mailcompose_to).getText());
		assertEquals("Hi", ((EditText) compose.findViewById(R.id.mailcompose_subject_textedit)).getText().toString());
	}

	@Test
	public void twoPickedContactsFillTo() throws Exception {
		Account account = MailCommands.getCurrentAccount();
		for (String name : new String[] { "alice", "bob" }) {
			ContactCard card = new ContactCard(true);
			card.setFormattedNameText(name);
			card.addPhoneNumber(name + "@" + TestServers.DOMAIN); // the card's "phones" hold its mail addresses
			DataManager.getInstance().addContact(account, card, false);
		}
		MailComposeActivity compose = Robolectric.buildActivity(MailComposeActivity.class, new Intent()).setup().get();
		address(compose, R.id.mailcompose_to).findViewById(R.id.mailcompose_btn_add).performClick();
		Intent pick = shadowOf(compose).getNextStartedActivityForResult().intent;
		ContactListActivity contacts = Robolectric.buildActivity(ContactListActivity.class, pick).setup().get();
		ListView list = (ListView) contacts.findViewById(R.id.contact_list_listview);
		assertEquals(2, list.getAdapter().getCount());
		// Lays out the list rows so getChildAt(0) and getChildAt(1) return views to click.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(1), 1, 1);
		// Confirming sets the picker's result, which receiveResult hands back to compose under the
		// pick intent.
		contacts.findViewById(R.id.contact_list_top_btn_confirm).performClick();
		shadowOf(compose).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
		// The picked addresses are joined with ", " in list order.
		assertEquals("alice@" + TestServers.DOMAIN + ", bob@" + TestServers.DOMAIN, address(compose, R.id.mailcompose_to).getText());
	}

	@Test
	public void chosenSenderIsFrom() throws Exception {
		AppDriver.addAccount("twofrom@" + TestServers.DOMAIN, PW); // its senders line is in config-server.properties
		// the refresh syncs the senders
		ContactSyncTest.refreshUntil(() -> DataManager.getInstance().getCurrentAccount().getMailAddresses().size() > 1);
		MailComposeActivity compose = Robolectric.buildActivity(MailComposeActivity.class, new Intent()).setup().get();
		// The From row is shown because the account has more than one sender.
		assertEquals(View.VISIBLE, compose.findViewById(R.id.mailcompose_from).getVisibility());
		compose.findViewById(R.id.mailcompose_btn_select_sender).performClick();
		((ListView) compose.senderPopup.getPopupWindow().getContentView().findViewById(R.id.popup_menu)).performItemClick(null, 1, 1);
		input(compose, R.id.mailcompose_to).setText(FRIEND);
		((EditText) compose.findViewById(R.id.mailcompose_subject_textedit)).setText("From the second");
		compose.findViewById(R.id.mailcompose_top_ibtn_send).performClick();
		// Only the address part of From is compared, without a display name.
		assertEquals("second@" + TestServers.DOMAIN, ((InternetAddress) receive().getFrom()[0]).getAddress());
	}

	// ---- helpers

	static TextView input(Activity a, int field) {
		// Returns the text field inside an address widget, which typed recipients go into.
		return (TextView) a.findViewById(field).findViewById(R.id.mailcompose_address_input);
	}

	static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_content_msg)).getText().toString();
	}

	static MailComposeAddressInputView address(Activity a, int field) {
		return (MailComposeAddressInputView) a.findViewById(field);
	}

	/** the compose screen the activity started */
	static MailComposeActivity startNext(Activity from) {
		// Waits up to 5 seconds for the started intent and checks it targets the compose screen
		// before building it.
		Intent next = AppDriver.nextStartedActivity(from, 5000);
		assertEquals(MailComposeActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MailComposeActivity.class, next).setup().get();
	}

	static List drafts() {
		// Lists the local mails under the drafts folder key the app uses.
		return MailCommands.listMessages(MailCommands.getCurrentAccount(), "163ANDROID-LOCAL-DRAFT-BOX");
	}

	/** loads INBOX from the server; the local id of the mail with the subject */
	static long fetchInbox(String subject) throws Exception {
		// A one-element array lets the anonymous listener set the flag, since a captured local
		// must be effectively final.
		final boolean[] done = { false };
		MailCommands.fetchMessages("INBOX", 50, false, new ResultListener() {
			@Override
			public void onResult(TaskProgress result) {
				done[0] = true;
			}

			@Override
			public void onProgressInfo(TaskProgress progress) {
			}
		});
		// Only onResult ends the wait; progress callbacks are ignored.
		waitFor(() -> done[0]);
		for (Object o : MailCommands.listMessages(MailCommands.getCurrentAccount(), "INBOX")) {
			MessageData m = (MessageData) o;
			if (subject.equals(m.getUid()))
				return m.getId();
		}
		// Fails the test when no fetched INBOX mail has that subject.
		throw new AssertionError("not fetched: " + subject);
	}

	/** the one mail FRIEND got */
	static MimeMessage receive() throws Exception {
		// Waits for at least one mail to friend.example; since login purged GreenMail, the first
		// is this test's mail.
		waitFor(() -> TestServers.greenMail().getReceivedMessagesForDomain("friend.example").length >= 1);
		return TestServers.greenMail().getReceivedMessagesForDomain("friend.example")[0];
	}

	/** the decoded text of all parts */
	static String text(Part part) throws Exception {
		Object content = part.getContent();
		// A multipart is walked recursively and its parts' text is joined in order, so nested
		// parts count too.
		if (content instanceof Multipart) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < ((Multipart) content).getCount(); i++)
				sb.append(text(((Multipart) content).getBodyPart(i)));
			return sb.toString();
		}
		// A String body is returned as is; any other content type contributes "".
		return content instanceof String ? (String) content : "";
	}

	static String attachmentNames(MimeMessage m) throws Exception {
		StringBuilder names = new StringBuilder();
		// A single-part mail has no attachments, so the result is "".
		if (m.getContent() instanceof Multipart) {
			Multipart mp = (Multipart) m.getContent();
			for (int i = 0; i < mp.getCount(); i++) {
				String name = mp.getBodyPart(i).getFileName();
				// A part counts if it has a filename or an attachment disposition; a nameless
				// attachment appends "null;", as StringBuilder does for a null String.
				if (name != null || Part.ATTACHMENT.equalsIgnoreCase(mp.getBodyPart(i).getDisposition()))
					names.append(name).append(';');
			}
		}
		return names.toString();
	}

	static void waitFor(BooleanSupplier condition) {
		// Polls the condition for up to 30000 ms through AppDriver.
		AppDriver.waitUntil(condition, 30000);
	}
}
