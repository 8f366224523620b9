/*
 * Drives a mail compose screen: it builds the form, fills it from the launching intent (reply,
 * reply-all, forward, draft edit, mailto, feedback or shared content), tracks edits and
 * attachments, and turns the form into a MessageWrapper that MailCommands either stores as a draft
 * or sends. onCreate must call initViews first, because initViews reads the current account that
 * every later filling step uses. The flags edited and saving and the list attachmentViews decide
 * whether send is enabled, whether leaving asks to save, and whether onDestroy saves a draft.
 * Listener and callback classes receive this activity and call back into its package-private
 * methods.
 */
package com.netease.mobimail.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.mobimail.R;
import com.netease.mobimail.adapter.PopupMenuAdapter;
import com.netease.mobimail.command.BaseTask;
import com.netease.mobimail.command.MailCommands;
import com.netease.mobimail.command.TaskCallback;
import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.MailAddress;
import com.netease.mobimail.model.MailTemplate;
import com.netease.mobimail.model.MessagePart;
import com.netease.mobimail.model.MessageWrapper;
import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.mime.MimeUtil;
import com.netease.mobimail.notification.MailNotifier;
import com.netease.mobimail.util.AttachmentInfo;
import com.netease.mobimail.util.AttachmentUtils;
import com.netease.mobimail.util.EmailValidator;
import com.netease.mobimail.util.HtmlUtils;
import com.netease.mobimail.util.MailDateFormat;
import com.netease.mobimail.util.NetworkMonitor;
import com.netease.mobimail.util.ViewUtils;
import com.netease.mobimail.widget.DropDownShowListener;
import com.netease.mobimail.widget.MailComposeAddressInputView;
import com.netease.mobimail.widget.PopupMenuHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One click handler serves the header buttons, the address summary line, the sender picker and
 * every attachment row's delete button; delete buttons share one id, and the row they belong to is
 * carried in the button's tag.
 */
public class MailComposeActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Written before each invalid address by filterAddresses; getInvalidAddresses strips exactly
     * one leading copy from the joined result.
     */
    private static final String COMMA = ",";
    /**
     * Intent extra with the id of the mail to reply to, forward or edit; onCreate reads it with -1
     * as the default when it is absent.
     */
    private static final String EXTRA_MAIL_ID = "mail_id";
    /**
     * Actions set by startCompose; besides the dispatch in onCreate, the stored action is checked
     * again in loadSourceMail, buildDraft and deleteEditedDraft.
     */
    private static final String ACTION_REPLY = "com.netease.mobimail.intent.action.REPLY";
    private static final String ACTION_REPLY_ALL = "com.netease.mobimail.intent.action.REPLY_ALL";
    private static final String ACTION_FORWARD = "com.netease.mobimail.intent.action.FORWARD";
    private static final String ACTION_EDIT_DRAFT = "com.netease.mobimail.intent.action.EDIT_DRAFT";

    /**
     * Both pickImage and pickFile use this request code, so onActivityResult turns a picked image
     * and a picked file into an attachment row the same way.
     */
    private static final int REQUEST_ADD_IMAGE = 0;
    /**
     * A result with this code adds the contacts held by MailCommands to ownAddressInput.
     */
    private static final int REQUEST_SELECT_ADDRESS = 1;
    /**
     * Resource id of the delete button in an attachment row, kept as a constant so it can be a
     * case label in onClick.
     */
    private static final int ATTACHMENT_DELETE = R.id.attachment_delete;

    /**
     * Mail being replied to, forwarded or edited; null for a new mail, which makes
     * fetchMailDetail, reloadOriginal and the quote and forwarded-part steps of buildDraft do
     * nothing.
     */
    MessageWrapper sourceMail;

    /**
     * Created during construction on the main thread, so the delayed scroll and focus tasks run on
     * the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Action of the launching intent, captured in onCreate; null for a plain launch.
     */
    String action;

    private ImageButton backButton;
    ImageButton sendButton;

    ScrollView scrollView;

    private MailComposeAddressInputView toInput;
    /**
     * Single summary line shown while the CC and BCC inputs are collapsed; showCcBccFields and
     * hideEmptyCcBcc swap it with addressesSeparate, the container holding both inputs.
     */
    TextView addressesCombined;
    View addressesSeparate;
    MailComposeAddressInputView ccInput;
    MailComposeAddressInputView bccInput;
    /**
     * Target input for a contact-selection result; onActivityResult ignores the result while this
     * is null.
     */
    MailComposeAddressInputView ownAddressInput;

    /**
     * Pixel sizes read in initViews and used by scrollToFocusedInput; they stay 0 when no account
     * was found.
     */
    private int addressItemButtonHeight;
    private int addressContainerMarginBottom;

    private View fromLayout;
    ImageButton selectSenderButton;
    TextView fromText;
    /**
     * Open sender popup, or null when closed; onClick dismisses it only when set.
     */
    PopupMenuHelper senderPopup;

    EditText subjectEdit;

    private ImageButton addAttachmentButton;
    private LinearLayout attachmentsLayout;
    private LinearLayout attachmentFieldLayout;

    /**
     * HTML placed ahead of the quoted original: the reply or forward header built in
     * loadSourceMail, with the account template prepended by appendOriginalBody when one exists.
     */
    String quoteHtml;
    EditText contentEdit;
    WebView originalWebView;

    private TextView waitingText;

    /**
     * Screen height in pixels; the body editor's minimum height is half of it.
     */
    private int minContentHeight;

    private EmailValidator addressFilter;

    /**
     * Created on the first buildDraft call and reused after, so its id, header, priority and reply
     * recipients are set only once while sender, addresses, subject, parts and body are refreshed
     * on every build.
     */
    MessageWrapper draftMail;
    /**
     * Set once the user changes something; it gates sending, the save prompt on leaving and the
     * automatic save in onDestroy.
     */
    boolean edited = false;
    /**
     * Set while a send whose attachments are still loading is in progress; it keeps send disabled,
     * keeps the waiting view up and blocks automatic saving.
     */
    boolean saving = false;
    /**
     * Current account from MailCommands; onCreate sends the user to LaunchActivity when it is
     * null.
     */
    Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_compose);

        initViews();

        // initViews has just loaded the account; without one there is no sender or signature, so
        // the screen restarts at LaunchActivity and stops here.
        if (account == null)
        {
            Intent intent = new Intent(this, LaunchActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        Intent intent = getIntent();
        action = intent.getAction();

        if (ACTION_REPLY.equals(action) || ACTION_REPLY_ALL.equals(action) || ACTION_FORWARD.equals(action))
        {
            // An id of -1 stands for a missing extra; loadSourceMail and loadDraft leave the form
            // empty when MailCommands returns no mail.
            long mailId = intent.getLongExtra(EXTRA_MAIL_ID, -1);
            loadSourceMail(mailId);
        }
        else if (ACTION_EDIT_DRAFT.equals(action))
        {
            long mailId = intent.getLongExtra(EXTRA_MAIL_ID, -1);
            loadDraft(mailId);
        }
        else
        {
            String scheme = intent.getScheme();
            // SENDTO, SEND and VIEW share one path: a mailto or feedbackto scheme wins over the
            // MIME type, otherwise the type picks an image attachment, an HTML or plain-text body,
            // or a file attachment. For example ACTION_SEND with type "image/png" and no scheme
            // reaches attachImage.
            if (Intent.ACTION_SENDTO.equals(action) || Intent.ACTION_SEND.equals(action) || Intent.ACTION_VIEW.equals(action))
            {
                // The feedbackto scheme is checked again by sendFeedbackLog, which deletes the
                // crash log only when the action is ACTION_SEND.
                if (scheme != null && (scheme.equals("mailto") || scheme.equals("feedbackto")))
                {
                    if (scheme.equals("mailto"))
                    {
                        String uriAsString = intent.getDataString();
                        if (uriAsString != null)
                        {
                            // Data that MailTo does not accept leaves every field empty, and
                            // appendOriginalBody is not called either.
                            if (MailTo.isMailTo(uriAsString))
                            {
                                applyMailTo(MailTo.parse(uriAsString));
                            }
                        }
                    }
                    else
                    {
                        applyFeedback();
                    }
                }
                else
                {
                    String type = intent.getType();
                    if (type != null)
                    {
                        if (type.startsWith("image/"))
                        {
                            attachImage(intent);
                        }
                        else if (type.equals("text/html"))
                        {
                            applySharedText(intent.getStringExtra(Intent.EXTRA_HTML_TEXT));
                        }
                        else if (type.equals("text/plain"))
                        {
                            String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                            setSharedText(text);
                        }
                        else if (type.equals("*/*") || type.startsWith("application/") || type.startsWith("audio/")
                                || type.startsWith("video/"))
                        {
                            attachFile(intent);
                        }
                    }
                }
            }
            else if (Intent.ACTION_SEND_MULTIPLE.equals(action))
            {
                // Only image types are handled for several items; any other type leaves the form
                // empty.
                String type = intent.getType();
                if (type != null && type.startsWith("image/"))
                {
                    attachImages(intent);
                }
            }
            else
            {
                // edited is set back to false after the signature or template is added, so leaving
                // at once is treated as having nothing to save.
                appendOriginalBody();
                edited = false;
            }
        }
        // Runs after every launch path; the button stays disabled unless some recipient text
        // exists and no attachment is loading.
        updateSendButton();
    }

    private void initViews()
    {
        backButton = (ImageButton) findViewById(R.id.mailcompose_top_ibtn_back);
        sendButton = (ImageButton) findViewById(R.id.mailcompose_top_ibtn_send);

        scrollView = (ScrollView) findViewById(R.id.mailcompose_scrollview);
        toInput = (MailComposeAddressInputView) findViewById(R.id.mailcompose_to);
        toInput.setupWithTitleOnly(R.string.mailcompose_to);
        toInput.setOnShowListener(onShowListener);
        addressesCombined = (TextView) findViewById(R.id.mailcompose_addresses_combine);
        addressesSeparate = findViewById(R.id.mailcompose_addresses_seperate);

        ccInput = (MailComposeAddressInputView) findViewById(R.id.mailcompose_cc);
        ccInput.setupWithTitleOnly(R.string.mailcompose_cc);
        ccInput.setOnShowListener(onShowListener);
        bccInput = (MailComposeAddressInputView) findViewById(R.id.mailcompose_bcc);
        bccInput.setupWithTitleOnly(R.string.mailcompose_bcc);
        bccInput.setOnShowListener(onShowListener);

        fromLayout = findViewById(R.id.mailcompose_from);
        fromText = (TextView) findViewById(R.id.mailcompose_from_tv);
        selectSenderButton = (ImageButton) findViewById(R.id.mailcompose_btn_select_sender);

        subjectEdit = (EditText) findViewById(R.id.mailcompose_subject_textedit);

        addAttachmentButton = (ImageButton) findViewById(R.id.mailcompose_btn_add_attachment);
        attachmentsLayout = (LinearLayout) findViewById(R.id.mailcompose_attachments);
        attachmentFieldLayout = (LinearLayout) findViewById(R.id.mailcompose_attachmentfield);

        contentEdit = (EditText) findViewById(R.id.mailcompose_content);
        originalWebView = (WebView) findViewById(R.id.mailcompose_original);
        waitingText = (TextView) findViewById(R.id.mailcompose_waiting);

        // Starts disabled; only updateSendButton turns it on.
        sendButton.setEnabled(false);

        toInput.requestInputFocus();

        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        addressesCombined.setOnClickListener(this);
        addAttachmentButton.setOnClickListener(this);

        toInput.setOnFocusChangeListener(focusListener);
        ccInput.setOnFocusChangeListener(focusListener);
        bccInput.setOnFocusChangeListener(focusListener);
        subjectEdit.setOnFocusChangeListener(focusListener);

        contentEdit.setOnFocusChangeListener(focusListener);

        addressFilter = new EmailValidator();
        // One watcher instance is shared by all three address inputs.
        AddressTextWatcher addressWatcher = new AddressTextWatcher(this);
        toInput.setTextWatcher(addressWatcher);
        toInput.setOnEditorActionListener(editorActionListener);
        toInput.setOnButtonClickListener(buttonClickListener);
        ccInput.setTextWatcher(addressWatcher);
        ccInput.setOnEditorActionListener(editorActionListener);
        ccInput.setOnButtonClickListener(buttonClickListener);
        bccInput.setTextWatcher(addressWatcher);
        bccInput.setOnEditorActionListener(editorActionListener);
        bccInput.setOnButtonClickListener(buttonClickListener);
        subjectEdit.addTextChangedListener(textWatcher);
        contentEdit.addTextChangedListener(textWatcher);

        minContentHeight = ViewUtils.getScreenHeight(this);
        contentEdit.setMinHeight(minContentHeight / 2);

        // The account is loaded here, which is why onCreate checks for null only after initViews
        // returns.
        account = MailCommands.getCurrentAccount();
        if (account != null)
        {
            // The sender row is shown only when the account has more than one address; the summary
            // line then shows the hint followed by the primary address.
            if (account.getMailAddresses().size() > 1)
            {
                addressesCombined.setText(R.string.mailcompose_prompt_hint);
                addressesCombined.append(account.getPrimaryAddress().getMailAddress());
                fromText.setText(account.getPrimaryAddress().getMailAddress());

                fromLayout.setVisibility(View.VISIBLE);
                fromText.setOnClickListener(this);
                selectSenderButton.setOnClickListener(this);
            }
            addressItemButtonHeight = (int) getResources().getDimension(R.dimen.address_item_btn_height);
            addressContainerMarginBottom = (int) getResources().getDimension(R.dimen.address_container_marging_bottom);
        }
    }

    /**
     * Appends a feedback tip, then the app version name and a device line of product, manufacturer
     * and OS release, joined with fullwidth commas. With version V, product P, maker M and release
     * R the body ends in "V，P M，R".
     */
    private void appendFeedbackInfo()
    {
        contentEdit.append("\n\n\n");
        contentEdit.append(getResources().getString(R.string.feedback_tip) + "\n");

        PackageInfo packageInfo = null;
        try
        {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // A missing package entry only drops the version from the text; the device line is
            // still written.
            e.printStackTrace();
        }

        String feedbackInfo = "";
        if (packageInfo != null)
        {
            feedbackInfo = packageInfo.versionName + "";
        }
        String deviceInfo = Build.PRODUCT + " " + Build.MANUFACTURER + "，" + Build.VERSION.RELEASE;
        if (!TextUtils.isEmpty(deviceInfo))
        {
            feedbackInfo = TextUtils.isEmpty(feedbackInfo) ? deviceInfo : feedbackInfo + "，" + deviceInfo;
        }
        contentEdit.append(feedbackInfo);
    }

    /**
     * Appends three blank lines, then either the account template as HTML in the web view or the
     * signature as plain text. The signature is used when the account is disabled or has no
     * template; a template with null content adds neither. The cursor returns to the start so
     * typing goes above this text.
     */
    private void appendOriginalBody()
    {
        contentEdit.append("\n\n\n");
        if (account.isEnabled())
        {
            MailTemplate mailTemplate = account.getServerInfo();
            if (mailTemplate != null)
            {
                String content = mailTemplate.getContent();
                if (content != null)
                {
                    // Only the "$date$" placeholder is filled, with the current date.
                    content = content.replace("$date$", MailDateFormat.formatDate(new Date()));
                    if (quoteHtml == null)
                    {
                        quoteHtml = content;
                    }
                    else
                    {
                        // Template first, two line breaks, then the reply or forward header
                        // already in quoteHtml.
                        quoteHtml = content + "<br><br>" + quoteHtml;
                    }

                    configureWebView();
                    // Loaded as UTF-8 HTML with no base URL.
                    originalWebView.loadDataWithBaseURL(null, quoteHtml, "text/html", "utf-8", null);
                }
            }
            else
            {
                contentEdit.append(account.getSignature());
            }
        }
        else
        {
            contentEdit.append(account.getSignature());
        }
        contentEdit.setSelection(0);
    }

    /**
     * Loads the source mail synchronously; when found it fills reply recipients or builds the
     * forward header, sets quoteHtml, appends the template or signature, then starts the full
     * asynchronous load. An unknown id leaves the form as it is.
     */
    private void loadSourceMail(long mailId)
    {
        MessageWrapper mail = MailCommands.loadMessage(Long.valueOf(mailId), (String) null);
        if (mail != null)
        {
            sourceMail = mail;
            String quotePreHtml = "";

            if (ACTION_REPLY.equals(action) || ACTION_REPLY_ALL.equals(action))
            {
                boolean replyAll = ACTION_REPLY_ALL.equals(action);
                setupReplyRecipients(mail, account, toInput, ccInput, replyAll);

                // The subject is the localized prefix followed by the value returned by getUid of
                // the source mail.
                subjectEdit.setText(getString(R.string.mailcompose_reply_pre_subject) + mail.getUid());
                String date = MailDateFormat.formatDateTime(mail.getSentDate());
                // Reply header: a line break, the localized text with the sent date, the sender as
                // a mailto link, closing text and two breaks.
                quotePreHtml = "<br>"
                        + getString(R.string.mailcompose_reply_pre_content_1, date)
                        + HtmlUtils.mailtoLink(mail.getSender().getName(), mail.getSender()
                                .getMailAddress()) + getString(R.string.mailcompose_reply_pre_content_2) + "<br><br>";
                // The 800 ms delay lets layout finish before scrolling to and focusing the body.
                postScrollToInput(contentEdit, true, 800);
            }
            else if (ACTION_FORWARD.equals(action))
            {
                subjectEdit.setText(getString(R.string.mailcompose_forward_pre_subject) + mail.getUid());
                String date = MailDateFormat.formatDateTime(mail.getSentDate());

                // Forward header: a separator line, then bold labels followed by the sender, sent
                // date, the To list, the list from getBccAddresses and the getUid value, ending in
                // two breaks; each address is written as name, then the link between escaped angle
                // brackets.
                StringBuilder sb = new StringBuilder();

                sb.append("<br>");
                sb.append(getString(R.string.mailcompose_forward_pre_split_1));
                sb.append("&nbsp;");
                sb.append(getString(R.string.mailcompose_forward_pre_split_2));
                sb.append("&nbsp;");
                sb.append(getString(R.string.mailcompose_forward_pre_split_1));
                sb.append("<br><b>");
                sb.append(getString(R.string.mailcompose_forward_pre_content_1));
                sb.append("</b>");
                sb.append(mail.getSender().getName());
                sb.append("&lt;");
                sb.append(HtmlUtils.mailtoLink(mail.getSender().getMailAddress(), mail.getSender().getMailAddress()));
                sb.append("&gt;<br><b>");
                sb.append(getString(R.string.mailcompose_forward_pre_content_2));
                sb.append("</b>");
                sb.append(date);
                sb.append("<br>");

                List<MailAddress> addrs = mail.getToAddresses();
                int size = addrs.size();
                if (size > 0)
                {
                    sb.append("<b>");
                    sb.append(getString(R.string.mailcompose_forward_pre_content_3));
                    sb.append("</b>");
                    for (int i = 0; i < size; ++i)
                    {
                        MailAddress addr = addrs.get(i);
                        sb.append(addr.getName());
                        sb.append("&lt;");
                        sb.append(HtmlUtils.mailtoLink(addr.getMailAddress(), addr.getMailAddress()));
                        sb.append("&gt;");
                        // A separator follows every entry but the last; three addresses get two
                        // separators.
                        if (i != size - 1)
                        {
                            sb.append(getString(R.string.mail_address_seperator_DB));
                        }
                    }
                    sb.append("<br>");
                }

                addrs = mail.getBccAddresses();
                size = addrs.size();
                if (size > 0)
                {
                    sb.append("<b>");
                    sb.append(getString(R.string.mailcompose_forward_pre_content_4));
                    sb.append("</b>");
                    for (int i = 0; i < size; ++i)
                    {
                        MailAddress addr = addrs.get(i);
                        sb.append(addr.getName());
                        sb.append("&lt;");
                        sb.append(HtmlUtils.mailtoLink(addr.getMailAddress(), addr.getMailAddress()));
                        sb.append("&gt;");
                        if (i != size - 1)
                        {
                            sb.append(getString(R.string.mail_address_seperator_DB));
                        }
                    }
                    sb.append("<br>");
                }

                sb.append("<b>");
                sb.append(getString(R.string.mailcompose_forward_pre_content_5));
                sb.append("</b>");
                sb.append(mail.getUid());
                sb.append("<br><br>");
                quotePreHtml = sb.toString();
            }

            // quoteHtml must be set before appendOriginalBody, which may prepend the template to
            // it.
            quoteHtml = quotePreHtml;
            appendOriginalBody();
            fetchMailDetail();
        }
    }

    private void loadDraft(long mailId)
    {
        // Loaded with the same string buildDraft stores in the draft's subject slot.
        MessageWrapper draft = MailCommands.loadMessage(Long.valueOf(mailId), "163ANDROID-LOCAL-DRAFT-BOX");
        if (draft != null)
        {
            sourceMail = draft;

            fillRecipients(toInput, sourceMail.getToAddresses());
            // The CC input is filled from getBccAddresses and the BCC input from getCcAddresses,
            // the same crossing buildDraft uses when storing, so a stored draft reopens with each
            // input holding what it held.
            boolean filled = fillRecipients(ccInput, sourceMail.getBccAddresses());
            // The |= operator evaluates both calls, so both inputs are filled and either nonempty
            // list expands the CC and BCC area.
            filled |= fillRecipients(bccInput, sourceMail.getCcAddresses());
            if (filled)
            {
                showCcBccFields();
            }
            if (account.getMailAddresses().size() > 1)
            {
                addressesCombined.setText(R.string.mailcompose_prompt_hint);
                addressesCombined.append(sourceMail.getSender().getMailAddress());
                fromText.setText(sourceMail.getSender().getMailAddress());
                // The tag keeps the draft's sender so buildDraft stores it again instead of the
                // primary address.
                fromText.setTag(sourceMail.getSender());
            }

            subjectEdit.setText(sourceMail.getUid());

            // No signature is appended here; the body and attachments arrive through the
            // asynchronous full load.
            fetchMailDetail();
        }
    }

    /**
     * To and Cc strings of the mailto URI are parsed into address lists; a nonempty Cc expands the
     * CC and BCC area and focuses the CC input.
     */
    private void applyMailTo(MailTo mailTo)
    {
        List<MailAddress> to = MimeUtil.parseAddressList(mailTo.getTo());
        List<MailAddress> cc = MimeUtil.parseAddressList(mailTo.getCc());
        String subject = mailTo.getSubject();
        String body = mailTo.getBody();

        fillRecipients(toInput, to);
        boolean filled = fillRecipients(ccInput, cc);
        if (filled)
        {
            showCcBccFields();
            ccInput.requestInputFocus();
        }

        subjectEdit.setText(subject);
        // The body is set before appendOriginalBody so the signature lands after the mailto body.
        contentEdit.setText(body);
        appendOriginalBody();
    }

    /**
     * Used by applyFeedback to attach the crash log only when it exists on disk.
     */
    public boolean fileExists(String path)
    {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Prefills the recipient and subject from string resources, attaches the crash log when one
     * exists, then appends device details and the signature and focuses the body.
     */
    private void applyFeedback()
    {
        MailAddress address = new MailAddress(getString(R.string.pref_feedback_recv_name),
                getString(R.string.pref_feedback_recv_mailaddress));
        String subject = getString(R.string.pref_feedback_subject);

        toInput.addAddress(address);

        String path = null;
        try
        {
            // Failing to get the path only skips the attachment.
            path = FileManager.getCrashLogPath();
        }
        catch (MailException e)
        {
            e.printStackTrace();
        }

        if (path != null && fileExists(path))
        {
            AttachmentInfo attachmentInfo = AttachmentUtils.fromUri(getContentResolver(), Uri.parse("file://" + path));
            // The name is replaced with the full path, which collectAttachments later stores as
            // the part's local file name.
            attachmentInfo.setName(path);
            addAttachmentView(attachmentInfo);
        }

        subjectEdit.setText(subject);

        appendFeedbackInfo();
        appendOriginalBody();
        contentEdit.requestFocus();
    }

    /**
     * HTML is turned into plain text first; null text still sets the share subject and appends the
     * signature.
     */
    private void applySharedText(String text)
    {
        if (text != null)
        {
            setSharedText(HtmlUtils.htmlToText(text));
        }
        else
        {
            subjectEdit.setText(getString(R.string.mailcompose_share_content));
            appendOriginalBody();
        }
    }

    /**
     * The body is set and focused only when text exists; the subject and signature are set either
     * way.
     */
    private void setSharedText(String text)
    {
        if (text != null)
        {
            contentEdit.setText(text);
            contentEdit.requestFocus();
        }
        subjectEdit.setText(getString(R.string.mailcompose_share_content));
        appendOriginalBody();
    }

    /**
     * True for a file URI, or a URI with no scheme, whose canonical path is the app data directory
     * or lies inside it; content and other schemes give false. Canonical paths resolve ".." and
     * links, and the appended separator keeps a sibling such as dataDir + "2/x" from matching the
     * prefix. When a path cannot be resolved the URI counts as private and is not attached.
     */
    private boolean isPrivateFileUri(Uri uri)
    {
        String scheme = uri.getScheme();
        if (scheme != null && !"file".equalsIgnoreCase(scheme))
        {
            return false;
        }
        String path = uri.getPath();
        if (path == null)
        {
            return false;
        }
        try
        {
            String canonical = new File(path).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        }
        catch (IOException e)
        {
            return true;
        }
    }

    private void attachImage(Intent intent)
    {
        Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri != null && !isPrivateFileUri(uri))
        {
            addAttachmentView(AttachmentUtils.fromUri(getContentResolver(), uri));
        }
        // The image subject is set even when no URI was attached.
        subjectEdit.setText(getString(R.string.mailcompose_share_image));
        appendOriginalBody();
    }

    private void attachFile(Intent intent)
    {
        Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri != null && !isPrivateFileUri(uri))
        {
            addAttachmentView(AttachmentUtils.fromUri(getContentResolver(), uri));
            // Unlike attachImage, the subject is set only when a URI was accepted.
            subjectEdit.setText(getString(R.string.mailcompose_share_file));
        }
        appendOriginalBody();
    }

    private void attachImages(Intent intent)
    {
        ArrayList<Uri> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (list != null)
        {
            for (int i = 0; i < list.size(); ++i)
            {
                Uri uri = list.get(i);
                // Each URI is checked alone; null or private entries are skipped and the rest
                // still attach.
                if (uri != null && !isPrivateFileUri(uri))
                {
                    addAttachmentView(AttachmentUtils.fromUri(getContentResolver(), uri));
                }
            }
        }
        subjectEdit.setText(getString(R.string.mailcompose_share_image));
        appendOriginalBody();
    }

    private void fetchMailDetail()
    {
        if (sourceMail != null)
        {
            // DraftLoadListener receives the fully loaded mail once the asynchronous load
            // completes.
            DraftLoadListener f = new DraftLoadListener(this);
            MailCommands.loadMessageAsync(sourceMail.getId(), f);
        }
    }

    /**
     * Shows the web view with zoom off and lets the body editor shrink to three lines, since the
     * quoted original now sits below it.
     */
    private void configureWebView()
    {
        WebSettings settings = originalWebView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        originalWebView.setVisibility(View.VISIBLE);
        contentEdit.setMinLines(3);
    }

    /**
     * Renders the source mail into the web view through DraftLoadCallback; it is called from the
     * helper classes.
     */
    final void reloadOriginal()
    {
        if (sourceMail != null)
        {
            configureWebView();
            MailCommands.renderMessage(this, sourceMail, null, new DraftLoadCallback(this));
        }
    }

    /**
     * Reply-To, or the sender when there is none, goes to To. Reply-all also adds the source To
     * list to To and the getBccAddresses list to CC, skipping the account address, the reply
     * target and repeats, all compared lowercased and trimmed. Account "me@x", target "a@x" and To
     * ["A@x ", "b@x", "b@x"] add only "b@x" once.
     */
    private void setupReplyRecipients(MessageWrapper mail, Account account, MailComposeAddressInputView toInput,
            MailComposeAddressInputView ccInput, boolean replyAll)
    {
        MailAddress replyTo = mail.getReplyTo();
        if (replyTo == null)
        {
            replyTo = mail.getSender();
        }
        toInput.addAddress(replyTo);

        if (replyAll)
        {
            String mailAddress = null;
            // replyTo is null only when the mail has neither a reply-to nor a sender; then only
            // the account address is excluded.
            if (replyTo == null)
            {
                mailAddress = null;
            }
            else
            {
                mailAddress = replyTo.getMailAddress().toLowerCase().trim();
            }

            String accountAddress = account.getAddress().toLowerCase().trim();

            ArrayList<String> addrList = new ArrayList<String>();
            addrList.add(accountAddress);
            if (mailAddress != null)
            {
                addrList.add(mailAddress);
            }

            addRecipients(toInput, mail.getToAddresses(), addrList);
            addRecipients(ccInput, mail.getBccAddresses(), addrList);

            // The CC area is expanded only when reply-all actually put an address into it.
            if (!TextUtils.isEmpty(ccInput.getText()))
            {
                showCcBccFields();
            }
        }
    }

    /**
     * addrList grows with each accepted address, so later lists are also checked against addresses
     * taken from earlier ones.
     */
    private void addRecipients(MailComposeAddressInputView view, List<MailAddress> addrs, ArrayList<String> addrList)
    {
        for (MailAddress addr : addrs)
        {
            String mailAddress = addr.getMailAddress().toLowerCase().trim();
            if (!addrList.contains(mailAddress))
            {
                addrList.add(mailAddress);
                view.addAddress(addr);
            }
        }
    }

    /**
     * Adds every address as given, with no duplicate check, and returns whether anything was
     * added; a null or empty list returns false.
     */
    private boolean fillRecipients(MailComposeAddressInputView view, List<MailAddress> addrs)
    {
        if (addrs != null && addrs.size() > 0)
        {
            for (MailAddress addr : addrs)
            {
                view.addAddress(addr);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy()
    {
        // Leaving stores a draft only when hasUnsavedContent is true; sendMail clears edited
        // first, so a sent mail is not stored again here.
        if (hasUnsavedContent())
        {
            saveDraft();
        }

        super.onDestroy();
    }

    /**
     * Gives an input's top offset within the scroll content. The CC and BCC inputs sit inside
     * addressesSeparate, so their own getTop is relative to it; BCC is taken to sit one CC height
     * below the container top, and the subject uses its parent's top.
     */
    final int getViewTop(View view)
    {
        int top = 0;
        if (view == ccInput)
        {
            top = addressesSeparate.getTop();
        }
        else if (view == bccInput)
        {
            top = addressesSeparate.getTop() + ccInput.getHeight();
        }
        else if (view == subjectEdit)
        {
            top = ((View) subjectEdit.getParent()).getTop();
        }
        else
        {
            top = view.getTop();
        }
        return top;
    }

    private void postScrollToInput(View view, boolean focus, long delayMillis)
    {
        ScrollToViewRunnable task = new ScrollToViewRunnable(this, focus, view);
        // The delay lets layout settle before ScrollToViewRunnable scrolls and, when focus is
        // true, focuses the view.
        handler.postDelayed(task, delayMillis);
    }

    final void postScrollTo(View view, long delayMillis)
    {
        FocusViewRunnable task = new FocusViewRunnable(this, view);
        handler.postDelayed(task, delayMillis);
    }

    /**
     * When a focused address input shows its suggestion dropdown and its bottom lies more than 3.5
     * item heights below the visible top, scrolls so that bottom sits three item heights plus the
     * margin below it. With height 40, margin 8, top 0, bottom 300 and scrollY 0: 300 > 140, so it
     * scrolls to 300 - 120 - 8 = 172.
     */
    final void scrollToFocusedInput()
    {
        int top = 0;
        MailComposeAddressInputView view = null;
        if (toInput.isInputFocused())
        {
            top = 0;
            view = toInput;
        }
        else if (ccInput.isInputFocused())
        {
            // CC and BCC both add the container top, since their own bottom is measured inside
            // addressesSeparate.
            top = addressesSeparate.getTop();
            view = ccInput;
        }
        else if (bccInput.isInputFocused())
        {
            top = addressesSeparate.getTop();
            view = bccInput;
        }

        if (view.isDropDownShowing())
        {
            if (view.getBottom() + top - scrollView.getScrollY() > addressItemButtonHeight * 3 + addressItemButtonHeight
                    / 2)
            {
                scrollView.scrollTo(0, top + view.getBottom() - addressItemButtonHeight * 3
                        - addressContainerMarginBottom);
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.mailcompose_top_ibtn_back:
            ViewUtils.hideKeyboard(this, scrollView);
            onBackPressed();
            break;
        case R.id.mailcompose_top_ibtn_send:
            onSendClicked();
            break;
        case R.id.mailcompose_btn_add_attachment:
            showAttachmentMenu();
            break;
        case R.id.mailcompose_addresses_combine:
            // Tapping the summary line opens both fields and puts focus in CC.
            showCcBccFields();
            ccInput.requestInputFocus();
            break;
        case R.id.mailcompose_from_tv:
        case R.id.mailcompose_btn_select_sender:
            // Show selected account and account list which is able to send
            // mail.
            if (selectSenderButton.isSelected())
            {
                selectSenderButton.setSelected(false);
                if (senderPopup != null)
                {
                    senderPopup.dismiss();
                    senderPopup = null;
                }
            }
            else
            {
                selectSenderButton.setSelected(true);
                showSenderPopup();
            }

            break;
        case ATTACHMENT_DELETE:
            // The delete button's tag is its row. A row still in attachmentViews is loading and
            // carries its load task as tag, so the task is cancelled first; the field hides when
            // its last row goes, and removeAttachment updates the list and send button.
            View parent = (View) view.getTag();
            if (attachmentViews.contains(parent))
            {
                BaseTask task = (BaseTask) parent.getTag();
                task.cancel(true);
            }
            attachmentsLayout.removeView(parent);
            if (attachmentsLayout.getChildCount() <= 0)
            {
                attachmentFieldLayout.setVisibility(View.GONE);
            }
            removeAttachment(parent);
            break;
        default:
            break;
        }
    }

    /**
     * Lists every address of the account in a popup as wide as the screen minus both margins,
     * anchored below the sender text; ContactItemClickListener gets the same address list, so a
     * clicked position maps to its address.
     */
    private void showSenderPopup()
    {
        ViewUtils.hideKeyboard(this, scrollView);

        List<String> list = new ArrayList<String>();
        List<MailAddress> mailAddresses = account.getMailAddresses();
        for (MailAddress mailAddress : mailAddresses)
        {
            list.add(mailAddress.getMailAddress());
        }

        // show popup window.
        Resources res = getResources();
        int leftMargin = res.getDimensionPixelSize(R.dimen.compose_selectsender_popup_leftmargin);
        int rightMargin = res.getDimensionPixelSize(R.dimen.compose_selectsender_popup_rightmargin);
        int windowWidth = ViewUtils.getScreenWidth(this) - leftMargin - rightMargin;

        PopupMenuAdapter adapter = new PopupMenuAdapter(this,
                R.layout.mail_compose_selectsender_menu_item, list);
        senderPopup = new PopupMenuHelper(MailComposeActivity.this, adapter, windowWidth);
        senderPopup.setOnItemClickListener(new ContactItemClickListener(this, mailAddresses));
        senderPopup.getPopupWindow().setAnimationStyle(R.anim.fade_in);
        senderPopup.showAsDropDown(fromText, 0, 0);
        senderPopup.setOnDismissListener(new PopupDismissListener(this));
    }

    private void showCcBccFields()
    {
        addressesCombined.setVisibility(View.GONE);
        addressesSeparate.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
        // Image and file picks share this code; the returned URI becomes an attachment row, or a
        // toast when AttachmentUtils yields nothing usable.
        case REQUEST_ADD_IMAGE:
            if (resultCode == RESULT_OK && data != null)
            {
                addAttachmentView(AttachmentUtils.fromUri(getContentResolver(), data.getData()));
            }
            break;
        case REQUEST_SELECT_ADDRESS:
            if (resultCode == RESULT_OK && data != null)
            {
                if (ownAddressInput != null)
                {
                    // The selection itself comes from MailCommands, not from the result intent;
                    // adding contacts enables send and counts as an edit.
                    ownAddressInput.addAddresses(MailCommands.getSelectedContacts());
                    updateSendButton();
                    if (!edited)
                    {
                        edited = true;
                    }
                }
            }
            break;
        default:
            break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // The header back button also ends here, so both ask to save when something is unsaved.
        handleBackPressed();
    }

    /**
     * Checks run in order: edited, address validity, then empty subject; only when all pass does
     * sendMail run. sendMail clears edited, so a repeated tap while the screen closes only logs.
     */
    private void onSendClicked()
    {
        if (!edited)
        {
            Log.i("MailComposeActivity", "multiple click while in sending mail");
            return;
        }

        String invalidAddresses = getInvalidAddresses();
        if (invalidAddresses != null)
        {
            showInvalidAddressDialog(invalidAddresses);
            return;
        }

        // An empty subject opens a confirmation; CancelDialogListener handles its positive button.
        if (TextUtils.isEmpty(subjectEdit.getText()))
        {
            showEmptySubjectDialog();
            return;
        }

        sendMail();
    }

    final void hideEmptyCcBcc()
    {
        // Collapses back to the summary line only while both CC and BCC are empty.
        if (addressesSeparate.getVisibility() == View.VISIBLE && TextUtils.isEmpty(ccInput.getText().toString())
                && TextUtils.isEmpty(bccInput.getText().toString()))
        {
            addressesCombined.setVisibility(View.VISIBLE);
            addressesSeparate.setVisibility(View.GONE);
        }
    }

    private void showAttachmentMenu()
    {
        // Index 0 is the image item and index 1 the other-file item; ComposeMenuListener receives
        // the chosen index.
        String items[] = new String[2];
        int i = 0;
        items[i++] = getString(R.string.mailcompose_add_image);
        items[i++] = getString(R.string.mailcompose_add_other);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.mail_move_to_folder_dialog_item,
                R.id.mail_folder_account_list_item_name, items);
        ViewUtils
                .showListDialog(this, getString(R.string.mailcompose_add_attachment), adapter, new ComposeMenuListener(this));
    }

    final void pickImage()
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // A chooser lets the user pick among image apps; with none installed a toast is shown
            // instead.
            Intent wrapperIntent = Intent.createChooser(intent, getString(R.string.mailcompose_add_attachment));
            startActivityForResult(wrapperIntent, REQUEST_ADD_IMAGE);
        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
            ViewUtils.showToast(MailComposeActivity.this, R.string.mailcompose_error_addattachment_no_app, Toast.LENGTH_SHORT);
        }
    }

    final void pickFile()
    {
        // Uses the image request code, so the chosen file goes through the same result branch.
        FileExplorerActivity.start(this, REQUEST_ADD_IMAGE);
    }

    /**
     * Inflates an attachment row and returns it, or shows a toast and returns null when the
     * attachment or its name is null. The getMimeType value picks the icon and fills the name
     * label; the delete button's tag is the row and the row's tag is the attachment. Adding a row
     * counts as an edit.
     */
    private View addAttachmentView(AttachmentInfo attachment)
    {
        View child = null;
        if (attachment != null && attachment.getName() != null)
        {
            child = getLayoutInflater().inflate(R.layout.mail_compose_attachment, null);
            ImageView icon = (ImageView) child.findViewById(R.id.attachment_icon);
            TextView nameText = (TextView) child.findViewById(R.id.attachment_filename);
            TextView sizeText = (TextView) child.findViewById(R.id.attachment_filesize);
            ImageButton delete = (ImageButton) child.findViewById(R.id.attachment_delete);

            icon.setImageResource(AttachmentUtils.getIconResId(attachment.getMimeType()));
            nameText.setText(attachment.getMimeType());
            sizeText.setText(Formatter.formatFileSize(this, attachment.getSize()));
            delete.setOnClickListener(this);
            delete.setTag(child);
            child.setTag(attachment);
            attachmentsLayout.addView(child);
            attachmentFieldLayout.setVisibility(View.VISIBLE);

            if (!edited)
            {
                edited = true;
            }
        }
        else
        {
            ViewUtils.showToast(this, R.string.mailcompose_attachment_unsupport, Toast.LENGTH_SHORT);
        }

        return child;
    }

    private void handleBackPressed()
    {
        // Nothing unsaved closes at once; otherwise the user is asked whether to keep a draft.
        if (!hasUnsavedContent())
        {
            closeActivity();
        }
        else
        {
            showSaveDraftDialog();
        }
    }

    final void closeActivity()
    {
        finish();
        // finish first, then the closing animation for this transition.
        overridePendingTransition(R.anim.keep_unchanged, R.anim.scale_down);
    }

    /**
     * True only when edited is set, some field has non-blank text, no attachment is still loading
     * and no send is in progress. With edited set but only spaces in the subject and every other
     * field empty, it is false and leaving closes without asking.
     */
    private boolean hasUnsavedContent()
    {
        return edited
                && (!TextUtils.isEmpty(toInput.getText().toString().trim())
                        || !TextUtils.isEmpty(ccInput.getText().toString().trim())
                        || !TextUtils.isEmpty(bccInput.getText().toString().trim())
                        || !TextUtils.isEmpty(subjectEdit.getText().toString().trim()) || !TextUtils
                            .isEmpty(contentEdit.getText().toString().trim())) && attachmentViews.size() <= 0
                && !saving;
    }

    private void showSaveDraftDialog()
    {
        // The positive button shows the save label and the negative the discard label; what each
        // does lives in the listener passed beside it.
        ViewUtils.showAlertDialog(this, getString(R.string.tip), getString(R.string.mailcompose_wanna_save_draft),
                getString(R.string.mailcompose_button_save), new DiscardConfirmListener(this),
                getString(R.string.mailcompose_button_discard), new KeepDraftDialogListener(this));
    }

    private void showInvalidAddressDialog(String invalidAddresses)
    {
        // The joined invalid addresses are put into the message, and the only button just closes
        // it.
        String msg = getString(R.string.mailcompose_invalidaddress_msg, invalidAddresses);
        ViewUtils.showAlertDialog(this, getString(R.string.tip), msg,
                getString(R.string.mailcompose_invalidaddress_ok), null, null, null);
    }

    private void showEmptySubjectDialog()
    {
        ViewUtils.showAlertDialog(this, getString(R.string.mailcompose_dlg_subject_empty_title),
                getString(R.string.mailcompose_dlg_subject_empty_msg),
                getString(R.string.mailcompose_dlg_subject_empty_yes), new CancelDialogListener(this),
                getString(R.string.mailcompose_dlg_subject_empty_no), null);
    }

    /**
     * Turns each attachment part of the loaded draft into a row. Displayable parts use their local
     * file name; the others get a row with an empty name, a progress bar and a load task from
     * openAttachmentInFolder. Such a row's tag becomes the task and it joins attachmentViews,
     * which keeps send disabled and the waiting view up until removeAttachment empties the list.
     */
    final void restoreAttachments(MessageWrapper draft)
    {
        if (draft != null)
        {
            for (MessagePart part : (List<MessagePart>) draft.getLabels())
            {
                if (part.isAttachment())
                {
                    AttachmentInfo attachment = new AttachmentInfo();
                    // The part name goes into the mime-type slot, the slot collectAttachments
                    // reads back as file name.
                    attachment.setMimeType(part.getName());
                    attachment.setSize(part.getSize().longValue());
                    if (part.isDisplayable())
                    {
                        attachment.setName(part.getLocalFileName());
                        addAttachmentView(attachment);
                    }
                    else
                    {
                        setLoading(true);
                        // An empty name is still non-null, so addAttachmentView accepts the row.
                        attachment.setName("");
                        View child = addAttachmentView(attachment);
                        if (child != null)
                        {
                            ProgressBar progressbar = (ProgressBar) child.findViewById(R.id.attachment_progressBar);
                            progressbar.setVisibility(View.VISIBLE);
                            // Maximum 100, so ComposeUploadCallback can report progress as a
                            // percentage.
                            progressbar.setMax(100);
                            ComposeUploadCallback c = new ComposeUploadCallback(this, child, attachment, part,
                                    progressbar);
                            BaseTask task = MailCommands.openAttachmentInFolder(draft, part, c);
                            child.setTag(task);
                            attachmentViews.add(child);
                            sendButton.setEnabled(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets saving before the load starts, so removeAttachment keeps the waiting view and send
     * stays disabled while ComposeSendCallback handles the loaded mail.
     */
    final void sendWithAttachments(MessageWrapper draft)
    {
        if (draft != null)
        {
            saving = true;
            MailCommands.loadMessageInCurrentFolder(draft, new ComposeSendCallback(this));
            setLoading(true);
            sendButton.setEnabled(false);
        }
    }

    /**
     * Drops a finished or deleted row from the loading list, re-checks send, and hides the waiting
     * view only when nothing is loading and no send is in progress.
     */
    final void removeAttachment(View child)
    {
        if (child != null)
        {
            attachmentViews.remove(child);
        }
        updateSendButton();
        if (attachmentViews.size() <= 0 && !saving)
        {
            setLoading(false);
        }
    }

    /**
     * The waiting text replaces the body editor and web view while loading, and they swap back
     * afterwards.
     */
    private void setLoading(boolean flag)
    {
        if (flag)
        {
            waitingText.setVisibility(View.VISIBLE);
            contentEdit.setVisibility(View.GONE);
            originalWebView.setVisibility(View.GONE);
        }
        else
        {
            waitingText.setVisibility(View.GONE);
            contentEdit.setVisibility(View.VISIBLE);
            originalWebView.setVisibility(View.VISIBLE);
        }
    }

    final boolean isRecipientsEmpty()
    {
        // Compares the raw input text, trimmed, not the parsed address lists.
        return TextUtils.isEmpty(toInput.getText().toString().trim())
                && TextUtils.isEmpty(ccInput.getText().toString().trim())
                && TextUtils.isEmpty(bccInput.getText().toString().trim());
    }

    // 所有收件人框都是空则不能创建草稿
    final boolean updateSendButton()
    {
        // Only ever enables the button; code elsewhere disables it directly. The return value
        // tells whether it was enabled.
        if (attachmentViews.size() <= 0 && !saving && !isRecipientsEmpty())
        {
            sendButton.setEnabled(true);
            return true;
        }
        return false;
    }

    /**
     * Copies the form into draftMail; complete is true for sending and false for a stored draft,
     * and its negation is passed to composeEditorHtml.
     */
    private void buildDraft(boolean complete)
    {
        if (draftMail == null)
        {
            draftMail = new MessageWrapper();
            draftMail.setId(Long.valueOf(-1));
            draftMail.setThreadId(Long.valueOf(-1));
            draftMail.setSubject("163ANDROID-LOCAL-DRAFT-BOX");
            draftMail.addHeader("X-Mailer", "Netease Android Mail");
            draftMail.setPriority(3);
            // For replies, CC is set from the source getFrom value and To is the source getTo
            // string with that value appended, or the getFrom value alone when getTo is null.
            if ((ACTION_REPLY.equals(action) || ACTION_REPLY_ALL.equals(action)) && sourceMail != null)
            {
                String cc = sourceMail.getFrom();
                draftMail.setCc(cc);
                String to = sourceMail.getTo();
                if (to != null)
                {
                    to += cc;
                }
                else
                {
                    to = cc;
                }
                draftMail.setTo(to);
            }
        }

        // The sender stored as fromText's tag, when it is a MailAddress, wins; otherwise the
        // account's primary address is used.
        Object senderObj = fromText.getTag();
        if (senderObj != null && senderObj instanceof MailAddress)
        {
            draftMail.setSender((MailAddress) senderObj);
        }
        else
        {
            draftMail.setSender(account.getPrimaryAddress());
        }
        // The CC input is stored through setBccAddresses and the BCC input through setCcAddresses,
        // matching loadDraft; the subject text is stored through setUid.
        draftMail.setToAddresses(getAddressList(toInput));
        draftMail.setBccAddresses(getAddressList(ccInput));
        draftMail.setCcAddresses(getAddressList(bccInput));
        draftMail.setUid(subjectEdit.getText().toString());

        List<MessagePart> parts = draftMail.getLabels();
        // Parts are cleared and rebuilt on every call so repeated builds do not pile up
        // duplicates.
        parts.clear();
        collectAttachments(parts);
        // Checked before forwarded parts are added, so only attachment rows the user sees mark the
        // draft through setSigned.
        if (parts.size() > 0)
        {
            draftMail.setSigned(true);
        }
        collectForwardAttachments(parts);
        draftMail.setLabels(parts);

        String body = contentEdit.getText().toString();
        // The plain body is stored through setAccountEmail, the combined HTML through
        // setAccountId.
        draftMail.setAccountEmail(body);
        String quote = quoteHtml;
        // With a source mail the quote is its display text; for a draft edit only the second piece
        // of the split editor HTML is kept, and quoteHtml is inserted into it when present.
        // Without a source the quote is quoteHtml alone, which may be null.
        if (sourceMail != null)
        {
            quote = MailCommands.getDisplayText(account, sourceMail);
            if (ACTION_EDIT_DRAFT.equals(action))
            {
                quote = HtmlUtils.splitEditorHtml(quote)[1];
            }
            if (quoteHtml != null)
            {
                quote = HtmlUtils.insertIntoHtml(quote, quoteHtml);
            }
        }
        draftMail.setAccountId(HtmlUtils.composeEditorHtml(quote, body, !complete));
        draftMail.setReceivedDate(new Date());
    }

    /**
     * Every row's tag must be an AttachmentInfo; a row still loading carries its BaseTask instead
     * until removeAttachment drops it. The mime-type slot supplies file name, name and content
     * type, and the name slot the local file name.
     */
    private void collectAttachments(List<MessagePart> parts)
    {
        int count = attachmentsLayout.getChildCount();
        for (int i = 0; i < count; ++i)
        {
            View child = attachmentsLayout.getChildAt(i);
            AttachmentInfo attachment = (AttachmentInfo) child.getTag();
            MessagePart part = new MessagePart();

            part.setAttachment();
            part.setFileName(attachment.getMimeType());
            part.setName(attachment.getMimeType());
            part.setLocalFileName(attachment.getName());
            part.setSize(Long.valueOf(attachment.getSize()));
            part.setDownload(true);
            part.setContentType(AttachmentUtils.getMimeType(attachment.getMimeType()));

            parts.add(part);
        }
    }

    /**
     * Adds the source mail's inline displayable parts, skipping the two internal body content
     * types; the same part objects are added, not copies.
     */
    private void collectForwardAttachments(List<MessagePart> parts)
    {
        if (sourceMail != null)
        {
            for (MessagePart part : (List<MessagePart>) sourceMail.getLabels())
            {
                if (part.isInline() && part.isDisplayable())
                {
                    if (!part.getContentType().equalsIgnoreCase("androidmail/html")
                            && !part.getContentType().equalsIgnoreCase("androidmail/text"))
                    {
                        parts.add(part);
                    }
                }
            }
        }
    }

    /**
     * Builds a bit mask: 0x01 when any part is an attachment, 0x02 when any inline part is not
     * displayable. Masks 1, 2 and 3 pick a message and show a dialog handing the mask to
     * SaveOptionsListener; mask 0 returns without one. One attachment plus one undisplayable
     * inline part gives 3. sourceMail must be set.
     */
    final void showForwardAttachmentDialog()
    {
        int count = 0;

        for (MessagePart part : (List<MessagePart>) sourceMail.getLabels())
        {
            if (part.isAttachment())
            {
                count |= 0x01;
            }
            else if (part.isInline())
            {
                if (!part.isDisplayable())
                {
                    count |= 0x02;
                }
            }
        }

        String msg = null;
        if (count == 0x01)
        {
            msg = getString(R.string.mailcompose_forward_addattachment_msg);
        }
        else if (count == 0x02)
        {
            msg = getString(R.string.mailcompose_forward_inline_msg);
        }
        else if (count == 0x03)
        {
            msg = getString(R.string.mailcompose_forward_addattachment_inline_msg);
        }
        else
        {
            return;
        }

        ViewUtils.showAlertDialog(this, null, msg, getString(R.string.mailcompose_forward_addattachment_yes),
                new SaveOptionsListener(this, count),
                getString(R.string.mailcompose_forward_addattachment_no), null);
    }

    final void deleteEditedDraft()
    {
        // Only a draft being edited is removed, by the id it was opened with.
        if (ACTION_EDIT_DRAFT.equals(action))
        {
            if (sourceMail != null)
            {
                MailCommands.deleteDraft(sourceMail.getId().longValue());
            }
        }
    }

    final void sendFeedbackLog()
    {
        // The crash log is deleted only for ACTION_SEND with the feedbackto scheme; a feedbackto
        // launch through SENDTO or VIEW keeps it.
        if (Intent.ACTION_SEND.equals(action))
        {
            String scheme = getIntent().getScheme();
            if (scheme != null && scheme.equals("feedbackto"))
            {
                try
                {
                    String filePath = FileManager.getCrashLogPath();
                    FileManager.deleteFileAtPath(filePath);
                }
                catch (MailException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private void saveDraft()
    {
        // Builds the draft with complete set to false; DraftSaveCallback receives the result.
        buildDraft(false);
        MailCommands.createDraft(account, draftMail, new DraftSaveCallback(this));
    }

    /**
     * Offline, only a toast is shown and the form stays open. Online, it shows the sending
     * notification, builds the complete mail and hands it to createDraft with MailSendCallback;
     * edited is cleared before finish so onDestroy does not store a second draft.
     */
    final void sendMail()
    {
        if (!NetworkMonitor.getInstance().isConnected()) // Offline
        {
            ViewUtils.showToast(this, R.string.login_error_network, Toast.LENGTH_SHORT);
        }
        else
        // Online
        {
            MailNotifier.getInstance(this).showSendingNotification();

            buildDraft(true);
            MailCommands.createDraft(account, draftMail, new MailSendCallback(this));
            edited = false;
            finish();
        }
    }

    /**
     * An input with no parsed addresses yields an empty list, so the draft setters never get null.
     */
    private List<MailAddress> getAddressList(MailComposeAddressInputView att)
    {
        List<MailAddress> addrs = att.getAddressList();
        if (addrs == null)
        {
            addrs = new ArrayList<MailAddress>();
        }
        return addrs;
    }

    private String filterAddresses(String text)
    {
        // the valid addresses are not processed
        if (TextUtils.isEmpty(text))
        {
            return "";
        }

        // merge the invalid addresses, in the format of ,"addr1","addr2"
        StringBuffer buffer = new StringBuffer("");
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(text);
        for (Rfc822Token token : tokens)
        {
            String address = token.getAddress();
            if ((!TextUtils.isEmpty(address)) && (!addressFilter.isEmailValid(address)))
            {
                buffer.append(COMMA);
                buffer.append('\"');
                buffer.append(address);
                buffer.append('\"');
            }
        }
        return buffer.toString();
    }

    private String getInvalidAddresses()
    {
        // Each input adds its own comma-led part, so a single strip of the first comma fixes the
        // whole: ",\"foo\",\"bar\"" becomes "\"foo\",\"bar\"". All valid gives null.
        String invalid = filterAddresses(toInput.getText().toString()) + filterAddresses(ccInput.getText().toString())
                + filterAddresses(bccInput.getText().toString());

        if (invalid.length() > 0)
        {
            // remove the leading COMMA
            invalid = invalid.substring(COMMA.length());
        }
        else
        {
            invalid = null;
        }

        return invalid;
    }

    /**
     * These listeners are created in field initializers, which all run during construction, before
     * onCreate, whatever their position in the file; initViews attaches them.
     */
    private final TextView.OnEditorActionListener editorActionListener = new EditorActionListener(this);

    private final View.OnClickListener buttonClickListener = new AddRecipientClickListener(this);

    private DropDownShowListener onShowListener = new AddressInputCallback(this);

    private View.OnFocusChangeListener focusListener = new ComposeFocusListener(this);

    private final TextWatcher textWatcher = new BodyTextWatcher(this);
    /**
     * Rows whose attachment is still loading; while it is not empty, send stays disabled,
     * hasUnsavedContent is false and the waiting view stays up.
     */
    private List<View> attachmentViews = new ArrayList<View>();

    TaskCallback taskCallback = new ReplyForwardCallback(this);

    /**
     * Builds an explicit intent carrying the action and the mail id that onCreate reads back.
     */
    private static void startCompose(Context context, String action, long mailId)
    {
        Intent intent = new Intent(context, MailComposeActivity.class);
        intent.putExtra(EXTRA_MAIL_ID, mailId);
        intent.setAction(action);
        context.startActivity(intent);
    }

    public static void startReply(Context context, long mailId, boolean replyAll)
    {
        // The flag only chooses between the reply and reply-all actions; setupReplyRecipients does
        // the rest.
        startCompose(context, replyAll ? ACTION_REPLY_ALL : ACTION_REPLY, mailId);
    }

    public static void startForward(Context context, long mailId)
    {
        // loadSourceMail builds the forward header for this action.
        startCompose(context, ACTION_FORWARD, mailId);
    }

    public static void startEditDraft(Context context, long mailId)
    {
        // onCreate routes this action to loadDraft, and deleteEditedDraft removes the original
        // draft for it.
        startCompose(context, ACTION_EDIT_DRAFT, mailId);
    }
}
