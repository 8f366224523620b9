/*
 * Static entry points that connect the UI layer to the local mail store and to background network
 * work. Reads and local edits go straight to the DataManager singleton. Network work is wrapped in
 * BaseTask subclasses that are started at once and then returned; a few tasks are instead built on
 * the shared TaskQueue, and it is the queue that gets started. Local cache changes such as
 * removals and read or flag marks are applied before the matching task starts. The literal tag
 * "flaged" is handled throughout as the starred view, whose messages each carry their own folder
 * tag in getSubject. Synchronous helpers such as sendMessage, saveFetchedMessage and
 * prepareAccount are package-private.
 */
package com.netease.mobimail.command;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;

import com.netease.mobimail.exception.ConnectionManager;
import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.data.ContactEntry;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.ContactCard;
import com.netease.mobimail.model.FolderType;
import com.netease.mobimail.model.ListItemState;
import com.netease.mobimail.model.MailAddress;
import com.netease.mobimail.model.MessageData;
import com.netease.mobimail.model.MessagePart;
import com.netease.mobimail.model.MessageWrapper;
import com.netease.mobimail.model.ServerConfig;
import com.netease.mobimail.model.ServerConfig2;
import com.netease.mobimail.model.ServerSettings;
import com.netease.mobimail.mail.loader.AccessRule;
import com.netease.mobimail.mail.loader.MailLoaderFactory;
import com.netease.mobimail.net2.NetSchedulerFacade;
import com.netease.mobimail.net2.TaskQueue;
import com.netease.mobimail.notification.MailNotifier;
import com.netease.mobimail.util.AttachmentUtils;
import com.netease.mobimail.util.HtmlUtils;
import com.netease.mobimail.util.MailUtils;
import com.netease.mobimail.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Every member is static, and shared state lives in the DataManager singleton, the queue and the
 * listener list below.
 */
public final class MailCommands {

    /**
     * Matches "<" followed by "img" in any case and at least one whitespace character, so "<IMG
     * src=..." matches but "<img>" and "<imgx" do not.
     */
    private static final Pattern imgTagPattern = Pattern.compile("<(?i)img\\s+");
    /**
     * Matches "background" or "background-image" followed by ':', '|' or '=' (the class also takes
     * '|') and at least one more character, e.g. "background:url(a.png)" or
     * "background=\"a.png\"".
     */
    private static final Pattern backgroundStylePattern = Pattern.compile("(?i)background(-image)?[:|=].+");

    /**
     * Shared queue singleton; loadMessages, fetchMessages and refreshMessages hand it to their
     * tasks and start it instead of the task.
     */
    private static TaskQueue taskManager = TaskQueue.getInstance();

    static TaskCallback callback;

    /**
     * Raw list of OperationListener instances; addListener and removeListener check contains
     * first, so each listener, by equals, is held at most once.
     */
    static List listeners = new ArrayList();
    static String lastQuery = "";

    public static void addListener(OperationListener listener) {
        if ( !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(OperationListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * The application context, not the one passed in, is stored on MailUtils, and the
     * ConnectionManager is initialized; both steps run before the start-service task is started,
     * and the task is returned already running.
     */
    public static BaseTask initialize(Context context, TaskCallback callback){
        MailUtils.setContext(context.getApplicationContext());
        ConnectionManager.getInstance().initialize();
        BaseTask task = new StartServiceTask(callback, context);
        task.start();

        return task;
    }
    
    /**
     * Builds a ServerConfig for the account's domain from the enterprise server settings, stores
     * it as a provider, then fills the account from that provider. All four sections (two CardDAV
     * entries, IMAP and SMTP) must be present. A missing section only clears success, so the
     * sections that are present are still read. After that a MailException with code 34 is thrown
     * before anything is stored.
     */
    static void prepareAccount(final Account account) throws MailException {
        DataManager dataManager = DataManager.getInstance();
        ServerSettings settings = NetSchedulerFacade.getEnterpriseConfig(account);
        boolean success = true;

        ServerConfig2 smtp;
        ServerConfig2 imap;
        ServerConfig2 cardDav2;
        ServerConfig2 cardDav1;

        ServerConfig config = new ServerConfig();
        config.setServerHost(account.getDomain());
        cardDav1 = settings.getQiyeCardDav();
        // The first CardDAV entry's server goes into the proxy path and the second's into the
        // proxy host.
        if ( cardDav1 != null) {
            config.setProxyPath(cardDav1.getServer());
        }
        else {
            success = false;
        }
        cardDav2 = settings.getCardDav();
        if ( cardDav2 != null) {
            config.setProxyHost(cardDav2.getServer());
        }
        else {
            success = false;
        }

        imap = settings.getImap();
        if( imap != null) {
            config.setImapPort(imap.getPort());
            config.setImapsPort(imap.getSslPort());
            config.setUserName(imap.getServer());
        }
        else {
            success = false;
        }

        smtp = settings.getSmtp();
        if ( smtp != null) {
            config.setSmtpPort(smtp.getPort());
            config.setSmtpsPort(smtp.getSslPort());
            config.setUserDomain(smtp.getServer());
        }
        else {
            success = false;
        }

        if ( !success) {
            throw new MailException(34);
        }

        // Providers are looked up by server host, which is the account domain set above, so a
        // second call for the same domain updates instead of adding; fillAccountFromProvider runs
        // last so it sees the config just stored.
        if (dataManager.getProvider(config.getServerHost()) == null) {
            dataManager.addProvider(config);
        } else {
            dataManager.updateProvider(config);
        }
        dataManager.fillAccountFromProvider(account);
    }

    public static boolean isInitialized() {
        return DataManager.getInstance().isInitialized();
    }
    /**
     * As with the other task starters here, the task is already started when it is returned.
     */
    public static BaseTask syncFolders(Account account, boolean bPush, TaskCallback callback){
        BaseTask task = new LoginTask(account, bPush, callback);
        task.start();

        return task;
    }

    public static BaseTask refreshFolder(String folderId, TaskCallback callback){
        BaseTask task = new LoadMailboxTask(folderId, callback);
        task.start();

        return task;
    }

    public static BaseTask loadMessages(Account account, List uids, TaskCallback callback) {
        // The task is built with the shared queue, and it is the queue that is started, not the
        // task. fetchMessages and refreshMessages follow the same form.
        BaseTask task = new FetchHeadersTask(Objects.requireNonNull(taskManager), account, uids, callback);
        taskManager.start();

        return task;
    }

    /**
     * Takes whatever account is current at the moment of the call.
     */
    public static BaseTask fetchMessages(String folder, int pageSize, boolean preferLocal, ResultListener listener) {
        return fetchMessages(getCurrentAccount(), folder, pageSize, preferLocal, listener);
    }

    public static BaseTask fetchMessages(Account account, String folder, int pageSize, boolean preferLocal, ResultListener listener) {
        BaseTask task = new FetchMailsTask(Objects.requireNonNull(taskManager), account, folder, pageSize, preferLocal, listener);
        taskManager.start();

        return task;
    }

    /**
     * The literal tag "flaged" selects the starred view across folders; any other tag goes to
     * copyCachedMessages for that folder.
     */
    public static List listMessages(Account account, String tag) {
        DataManager dm = DataManager.getInstance();
        return  "flaged".equals(tag) ? dm.getStarredMails(account) : dm.copyCachedMessages(account, tag);
    }

    static BaseTask saveFetchedMessage(Account account, MessageWrapper mail, ResultListener listener){
        BaseTask task =  new SaveMailTask2(account, mail, listener);
        task.start();

        return task;
    }

    public static BaseTask updateMessages(Account account, Map uidTagMap, TaskCallback callback) {
        BaseTask task = new LoadMailsTask(account, uidTagMap, callback);
        task.start();

        return task;
    }

    public static List listMessagesInFolder(String tag) {
        DataManager dm = DataManager.getInstance();
        Account account = dm.getCurrentAccount();

        return listMessages(account, tag);
    }

    /**
     * Returns 0 on success or the MailException error code. The named account becomes the current
     * one, and INBOX is selected on it.
     */
    public static int switchAccount(String name){

        int ret = 0;

        try{
            Account account = DataManager.getInstance().getAccountByName(name);
            DataManager.getInstance().switchCurrentAccount(account);

            // With a null name the lookup result is still passed to switchCurrentAccount, but no
            // mailbox is selected.
            if ( name != null ) {
                setCurrentMailbox("INBOX");
            }

        } catch ( MailException mailExp) {
            ret = mailExp.getErrorCode();
        }

        return ret;
    }

    /**
     * Returns 0.
     */
    public static int setCurrentMailbox(String folder) {
        int ret = 0;

        DataManager.getInstance().setCurrentMailbox(getCurrentAccount(), folder);

        return ret;
    }


    public static Account getAccountByName(String id) {
        return DataManager.getInstance().getAccountByName(id);
    }

    public static Account getAccountById(long id) {
        return DataManager.getInstance().getAccountById(id);
    }

    public static List getAccounts() {
        return DataManager.getInstance().getAccounts();
    }

    public static Account getCurrentAccount(){
        return DataManager.getInstance().getCurrentAccount();
    }

    /**
     * A null tag falls back to the account's current mailbox. Returns null when the store has no
     * state for the id under that tag, otherwise a new wrapper around that state.
     */
    public static MessageWrapper loadMessage(Long mailId, String tag) {
        DataManager dm = DataManager.getInstance();
        Account account = dm.getCurrentAccount();

        tag = (tag == null ? dm.getCurrentMailbox(account) : tag);
        MessageData msg = dm.getMessageState(account, tag, mailId);
        MessageWrapper message = null;

        if ( msg != null ) {
            message = new MessageWrapper();
            message.setData(msg);
        }

        return message;
    }

    public static BaseTask loadMessageAsync(Long mailId, TaskCallback callback) {
        BaseTask task = new LoadMailTask(mailId, callback);
        task.start();

        return task;
    }

    /**
     * getSubject is used as the message's folder tag here, as it is in the delete and move paths.
     * Drafts are always allowed; otherwise the access rule of the list loader for that folder type
     * decides.
     */
    public static boolean isAllowed(MessageWrapper message, Account account) {
        FolderType tag = account.getMailboxType(message.getSubject());
        final AccessRule rule = MailLoaderFactory.getMailListLoader(tag);

        return (message.isDraft() ? true : rule.isAllowed());
    }

    public static BaseTask saveMessage(Account account, MessageWrapper message, int minWidthDp, TaskCallback callback){
        BaseTask task = new ProcessMailContentTask(message, account, minWidthDp, callback);
        task.start();

        return task;
    }

    /**
     * Returns the body to show as HTML. Inline parts are read first, then the body stored on the
     * message, then the value of getAccountEmail. Plain-text results are converted to HTML before
     * they are returned.
     */
    public static String getDisplayText(final Account account, MessageWrapper message) {
        String result = null;
        boolean plain = false;

        // The first inline part of type androidmail/html or androidmail/text whose local file
        // reads without a MailException wins; a failed read moves on to the next part. A text part
        // sets plain so the result is converted below.
        for(MessagePart labl: (List<MessagePart>) message.getLabels()) {
            if ( labl.isInline()) {
                String contentType = labl.getContentType();

                if ("androidmail/html".equalsIgnoreCase(contentType) ||
                    "androidmail/text".equalsIgnoreCase(contentType)) {

                    plain = "androidmail/text".equalsIgnoreCase(contentType);
                    try {
                        result = FileManager.readFileText(labl.getLocalFileName(), -1, labl.getCharset());
                        break;
                    } catch (MailException ignore) {}
                }
            }
        }

        // Used when no part gave text or the text read was empty. The body stored through
        // setAccountId is taken as HTML. If that is empty too, getAccountEmail is taken as plain
        // text, with null becoming an empty string.
        if (TextUtils.isEmpty(result)) {
            result = message.getAccountId();
            plain = false;

            if (TextUtils.isEmpty(result)) {
                result = message.getAccountEmail();
                if (result == null) {
                    result = "";
                }
                plain = true;
            }
        }

        // e.g. a text part or the getAccountEmail fallback both pass through textToHtml, so
        // callers always get HTML back.
        if (plain) {
            result = HtmlUtils.textToHtml(result);
        }

        return result;
    }
    /**
     * Finds attachments that have no preview and gives each one the link found for it in the
     * body's attachment block. The block is then stripped from the body. Returns the stripped
     * body, or the body unchanged when the pattern finds no block.
     */
    public static String restoreAttachmentLinks(final Account account, final MessageWrapper message, String body) throws MailException {
        // restore attachment links
        List pendingList = new ArrayList();

        for (MessagePart label : (List<MessagePart>) message.getLabels()){
            if (label.isAttachment() && TextUtils.isEmpty(label.getPreview())) {
                pendingList.add(label);
            }
        }

        Document doc = null;
        Matcher matcher = attachDownBlockPattern.matcher(body);
        boolean hasDownBlock = matcher.find();
        if ( hasDownBlock) {
            // The pattern has a single group, so groupCount() - 1 is 0 and group(0) is the whole
            // first match: the outer div together with its two inner divs.
            String dt = matcher.group(matcher.groupCount() - 1);
            if(!TextUtils.isEmpty(dt)){
             doc = Jsoup.parse(dt);
            }
            // replaceAll removes every matching block, not just the first one. The stripped body
            // is also stored on the message through setAccountId.
            body = matcher.replaceAll("");
            message.setAccountId(body);
        }

        if ( doc != null) {
            // Only the last element with the block's class in the parsed match is used, and
            // nothing is done unless at least one attachment is waiting for a link.
            Elements attDownBlocks = doc.getElementsByClass("netease-attDown");
            if ( pendingList.size() > 0
                 && attDownBlocks != null
                 && attDownBlocks.size() > 0) {
                Element block =  attDownBlocks.get(attDownBlocks.size() - 1);
                Elements items =   block.getElementsByTag("dl");

                if ( items != null && items.size() > 0 ) {
                    MessagePart part;
                    Element tag;

                    // Each dl entry needs at least two children. The first carries the file name
                    // in its title attribute. The second must itself have at least two children,
                    // and the second of those holds the link in href; the link is left empty when
                    // that element is null.
                    for ( Element item: items) {
                        Elements parts =  item.children();

                        Iterator iterPend;
                        if ( parts.size() >= 2 ) {
                            String name = parts.get(0).attr("title");
                            String partId = "";
                            Elements tags = parts.get(1).children();

                            if ( tags.size() >= 2) {
                                tag = tags.get(1);

                                if ( tag != null) {
                                    partId = tag.attr("href");
                                }

                                // give the link to the pending attachment with the same name
                                iterPend = pendingList.iterator();
                                // The first pending part whose name equals the entry's name gets
                                // the link, and the search stops there.
                                while(iterPend.hasNext()) {
                                    part =  (MessagePart) iterPend.next();

                                    if ( part.getName().equals(name)) {
                                        part.setPartId(partId);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The message is persisted only when a block was found, since only then can its body or
        // part ids have changed.
        if ( hasDownBlock) {
            DataManager.getInstance().updateMessage(account, message);
        }
        
        return body;
    }
    /**
     * The minimum width is the screen width in dp with a floor of 321. For example, 1080 px at
     * density 3.0 gives 360, which is kept, while 480 px at density 1.5 gives 320, which becomes
     * 321. The callback given to saveMessage is a WebViewLoader built from the message, the view
     * and the caller's callback.
     */
    public static void renderMessage(Context context, MessageWrapper message, WebView webView, TaskCallback callback) {
        DisplayMetrics dm = ViewUtils.getDisplayMetrics3(context);
        int minWidthDp = (int)(dm.widthPixels/dm.density);
        final Account account = DataManager.getInstance().getCurrentAccount();

        minWidthDp = Math.max(minWidthDp, 321);
        saveMessage(account, message, minWidthDp, new WebViewLoader(message, webView, callback));
    }

    /**
     * Null gives false; otherwise the result is true when either an img tag or a background style
     * occurs anywhere in the text.
     */
    public static boolean containsImages(String htmlText) {
        return htmlText != null && (imgTagPattern.matcher(htmlText).find() ||
                backgroundStylePattern.matcher(htmlText).find());
    }

    public static BaseTask openAttachment(Account account, MessageWrapper mail, MessagePart part, final TaskCallback callback) {
		BaseTask task =  new DownloadAttachmentTask(account, mail, part, callback);
        task.start();

        return task;
	}

    /**
     * Uses the account that is current at the time of the call.
     */
    public static BaseTask openAttachmentInFolder(MessageWrapper mail, MessagePart part, final TaskCallback callback) {

        return openAttachment(DataManager.getInstance().getCurrentAccount(), mail, part, callback);
    }

    public static BaseTask loadMessageInFolder(final Account account, MessageWrapper mail, TaskCallback callback){
        BaseTask task = new DownloadPendingPartsTask(mail, account, callback);
        task.start();

        return task;
    }

    public static BaseTask loadMessageInCurrentFolder(MessageWrapper mail, TaskCallback callback) {
        DataManager dataManager = DataManager.getInstance();
        Account account = dataManager.getCurrentAccount();

        return loadMessageInFolder(account, mail, callback);
    }

    /**
     * Adds a contact for each recipient address that has none yet. To, Bcc and Cc are merged into
     * one HashSet, so an address that occurs more than once, by MailAddress equality, is looked up
     * only once. A new card gets the display name, and the mail address through addPhoneNumber. A
     * failed lookup skips only that address. All new cards are saved in a single call, even when
     * the list is empty. The method is synchronized on the class, so concurrent sends run it one
     * at a time.
     */
    private static synchronized void saveContacts(final Account account, MessageWrapper message) throws MailException {

        DataManager dm = DataManager.getInstance();

        Set<MailAddress> addresses = new HashSet();
        addresses.addAll(message.getToAddresses());
        addresses.addAll(message.getBccAddresses());
        addresses.addAll(message.getCcAddresses());

        List cards = new ArrayList();
        for (MailAddress addr : addresses) {

            try {
                ContactEntry card = dm.findContact(account, addr.getMailAddress());
                if ( card == null) {
                    ContactCard card2 = new ContactCard(true);
                    card2.setFormattedNameText(addr.getName());
                    card2.addPhoneNumber(addr.getMailAddress());

                    cards.add(card2);
                }
            } catch (MailException ignore) {}

        }

        dm.saveContacts(account, cards, false);
    }

    /**
     * Adding and updating a contact both act on the account current at call time, through
     * ClearFolderTask and ResetFolderTask respectively.
     */
    public static BaseTask addContact(ContactCard contact,  TaskCallback callback){

        Account account = getCurrentAccount();
        BaseTask task = new ClearFolderTask(account, contact, callback);
        task.start();

        return task;
    }

    public static BaseTask updateContact(ContactCard contact, TaskCallback callback){

        Account account = getCurrentAccount();
        BaseTask task = new ResetFolderTask(account, contact, callback);
        task.start();

        return task;
    }

    /**
     * Returns null when the lookup throws; otherwise whatever findContact returns.
     */
    public static ContactEntry findContact(String id) {
        DataManager dataManager = DataManager.getInstance();
        Account account = getCurrentAccount();
        ContactEntry card = null;

        try {
            card = dataManager.findContact(account, id);
        } catch (MailException ignore) {}

        return card;
    }

    public static Map getContactIndexMap(){
        Account account = getCurrentAccount();
        return DataManager.getInstance().getContactIndexMap(account);
    }

    /**
     * "flaged" counts unread starred messages across folders; any other tag counts that folder
     * alone.
     */
    public static int getUnreadCount(Account account, String folder) {
        DataManager dm = DataManager.getInstance();
        return "flaged".equals(folder) ? dm.countUnreadStarred(account) : dm.countUnread(account, folder);
    }

    public static BaseTask sendMessageAsync(Account account, MessageWrapper mail, TaskCallback callback) {
        BaseTask task = new FetchPageTask(account, mail, callback);
        task.start();

        return task;
    }

    /**
     * Sends one message synchronously and returns 0 on success or the MailException error code.
     * Recipients are saved as contacts first, then the body is rebuilt and stored, and the message
     * is sent. The local copy is deleted from its source tag only after a successful send.
     */
    static Integer sendMessage(Account account, MessageWrapper message, boolean bOnLine, com.netease.mobimail.net2.ProgressListener listener) {
        DataManager dm = DataManager.getInstance();
        Long[] ids = {message.getId()};
        String fromTag = message.getSubject();
        int ret = 0;

        try {
            saveContacts(account, message);

            String displayText = getDisplayText(account, message);
            // Index 0 of the split is treated as the signature and index 1 as the content. With a
            // signature the two are composed again; without one the content alone becomes the body
            // stored through setAccountId.
            String[] pair = HtmlUtils.splitEditorHtml(displayText);
            String content = pair[1], signature = pair[0];

            if(!TextUtils.isEmpty(signature)){
                signature = HtmlUtils.composeEditorHtml(content, signature, false);
            }else{
                signature = content;
            }
            message.setAccountId(signature);

            NetSchedulerFacade.sendMessage(account, message, listener);

            dm.deleteMails(account, fromTag, ids, false, false);
            Log.i("UICommand", "邮件发送成功");

        } catch ( MailException mailExp) {
            ret = mailExp.getErrorCode();
            try {
                List<MessageData> msgs = new ArrayList();
                // The state is read from the source tag before the mark, so the removal below acts
                // on that entry. A message already under the local outbox tag is left as it is;
                // otherwise it is marked into the outbox and dropped from the source cache. A
                // failure here is only logged, and the send's error code is still returned.
                msgs.add(dm.getMessageState(account, fromTag, message.getId()));
                if (!fromTag.equals("163ANDROID-LOCAL-OUT-BOX")) {
                    dm.markMailStates(account, fromTag, ids, "163ANDROID-LOCAL-OUT-BOX");
                    dm.removeCachedMessages(account, fromTag, msgs);
                }

            } catch (MailException e) {
                Log.w("UICommand", String.format("move mail to outbox failed, cause : %s", e.getMessage()));
            }
        }finally {
            // Runs after both success and failure, but the session is closed only when bOnLine is
            // set.
            if ( bOnLine) {
                NetSchedulerFacade.closeSession(account);
            }
        }

        return ret;
    }

    /**
     * Copies src into the app directory under the file name that AttachmentUtils takes from it,
     * then broadcasts a media-scanner request for the copy. Returns false only on MailException;
     * other exceptions reach the caller.
     */
    public static boolean saveToDownloads(Context context, String src) {
        boolean success = true;

        try{
            DataManager dataManager = DataManager.getInstance();
            String dest = dataManager.getAppDir();

            dest = dest + File.separator + AttachmentUtils.getFileName(src);
            FileManager.copyFile(src, dest);

            // notify media scanner that a new file has been saved to local directory
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            intent.setData(Uri.fromFile(new File(dest)));
            context.sendBroadcast(intent);
        }catch(MailException mailException){
            success = false;
            mailException.printStackTrace();
        }	

        return success;
    }

    /**
     * Removes the messages from the local cache first, then starts DeleteMailsTask2 with their
     * ids, kept in the same order as the list.
     */
    public static BaseTask deleteMessages(String fromTagId, List subjs) {
        Account account = getCurrentAccount();
        DataManager dm = DataManager.getInstance();

        if (!fromTagId.equals("flaged")) {
            dm.removeCachedMessages(account, fromTagId, subjs);
        } else {
            // Starred messages come from several folders, so each one is removed from its own tag
            // (getSubject) through a single-element list that is reused for every message.
            List _list = new ArrayList();
            for (Iterator iterator = subjs.iterator(); iterator.hasNext();) {
                _list.clear();
                MessageData msg = (MessageData) iterator.next();
                _list.add(msg);
                dm.removeCachedMessages(account, msg.getSubject(), _list);
            }
        }

        List subjIds = new ArrayList();
        for(Iterator iterator = subjs.iterator(); iterator.hasNext();){
            MessageData msg = (MessageData) iterator.next();
            subjIds.add(msg.getId());
        }
        Long[] ids = new Long[subjIds.size()];
        subjIds.toArray(ids);

        BaseTask task = new DeleteMailsTask2(fromTagId, account, dm,ids, subjs);
        task.start();

        return task;
    }
    /**
     * Removes the messages from the local cache where needed, collects their ids in list order,
     * and then starts a MoveMailsTask with both tags and the listener.
     */
    public static BaseTask moveMessages(String fromTagId, String toTagId, List subjs, ValueListener valueListener) {

        Account account = getCurrentAccount();
        DataManager dm = DataManager.getInstance();

        // 1 move mails to tag locally
        if ("flaged".equals(fromTagId)) {
            List<MessageData> _list = new ArrayList<MessageData>();
            for (Iterator iterator = subjs.iterator(); iterator.hasNext();) {
                _list.clear();
                final MessageData msg = (MessageData) iterator.next();
                _list.add(msg);
                // In the starred view, a message already under the target tag stays cached; every
                // other one is removed from its own folder tag.
                if (!msg.getSubject().equals(toTagId)) {
                    dm.removeCachedMessages(account, msg.getSubject(), _list);
                }
            }
        } else if (!fromTagId.equals(toTagId)) {
            // This branch runs only when the source differs from the target; when they are equal
            // the cache is left alone, but the task is still started with all ids.
            dm.removeCachedMessages(account, fromTagId, subjs);
        }

        List subjIds = new ArrayList();
        for(Iterator iterator = subjs.iterator(); iterator.hasNext();){
            MessageData msg = (MessageData) iterator.next();
            subjIds.add(msg.getId());
        }
        Long[] ids = new Long[subjIds.size()];
        subjIds.toArray(ids);

        BaseTask task = new MoveMailsTask(fromTagId, toTagId, dm, account, ids, subjs, valueListener);
        task.start();

        return task;
    }

    /**
     * Only a local delete from the local draft tag of the current account; no task is started.
     */
    public static void deleteDraft(long id) {
        DataManager dm = DataManager.getInstance();
        final Account account = getCurrentAccount();
        Long[] ids = new Long[] { id };
        dm.deleteMails(account, "163ANDROID-LOCAL-DRAFT-BOX", ids, false, false);
    }

    public static BaseTask syncMessages(Account account, TaskCallback callback) {
        BaseTask task = new SyncFolderTask2(account, callback);
        task.start();

        return task;
    }

    public static BaseTask refreshMessages(int syncType, String fromTagId, int minPageSize, boolean bLoadBody, ResultListener listener) {
        BaseTask task = new FetchMailsTask2(Objects.requireNonNull(taskManager), fromTagId, minPageSize, bLoadBody, syncType, listener);
        taskManager.start();

        return task;
    }

    /**
     * The local read mark is applied on the current account, while the account parameter goes only
     * to FlagMailsTask.
     */
    public static BaseTask setMessagesRead(Account account, String fromTagId, ArrayList subjs, boolean isPermanent) {

         DataManager dm = DataManager.getInstance();

         if (!fromTagId.equals("flaged")) {
             Long[] ids = new Long[subjs.size()];
             List subjIds = new ArrayList();
             for(Iterator iterator = subjs.iterator(); iterator.hasNext();){
                 MessageData msg = (MessageData) iterator.next();
                 subjIds.add(msg.getId());
             }
             subjIds.toArray(ids);
             dm.updateLocalRead(getCurrentAccount(), fromTagId, ids, isPermanent);
         } else {
            // Starred messages each carry their own tag, so each one gets its own call, with a
            // single-element id array reused across the calls.
            Long[] ids = new Long[1];
            for (Iterator iterator = subjs.iterator(); iterator.hasNext();) {
                MessageData msg = (MessageData) iterator.next();
                ids[0] = msg.getId();

                dm.updateLocalRead(getCurrentAccount(), msg.getSubject(), ids, isPermanent);
            }
         }

        BaseTask task = new FlagMailsTask(fromTagId, subjs, account, isPermanent);
        task.start();

        return task;
    }

    public static BaseTask setMessagesFlag(Account account, String fromTagId, List subjs, boolean isStar) {
        DataManager dm = DataManager.getInstance();

        if (!fromTagId.equals("flaged")) {
           Long[] ids = new Long[subjs.size()];
           List subjIds = new ArrayList();
           for(Iterator iterator = subjs.iterator(); iterator.hasNext();){
               MessageData msg = (MessageData) iterator.next();
               subjIds.add(msg.getId());
           }
           subjIds.toArray(ids);
           dm.updateLocalFlagged(getCurrentAccount(), fromTagId, ids, isStar);
        } else {
           // Per-message calls for the same reason as in setMessagesRead: each flagged message
           // carries its own tag.
           Long[] ids = new Long[1];
           for (Iterator iterator = subjs.iterator(); iterator.hasNext();) {
               MessageData msg = (MessageData) iterator.next();
               ids[0] = msg.getId();

               dm.updateLocalFlagged(getCurrentAccount(), msg.getSubject(), ids, isStar);
           }
        }

        BaseTask task = new FlagListTask(fromTagId, subjs, account, isStar);
        task.start();

        return task;
    }

    /**
     * Applies updateLocalStarred under toTagId with all ids, then starts a DeleteMailsTask with
     * the same ids and flag. There is no separate handling for "flaged" here.
     */
    public static BaseTask markMessagesReplied(Account account, String toTagId, List subjs, boolean isPermanent) {
        DataManager dm = DataManager.getInstance();

        Long[] ids = new Long[subjs.size()];
        List subjIds = new ArrayList();
        for(Iterator iterator = subjs.iterator(); iterator.hasNext();){
            MessageData msg = (MessageData) iterator.next();
            subjIds.add(msg.getId());
        }
        subjIds.toArray(ids);
        dm.updateLocalStarred(getCurrentAccount(), toTagId, ids, isPermanent);

        BaseTask task = new DeleteMailsTask(account, toTagId, ids, isPermanent);
        task.start();

        return task;
    }

    /**
     * Applies updateLocalReplied under fromTagId with all ids, then starts an ArchiveMailsTask
     * with the same ids and flag.
     */
    public static BaseTask markMessagesForwarded(Account account, String fromTagId, List subjs, boolean isRead) {
        DataManager dm = DataManager.getInstance();

        Long[] ids = new Long[subjs.size()];
        List subjIds = new ArrayList();
        for(Iterator iterator = subjs.iterator(); iterator.hasNext();){
            MessageData msg = (MessageData) iterator.next();
            subjIds.add(msg.getId());
        }
        subjIds.toArray(ids);

        dm.updateLocalReplied(getCurrentAccount(), fromTagId, ids, isRead);

        BaseTask task = new ArchiveMailsTask(account, fromTagId, ids, isRead);
        task.start();

        return task;
    }

    public static BaseTask createDraft(Account account, MessageWrapper message, TaskCallback callback) {
        BaseTask task = new UpdateMailTask(account, message, callback);
        task.start();

        return task;
    }

    /**
     * The folder's cached messages are cleared locally before the task empties the folder.
     */
    public static BaseTask emptyFolder(final Account account, final String fromTagId, TaskCallback callback) {
        DataManager dm = DataManager.getInstance();

        dm.clearCachedMessages(account, fromTagId);

        BaseTask task = new SyncFolderTask(account, fromTagId, dm, callback);
        task.start();

        return task;
    }

    /**
     * "flaged" counts the starred list; any other folder counts the ids held in that folder's
     * group.
     */
    public static int getMessageCount(Account account, String folder) {
        DataManager dm = DataManager.getInstance();
        return "flaged".equals(folder) ? dm.getStarredMails(account).size() : DataManager.getInstance().getOrCreateGroup(account, folder).getIds().size();
    }

    /**
     * The contact-index entries matching the key, for address autocomplete.
     */
    public static List searchContacts(String keyword) {
        return DataManager.getInstance().searchContacts(keyword);
    }

    /**
     * The task is built with the store and the account, and it is started before it is returned.
     */
    public static BaseTask removeAccount(final Account account, TaskCallback callback) {
        DataManager dm = DataManager.getInstance();
        BaseTask task = new SaveMailTask(dm, account, callback);

        task.start();

        return task;
    }

    public static void updateAccount(Account account){
        DataManager.getInstance().saveAccount(account);
    }

    /**
     * Each setter in this group writes the DataManager flag that the getter after it reads back.
     */
    public static void setDndEnabled(boolean isEnable){
        DataManager.getInstance().setNotification(isEnable);
    }
    public static boolean isDndEnabled(){

        return DataManager.getInstance().isNotification();
    }
    public static void setDetailHeaderShown(boolean isEnable){
        DataManager.getInstance().setAutoSaveDraft(isEnable);
    }
    public static boolean isDetailHeaderShown(){
        return DataManager.getInstance().isAutoSaveDraft();
    }

    public static void setSilentMode(boolean isEnable){
        DataManager.getInstance().setVibration(isEnable);
    }
    public static boolean isSilentMode(){
        return DataManager.getInstance().isVibration();
    }

    static  ContactCard getContact(Account account, Long mailId, boolean isNet) throws  MailException {
       return DataManager.getInstance().getContact(account, mailId, isNet);
    }

    public static BaseTask loadContact(Account account, Long contactId, boolean isNetworkLoad, ValueListener valueListener) {
        BaseTask task = new LoadContactTask(account, contactId, isNetworkLoad, valueListener);
        task.start();

        return task;
    }

    public static BaseTask checkUpdate(ValueListener valueListener) {
        BaseTask task = new CheckUpdateTask(valueListener);
        task.start();

        return task;
    }

    public static BaseTask downloadUpdate(final String label, final String sender, final TaskCallback callback) {
        BaseTask task = new DownloadTask(label, sender, callback);
        task.start();

        return task;
    }

    public static void saveUpdateInfo(ListItemState info) {
        DataManager.getInstance().saveUpdateInfo(info);
    }

    /**
     * Returns null when loading throws a MailException; the stack trace is printed first.
     */
    public static ListItemState loadUpdateInfo() {

        ListItemState data = null;
        try {
            data = DataManager.getInstance().loadUpdateInfo();
        } catch (MailException e) {
            e.printStackTrace();
        }

        return data;
    }

    public static BaseTask sendOutbox(ProgressListener progressListener) {
        BaseTask task = new OutboxSendTask(progressListener);
        task.start();

        return task;
    }

    /**
     * Returns the list from getDataList; saveSelectedContacts hands its argument to setDataList.
     */
    public static List getSelectedContacts() {
        return DataManager.getInstance().getDataList();
    }

    public static void saveSelectedContacts(List accountArray){
        DataManager.getInstance().setDataList(accountArray);
    }

    /**
     * Shows the updating notification first, then starts the download through downloadUpdate with
     * the update's label and sender.
     */
    public static void checkAppUpdate(Context context, ListItemState data) {
        MailNotifier notifier = MailNotifier.getInstance(context);
        notifier.showUpdatingNotification();

        downloadUpdate(data.getLabel(), data.getSender(), new SettingsCallback(context));
    }

    /**
     * The update's signature text is the dialog message. The positive button gets a
     * ReloginDialogListener carrying the update data, and the negative button gets no listener.
     */
    public static void showUpdateDialog(Context context, final ListItemState data) {
        ViewUtils.showAlertDialog(context, "版本更新", data.getSignature(), "马上更新", new ReloginDialogListener(context, data), "不更新", null);
    }
    /**
     * Declared last but read only inside restoreAttachmentLinks, so it is set before any method
     * can use it. It matches a div with the attachment-download class, then lazily two inner divs
     * opened by "<div" and whitespace, then the next closing div. [\s\S] lets the match span line
     * breaks, and the whole block is group 1.
     */
    private static final Pattern attachDownBlockPattern = Pattern.compile(
            "(<div\\s+class=\\\"netease-attDown\\\"\\s*>"
                + "[\\s\\S]*?<div\\s+[\\s\\S]*?</div>"
                + "[\\s\\S]*?<div\\s[\\s\\S]*?</div>"
                + "[\\s\\S]*?</div>)");
}
