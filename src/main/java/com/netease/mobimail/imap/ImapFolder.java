/*
 * Runs the IMAP commands for one mailbox over a shared connection. It finds uids the local store
 * lacks, fetches flags, headers, body structure and chosen body parts into MessageWrapper and
 * MessagePart objects, saves part content locally, and pushes flag changes, deletions and moves
 * back to the server. Each public entry point calls open(connection2), whose onConnected hook
 * SELECTs this folder, and calls release() in a finally block; most also read the account from
 * connection2, so setConnection must come first. fetchMessageInfo is the shared core: it builds
 * one UID FETCH from an ImapFolderData request and routes each FETCH reply to a wrapper in a
 * uid-keyed map.
 */
package com.netease.mobimail.imap;

import android.text.TextUtils;

import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.model.Account;
import com.netease.mobimail.model.MailAddress;
import com.netease.mobimail.model.MailRecord;
import com.netease.mobimail.model.MessagePart;
import com.netease.mobimail.model.MessageWrapper;
import com.netease.mobimail.exception.MailException;
import com.netease.mobimail.io.ProgressListener;
import com.netease.mobimail.mail.loader.MailCursorIterator;
import com.netease.mobimail.mail.loader.MailLoaderFactory;
import com.netease.mobimail.mime.MimeParser;
import com.netease.mobimail.mime.MimeUtil;
import com.netease.mobimail.net2.SyncActionCallback;
import com.netease.mobimail.net2.SyncListener;
import com.netease.mobimail.util.CharsetUtils;
import com.netease.mobimail.util.HtmlUtils;
import com.netease.mobimail.util.MailUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class ImapFolder extends ImapTask {

    /**
     * Captures the text between optional angle brackets, so "<img1@host>" becomes "img1@host";
     * used only to strip the brackets from a part's Content-ID.
     */
    private final static Pattern ADDRESS_BRACKET_PATTERN = Pattern.compile("^<?([^>]+)>?$");
	private String folderName;
    /**
     * Task context passed to open() by every public entry point, and the source of the account and
     * account id for DataManager lookups and local file directories.
     */
    private ImapFolderListTask connection2;

    public void setConnection(ImapFolderListTask ctx) {
        connection2 = ctx;
    }

    /**
     * Only stores the name and connection; no command is sent until open() triggers onConnected,
     * which selects this folder.
     */
    public ImapFolder(String folderName, ImapConnection connection) {
        this.folderName = folderName;
        this.connection = connection;
    }

    /**
     * Sends the raw query as SEARCH or UID SEARCH. It collects the numbers from every untagged
     * SEARCH reply, so a plain search yields sequence numbers and a UID search yields uids. With
     * no SEARCH reply the list is empty.
     */
    private List searchMessages(String query, boolean isUid) throws MailException {
        String cmd = (isUid ? "UID SEARCH" : "SEARCH") + " " + query;

        List result = new ArrayList();
        List responses = connection.execute(cmd, null);
        for (Iterator iterator = responses.iterator(); iterator.hasNext();) {
            ImapResponse response = (ImapResponse) iterator.next();
            if (response.isUntaggedMatch(0, "SEARCH")) {
                for (int i = 1; i < response.size(); i++) {
                    ImapLiteral obj = response.getAtom(i);
                    if (obj.isAtom() && !obj.isEmpty()) {
                        String str = obj.text();
                        // An atom with a colon after its first character is a range and is
                        // expanded through ImapUtils.parseSequenceSet; other non-empty atoms are
                        // added as single numbers.
                        if (str.indexOf(':') > 0) {
                            result.addAll(ImapUtils.parseSequenceSet(str));
                        } else {
                            result.add(obj.getNumber());
                        }
                    }
                }

            }
        }

        return result;
    }

    private Long findLastUid() throws MailException {
        return findFirstUid("*");
    }

    private Long findUid(String offset) throws MailException {
        return findFirstUid("UID " + offset);
    }

    /**
     * Runs a plain SEARCH and returns its first number, or 0 when nothing matches; findLastUid
     * passes "*" and findUid passes "UID n", so both return what this non-UID search reports.
     */
    private Long findFirstUid(String query) throws MailException {
        List uids = searchMessages(query, false);
        return uids.size() > 0 ? (Long) uids.get(0) : Long.valueOf(0L);
    }

    /**
     * Builds one UID FETCH whose items depend on the request's flags and sends it. Each untagged
     * FETCH reply is applied to the wrapper in msgMap whose key equals the reply's UID. Depending
     * on the flags, that sets the flags, size, dates and envelope, the part list, and the content
     * of the requested parts.
     */
    private void fetchMessageInfo(HashMap msgMap, List uids, ImapFolderData flags, ProgressListener listener) throws MailException {
        List items = new ArrayList();
        items.add("UID");

        if (flags.hasFlag(ImapFlag.HEADERS)) {
            items.add("BODY.PEEK[HEADER]");
            items.add("RFC822.SIZE");
            items.add("INTERNALDATE");
        }

        if (flags.hasFlag(ImapFlag.FLAGS)) {
            items.add("FLAGS");
        }

        if (flags.hasFlag(ImapFlag.STRUCT)) {
            items.add("BODYSTRUCTURE");
        }

        List parts = flags.getParts();
        List partKeys = new ArrayList();
        // The bracketed section keys are kept in partKeys in the same order as parts, so the reply
        // loop can find part j's data by index.
        if (flags.hasFlag(ImapFlag.PART)) {
            for (Iterator iterator = parts.iterator(); iterator.hasNext();) {
                MessagePart part = (MessagePart) iterator.next();
                String key = "[" + part.getPartId() + "]";
                items.add("BODY.PEEK" + key);
                partKeys.add(key);
            }

        }

        // For uids 7 and 9 with only FLAGS requested, this gives "UID FETCH" + the sequence set of
        // the two uids + " (UID FLAGS)".
        String cmd = String.format("UID FETCH %s (%s)", new Object[] {
            ImapUtils.toSequenceSet(uids), HtmlUtils.join(items, ' ')
        });


        List responses = connection.execute(cmd, listener);
        for (Iterator iterator1 = responses.iterator(); iterator1.hasNext();) {
            ImapResponse response = (ImapResponse) iterator1.next();

            // A reply has the shape "* n FETCH (...)": the word FETCH is at index 1 and the data
            // list is at index 2. Replies whose UID is not a key in msgMap are skipped.
            if (response.isUntaggedMatch(1, "FETCH")) {
                ImapList list = response.getList(2);
                String uid = list.findAtom("UID").text();

                MessageWrapper currentMessage = (MessageWrapper) msgMap.get(Long.valueOf(uid));
                if (currentMessage != null) {
                    // get flags
                    if (flags.hasFlag(ImapFlag.FLAGS)) {
                        // Flags only ever switch a state on; a flag absent from the reply leaves
                        // the wrapper's value as it was, so callers pass freshly created wrappers.
                        ImapList list2 = list.findList("FLAGS");
                        for (int j = 0; j < list2.size(); j++) {
                            ImapLiteral elem = list2.getAtom(j);

                            if (elem.equalsText("\\ANSWERED")) {
                                currentMessage.setStarred(true);
                            }

                            if (elem.equalsText("\\SEEN")) {
                                currentMessage.setRead(true);
                            }

                            if (elem.equalsText("\\FLAGGED")) {
                                currentMessage.setFlagged(true);
                            }
                        }
                    }

                    // get envelope
                    if (flags.hasFlag(ImapFlag.HEADERS)) {
                        currentMessage.setSize(list.findAtom("RFC822.SIZE").getNumber());


                        ImapLiteral literal = list.findAtom("INTERNALDATE");

                        // An empty INTERNALDATE falls back to the current time.
                        currentMessage.setReceivedDate(literal.isEmpty() ? new Date() : MimeUtil.parseDate(literal.text()));
                        // The server answers a BODY.PEEK[HEADER] request under the key
                        // BODY[HEADER], without PEEK.
                        String header = list.findAtom("BODY[HEADER]").text();
                        parseEnvelope(currentMessage, header);
                    }

                    // get structure
                    if (flags.hasFlag(ImapFlag.STRUCT)) {
                        ImapList list4 = list.findList("BODYSTRUCTURE");
                        if (!list4.isEmpty()) {
                            // The loaded flag of ImapFolderItems records whether collectParts
                            // already ran selectTextAlternatives for a multipart/alternative
                            // group, so it runs here only when no such group was seen.
                            ImapFolderItems info = new ImapFolderItems(this);
                            collectParts(list4, null, info);
                            List folders = info.getItems();
                            // select text alternatives
                            if (!info.isLoaded()) {
                                selectTextAlternatives(folders);
                            }
                            resolveUntitledParts(folders);
                            Iterator iterator2 = folders.iterator();
                            while (iterator2.hasNext()) {
                                MessagePart part = (MessagePart) iterator2.next();
                                // Each embedded message costs one extra FETCH for its Subject. It
                                // is sent while this loop walks a reply list that has already been
                                // received.
                                if (part.getContentType().equals("message/rfc822")) {
                                    loadPartSubject(part, uid);
                                }
                            }
                            currentMessage.setLabels(folders);
                        }
                    }

                    // get parts
                    if (flags.hasFlag(ImapFlag.PART)) {
                        // Only parts with a positive size are read; a zero-size part gets no
                        // content and is not marked downloaded.
                        for (int j = 0; j < parts.size(); j++) {
                            MessagePart part = (MessagePart) parts.get(j);
                            if (part != null) {
                                long size = part.getSize();
                                if (size > 0L) {
                                	// The server echoes each section without PEEK, so "BODY" plus
                                	// the stored key such as "[1.2]" finds the data.
                                	InputStream is = list.findAtom("BODY" + (String) partKeys.get(j)).openStream();
                                	savePartContent(part, currentMessage, is);
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * An inline part with no Content-ID is turned into an attachment; inline parts that have an id
     * keep their disposition.
     */
    private void resolveUntitledParts(List parts) {
        for (Iterator iterator = parts.iterator(); iterator.hasNext();) {
            MessagePart part = (MessagePart) iterator.next();
            if (TextUtils.isEmpty(part.getContentId()) && part.isInline()) {
                part.setAttachment();
            }
        }
    }

    /**
     * Fetches only the Subject header of an embedded message part and names the part
     * "<subject>.eml". It then marks the part as an attachment. If the section comes back empty,
     * the name is set to null. It returns after the first FETCH reply.
     */
    private void loadPartSubject(MessagePart part, String uid) throws MailException {
        String key =  "[" + part.getPartId() + ".HEADER.FIELDS (SUBJECT)]";
        String cmd = String.format("UID FETCH %s (%s)", new Object[] {
            uid, "BODY.PEEK" + key
        });
        List result = connection.execute(cmd, null);
        for (Iterator iterator = result.iterator(); iterator.hasNext();) {
            ImapResponse response = (ImapResponse) iterator.next();
            if (response.isUntaggedMatch(1, "FETCH")) {
                ImapLiteral obj = response.getList(2).findAtom("BODY" + key);
                String name = null;
                if (!obj.isEmpty()) {
                    MimeParser mp = new MimeParser();
                    mp.parse(new ByteArrayInputStream(obj.text().getBytes()));
                    name = mp.getHeaderText("Subject") + ".eml";
                }
                part.setName(name);
                part.setAttachment();
                return;
            }
        }

    }

    /**
     * Decodes the part through its transfer encoding before anything else. HTML and plain-text
     * bodies go to the message itself, and any other part is written to a file whose path is
     * recorded on the part. Every path that returns normally ends with the part marked downloaded.
     */
    private void savePartContent(MessagePart part, MessageWrapper mail, InputStream is) throws MailException {
    	InputStream in = MimeUtil.wrapDecoder(is, part.getEncoding());
        
        if (part.isHtmlContent() || part.isTextContent()) {
	        // At 51200 bytes (50 KiB) or more, the body is streamed to MailUtils.setBodyContent
	        // instead of being decoded into a String in memory.
	        if (part.getSize() >= 51200L) {
	        	MailUtils.setBodyContent(mail, in, connection2.getAccountId().longValue(), part.isTextContent(), part.getCharset());
	        } else {
	        	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        	try {
					// A read failure here is reported as a MailException with code 4.
					MimeUtil.copyStream(in, baos);
				} catch (IOException e) {
					throw new MailException(4);
				}
	        	
	        	String charset = part.getCharset();
	        	byte[] bytes = baos.toByteArray();
	        	// With no charset from BODYSTRUCTURE, the charset is guessed from the decoded
	        	// bytes.
	        	if (charset == null) {
                	charset = CharsetUtils.decodeWithFuzzyCharset(bytes);
                }
	        	
	        	String content = "";
				try {
					// On an unsupported charset the bytes are decoded with the platform default
					// charset.
					content = new String(bytes, charset);
				} catch (UnsupportedEncodingException e) {
					content = new String(bytes);
				}
	        	
	        	// HTML text is stored through setAccountId and plain text through setAccountEmail.
	        	if (part.isHtmlContent()) {
	        		mail.setAccountId(content);
	        	} else if (part.isTextContent()) {
	        		mail.setAccountEmail(content);
	        	}
	        }
        } else {
	    	// The file name falls back from the part name to the disposition filename and then to
	    	// the current time in milliseconds. The chosen name is stored back as the part name.
	    	String fileName = part.getName();
	        if (fileName == null) {
	            String name = part.getFileName();
	            if (name == null)
	                fileName = String.valueOf((new Date()).getTime());
	            else
	                fileName = name;
	            part.setName(fileName);
            }
	        
	        // Attachments go to the account's attachments directory and all other parts to its
	        // inlines directory.
	        String localDir = part.isAttachment() ? 
	    			FileManager.getAttachmentsDir(connection2.getAccountId()) :
	    			FileManager.getInlinesDir(connection2.getAccountId());
	        String localFileName = localDir + toLocalFileName(fileName);
	    	// The joined path is passed through FileManager.uniqueFilePath before the stream is
	    	// written to it.
	    	localFileName = FileManager.uniqueFilePath(localFileName);

	    	FileManager.writeStream(localFileName, in);
            part.setLocalFileName(localFileName);
        }
        
        part.setDownload(true);
    }

    /**
     * Keeps only the text after the last '/' or '\'. For "a/b\c.txt" the later separator is at
     * index 3, which gives "c.txt". An empty result, "." or ".." is replaced by the current time
     * in milliseconds.
     */
    private static String toLocalFileName(String name) {
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (base.length() == 0 || base.equals(".") || base.equals("..")) {
            base = String.valueOf((new Date()).getTime());
        }
        return base;
    }

    /**
     * Parses the raw header block and copies its fields onto the message through the setters
     * below. Address headers have their line breaks removed before parsing. An address list that
     * parses to null leaves that field unchanged.
     */
    private void parseEnvelope(MessageWrapper message, String headerString) {
        MimeParser mime4j = new MimeParser();
        // latin1ToBytes is used instead of getBytes() so the platform default charset does not
        // change the bytes the parser sees.
        mime4j.parse(new ByteArrayInputStream(CharsetUtils.latin1ToBytes(headerString)));
        // The Subject, Message-ID, In-Reply-To and References texts go to setUid, setFrom, setCc
        // and setTo; copyToFolder later reads getFrom() as the Message-ID.
        message.setUid(mime4j.getHeaderText("Subject"));
        message.setFrom(mime4j.getHeaderText("Message-ID"));
        message.setCc(mime4j.getHeaderText("In-Reply-To"));
        message.setTo(mime4j.getHeaderText("References"));

        String field = mime4j.getHeaderText("From");
        field = MimeUtil.stripLineBreaks(field);
        // Only the first From address becomes the sender; an empty list leaves the sender unset.
        List list = MimeUtil.parseAddresses(field, true);
        if (list != null && list.size() > 0) {
        	message.setSender((MailAddress) list.get(0));
        }
        
        field = MimeUtil.stripLineBreaks(mime4j.getHeaderText("To"));
        list = MimeUtil.parseAddresses(field, true);
        if (list != null) {
        	message.setToAddresses(list);
        }
        
        // The Cc list is stored through setBccAddresses and the Bcc list through setCcAddresses.
        field = MimeUtil.stripLineBreaks(mime4j.getHeaderText("Cc"));
        list = MimeUtil.parseAddresses(field, true);
        if (list != null) {
        	message.setBccAddresses(list);
        }
        
        field = MimeUtil.stripLineBreaks(mime4j.getHeaderText("Bcc"));
        list = MimeUtil.parseAddresses(field, true);
        if (list != null) {
        	message.setCcAddresses(list);
        }
        
        field = MimeUtil.stripLineBreaks(mime4j.getHeaderText("Reply-To"));
        list = MimeUtil.parseAddresses(field, true);
        if (list != null && list.size() > 0) {
        	message.setReplyTo((MailAddress) list.get(0));
        }
        
        // A parsable Disposition-Notification-To header is stored through setAttachments and also
        // sets setEncrypted(true).
        field = MimeUtil.stripLineBreaks(mime4j.getHeaderText("Disposition-Notification-To"));
        list = MimeUtil.parseAddresses(field, true);
        if (list != null) {
        	message.setAttachments(list);
        	message.setEncrypted(true);
        }

        // A missing or unparsed Date header falls back to the current time.
        Object date = mime4j.getHeader("Date");
        message.setSentDate((Date) (date != null ? date : new Date()));

        // A non-numeric X-Priority becomes 3; for example "1 (Highest)" makes Integer.valueOf
        // throw, so 3 is kept. A missing header leaves the priority untouched.
        String importance = mime4j.getHeaderText("X-Priority");
        if (importance != null) {
        	int priority = 3;
        	try {
        		priority = Integer.valueOf(importance);
			} catch (NumberFormatException e) {
			}
        	message.setPriority(priority);
        }

        message.setHeaders(mime4j.getExtraHeaders());
    }
    
    /*
     * modes: 0-list recent, 1-list older, 2-list missing messages within the stored uid range
     */
    public void listMessages(List results, int mode, int previewCount) throws MailException {
        // Finds the uids to list, creates one wrapper per uid and appends it to results, then
        // fills each wrapper's flags and headers in one FETCH.
        try {
        	open(connection2);
            
            List uids = selectUids(mode, previewCount);
            
            ImapFolderData flags = new ImapFolderData(this);
            flags.addFlag(ImapFlag.FLAGS);
            flags.addFlag(ImapFlag.HEADERS);
            
            HashMap msgMap = new HashMap();
            Iterator iterator = uids.iterator();
            while (iterator.hasNext()) {
                Long uid = (Long) iterator.next();
                MessageWrapper mw = new MessageWrapper();
                // The uid is carried in threadId and the folder name in subject; msgMap uses the
                // same uid key so fetchMessageInfo can route the replies.
                mw.setThreadId(Long.valueOf(uid.longValue()));
                mw.setSubject(folderName);
                
                results.add(mw);
                msgMap.put(uid, mw);
            }
            
            // With no uids, no FETCH is sent, so an empty sequence set never reaches the server.
            if (uids.size() > 0) {
            	fetchMessageInfo(msgMap, uids, flags, null);
            }
        } finally {
            release();
        }
    }
    
    /**
     * Downloads each mail's structure and then its main body part, in the order given by
     * DateComparator. The listener is told about the cursor and about each finished mail.
     */
    public void fetchAllMessages(List mails, SyncListener listener) throws MailException {
        try {
        	open(connection2);
        	
        	ImapFolderData flags = new ImapFolderData(this);
        	Collections.sort(mails, new DateComparator(this));
        	MailCursorIterator cursor = MailLoaderFactory.createIterator(mails);
        	if (listener != null) {
        		listener.onStatusChanged(cursor);
        	}
        	
        	MessageWrapper mail = null;
        	while ((mail = cursor.next()) != null) {
        		// The request object is cleared before the structure fetch and again before the
        		// body fetch, so the STRUCT flag and the parts of one step do not carry into the
        		// next.
        		flags.clear();
        		
        		fetchStructure(mail, flags);
        		
        		flags.clear();
        		flags.addFlag(ImapFlag.PART);
        		
        		Iterator iterator = mail.getLabels().iterator();
        		MessagePart htmlPart = null;
        		MessagePart textPart = null;
        		// The last HTML part and the last plain-text part are remembered, and HTML is
        		// preferred. A part that is not HTML but is an attachment marks the mail through
        		// setSigned(true).
        		while (iterator.hasNext()) {
                    MessagePart part = (MessagePart) iterator.next();
                    if (part.isHtmlContent()) {
                    	htmlPart = part;
                    } else if (part.isAttachment()) {
                    	mail.setSigned(true);
                    } else if (part.isTextContent()) {
                    	textPart = part;
                    }
        		}
        		
        		if (htmlPart == null) {
        			htmlPart = textPart;
        		}
        		
        		if (htmlPart != null) {
        			flags.addPart(htmlPart);
        			fetchMessageData(mail, flags, null);
        			
        			// The retry count is set to 2 when the chosen body is displayable, and also
        			// when the mail has no body part at all.
        			if (htmlPart.isDisplayable()) {
        				mail.setRetryCount(2);
        			}
        		} else {
        			// no message body!!!
        			mail.setRetryCount(2);
        		}
        		
        		if (listener != null) {
        			listener.onMessageReady(mail);
        		}
        	}
        } finally {
            release();
        }
    }
    
    /**
     * Adds STRUCT to the caller's request and fetches it for this one mail; the parsed parts end
     * up in the mail's labels.
     */
    private void fetchStructure(MessageWrapper mail, ImapFolderData flags) throws MailException {
    	HashMap msgMap = new HashMap();
        List uids = new ArrayList();
        
        flags.addFlag(ImapFlag.STRUCT);
        
        Long uid = mail.getThreadId();
        msgMap.put(uid, mail);
        uids.add(uid);
        
        fetchMessageInfo(msgMap, uids, flags, null);
    }
    
    /**
     * Wraps a single mail in the uid list and map that fetchMessageInfo expects; the mail's
     * threadId is its uid.
     */
    private void fetchMessageData(MessageWrapper mail, ImapFolderData flags, ProgressListener listener) throws MailException {
    	Long uid = mail.getThreadId();
    	
    	HashMap msgMap = new HashMap();
        List uids = new ArrayList();
        
        uids.add(uid);
        msgMap.put(uid, mail);
        
        fetchMessageInfo(msgMap, uids, flags, listener);
    }

    public void fetchParts(MessageWrapper message, List parts) throws MailException {
        // Downloads the content of the given parts of one message in a single FETCH, inside
        // open/release.
        ImapFolderData flags = new ImapFolderData(this);
        flags.addFlag(ImapFlag.PART);
        flags.setParts(parts);
        
        try {
            open(connection2);
            fetchMessageData(message, flags, null);
        } finally {
            release();
        }
    }

    public void fetchPart(MessageWrapper message, MessagePart part, ProgressListener listener) throws MailException {
    	// Same as fetchParts for one part, but passes the listener through to the connection to
    	// report progress.
    	ImapFolderData flags = new ImapFolderData(this);
        flags.addFlag(ImapFlag.PART);
        flags.addPart(part);
        
        try {
            open(connection2);
            fetchMessageData(message, flags, listener);
        } finally {
            release();
        }
    }

    /**
     * Searches the server for uids that are not stored locally yet.
     * 
     * @param mode 0 - newer messages, 1 - older messages, 2 - missing messages within the stored uid range
     * @param previewCount maximum number of messages
     * @return the uids not stored locally
     */
    private List selectUids(int mode, int previewCount) throws MailException {
    	List latest = new ArrayList();

    	DataManager dm = DataManager.getInstance();
    	Account account = connection2.getAccount();
    	
    	List searchedUids = null;
    	// Mode 2 searches the whole stored range, first uid to last uid, and only runs when both
    	// ends are stored (neither is -1).
    	if (mode == 2) {
    		Long latestUid = dm.getLastMailId(account, folderName);
    		Long firstUid = dm.getFirstMailId(connection2.getAccount(), folderName);
    		if ((latestUid.longValue() != -1L) && (firstUid.longValue() != -1L)) {
    			String searchSet = "UID " + firstUid + ":" + latestUid;
    			searchedUids = searchMessages(searchSet, true);
    		}
    	} else {
    		// limit is one less than previewCount because the range below includes both ends;
    		// previewCount 20 gives 20 numbers.
    		int limit = previewCount - 1;
    		
    		Long startUid = null;
    		if (mode == 0) {
    			startUid = DataManager.getInstance().getLastMailId(connection2.getAccount(), folderName);
    		} else {
    			startUid = DataManager.getInstance().getFirstMailId(connection2.getAccount(), folderName);
    		}

    		// A stored value of -1 means nothing is stored yet for this folder.
    		String searchOffset = startUid.longValue() == -1L ? null : startUid.toString();
    		
    		Long forwardStart = 0L;
    		Long forwardEnd = 0L;
    		// Mode 0 with nothing stored and a last number of 100 gives a start of max(1, 100 -
    		// 19) = 81. If the stored offset gives a start of 50, then 100 - 50 > 19, so the start
    		// moves to 81 and the folder is marked through setInternalMail(true).
    		if (mode == 0) {
    			forwardEnd = findLastUid();
				forwardStart = searchOffset == null ?
						Math.max(1L, forwardEnd - limit) : 
							findUid(searchOffset);
				
				// if there are more messages, mark the folder as having more
				if (forwardEnd - forwardStart > limit) {
					forwardStart = forwardEnd - limit;
					dm.setInternalMail(account, folderName, true);
				}
    		} else {
    			// Mode 1 ends just below the stored first message: if findUid returns 40, the end
    			// is 39 and the start is max(1, 20) = 20.
    			forwardEnd = findUid(searchOffset) - 1;
				forwardStart = Math.max(1L, forwardEnd - limit);
    		}

    		// Both ends are clamped to at least 1, so a negative or zero value never reaches the
    		// search.
    		forwardEnd = Long.valueOf(Math.max(1L, forwardEnd));
    		forwardStart = Long.valueOf(Math.max(1L, forwardStart));
    		// The set is written end:start; an IMAP range includes both ends whatever their order.
    		String searchSet = forwardEnd.toString() + ":" + forwardStart.toString();
    		searchedUids = searchMessages(searchSet, true);
    	}
    	
    	// Only searched uids that the folder's stored id list does not already contain are
    	// returned.
    	List uids = DataManager.getInstance().getOrCreateGroup(connection2.getAccount(), folderName).getIds();
    	if (searchedUids != null) {
	        for (Iterator iterator = searchedUids.iterator(); iterator.hasNext();) {
				Long uid = (Long) iterator.next();
				if (!uids.contains(uid)) {
					latest.add(uid);
				}
			}
    	}
    	
    	if (mode == 2) {
    		// In mode 2, fewer results than previewCount clears the folder flag through
    		// setInternalMail(false). Otherwise the results are sorted with KeyComparator and cut
    		// to the first previewCount.
    		if (latest.size() < previewCount) {
    			dm.setInternalMail(account, folderName, false);
    		} else {
    			Collections.sort(latest, new KeyComparator(this));
    			latest = latest.subList(0, previewCount);
    		}
    	}
    	
    	return latest;
    }

    /**
     * Walks a BODYSTRUCTURE list recursively and adds one MessagePart per leaf body to items. A
     * multipart's nth child gets id n at the top level and parent + "." + n below it. For example,
     * the second child of part 2 is "2.2", and a single-part message gets "1".
     */
    private void collectParts(ImapList structure, String partId, ImapFolderItems items) {
        List list = items.getItems();

        // A list whose first element is itself a list is a multipart: child lists come first, then
        // the subtype atom.
        if (structure.getElement(0).isList()) {
            int i = 0;

            for (i = 0; i < structure.size(); i++) {
                ImapElement e = structure.getElement(i);

                if (e.isList()) {
                    if (partId == null) {
                        collectParts((ImapList) e, Integer.toString(i + 1), items);
                    } else {
                        collectParts((ImapList) e, partId + "." + (i + 1), items);
                    }
                } else {
                    // When the multipart subtype is ALTERNATIVE, the HTML and text choice is made
                    // on all parts collected so far, and only once per message, because of the
                    // loaded flag.
                    if (e.isAtom() && items.isLoaded() == false
                            && ((ImapLiteral) e).equalsText("ALTERNATIVE")) {
                        selectTextAlternatives(list);
                        items.setLoaded(true);
                    }
                    // the first element after the sub-parts ends the multipart
                    return;
                }
            }

            return;
        } 

        if (partId == null) {
            partId = "1";
        }
        
        MessagePart part = new MessagePart();
        // Fields are read by position: type 0, subtype 1, parameters 2, id 3, encoding 5, size 6.
        ImapLiteral contentType = structure.getAtom(0);
        ImapLiteral contentSubtype = structure.getAtom(1);
        StringBuilder formatType = new StringBuilder();
        formatType.append(contentType.text() + "/" + contentSubtype.text());
        String type = formatType.toString().toLowerCase();
        ImapList parameters = structure.getList(2);
        ImapLiteral contentId = structure.getAtom(3);
        ImapLiteral contentEncoding = structure.getAtom(5);
        ImapLiteral contentSize = structure.getAtom(6);
        part.setSize(contentSize.getNumber());
        int count = parameters.size();
        // Parameters alternate name and value, so i steps by 2; "name" is header-decoded and
        // becomes the part name, and "charset" is kept as it is.
        for (int i = 0; i < count; i += 2) {
            if (parameters.getAtom(i).equalsText("name")) {
            	String name = MimeUtil.decodeHeaderValue(parameters.getAtom(i + 1).text());
                part.setName(name);
            } else if (parameters.getAtom(i).equalsText("charset")) {
                part.setCharset(parameters.getAtom(i + 1).text());
            }
        }

        part.setContentType(type);
        ImapList contentDisposition;
        // Following RFC 3501, a TEXT body has a line count at index 7 before the MD5, so its
        // disposition sits at index 9 instead of 8.
        if (contentType.equalsText("TEXT")) {
            contentDisposition = structure.getList(9);
        } else {
            contentDisposition = structure.getList(8);
        }

        if (contentDisposition.size() > 0) {
            if (contentDisposition.getAtom(0).equalsText("inline")) {
                part.setInline();
            } else if (contentDisposition.getAtom(0).equalsText("attachment")) {
                part.setAttachment();
            }

            // A disposition filename is stored as the file name and also becomes the part name
            // when none came from the parameters.
            ImapList fileName = contentDisposition.getList(1);
            if (!fileName.isEmpty()) {
                int j1 = fileName.size();
                for (int j = 0; j < j1; j += 2) {
                    if (fileName.getAtom(j).equalsText("filename")) {
                        String name = MimeUtil.decodeHeaderValue(fileName.getAtom(j + 1).text());
                        part.setFileName(name);
                        if (TextUtils.isEmpty(part.getName())) {
                        	part.setName(name);
                        }
                    }
                }
            }
        }

        if (!contentEncoding.isEmpty()) {
            part.setEncoding(contentEncoding.text());
        }

        // Any part with a Content-ID is marked inline, after the disposition was applied, so an id
        // overrides an "attachment" disposition.
        if (!contentId.isEmpty()) {
        	String cid = contentId.text();
            part.setContentId(ADDRESS_BRACKET_PATTERN.matcher(cid.toString()).replaceAll("$1"));
            part.setInline();
        }

        part.setPartId(partId);
        list.add(part);
    }

    /**
     * Among parts that are not attachments, marks the first text/html part as HTML content and the
     * first text/plain part as text content; the other parts are left unchanged.
     */
    private void selectTextAlternatives(List folders) {
        boolean has_html_part = false;
        boolean has_text_part = false;

        for (int i = 0; i < folders.size(); i++) {
            MessagePart part = (MessagePart) folders.get(i);
            if (!part.isAttachment()) {
                if (!has_html_part && part.getContentType().startsWith("text/html")) {
                    has_html_part = true;
                    part.setHtmlContent();
                } else if (!has_text_part && part.getContentType().startsWith("text/plain")) {
                    part.setTextContent();
                    has_text_part = true;
                }
            }

        }

    }
    
    @Override
    protected void onConnected() throws MailException {
    	// Called when open() connects, so every public entry point runs its commands with this
    	// folder selected.
    	connection.select(folderName);
    }

    /**
     * 覆制邮件到文件夹destinationFolderName
     */
    private Long copyToFolder(MessageWrapper mail, String destinationFolderName) throws MailException {
        // Copies the message with UID COPY and then deletes it from this folder, so it acts as a
        // move. Returns the uid in the destination folder, or null when it cannot be found or the
        // error has code 8.
        String cmd;
        Long newMsgUid = null;
        List params = new ArrayList();
        params.add("UID");
        params.add("COPY");
        params.add(mail.getThreadId().toString());
        params.add(ImapUtils.quote(ImapUtils.encodeFolderName(destinationFolderName)));
        cmd = HtmlUtils.join(params, ' ');
		
        try {
            List responses = connection.execute(cmd, null);

            // When the connection reports capability 2, the tagged reply is scanned for a COPYUID
            // code and its element at index 3 taken as the new uid; 0 counts as none.
            if (connection.hasCapability(2)) {
                for (Iterator iterator = responses.iterator(); iterator.hasNext();) {
                    ImapResponse response = (ImapResponse) iterator.next();
                    if (response.hasTag()) {
                        ImapList responseList = response.getList(1);
                        if (responseList.getAtom(0).equalsText("COPYUID")) {
                            newMsgUid = responseList.getAtom(3).getNumber();
                            if (newMsgUid.longValue() == 0L) {
                                newMsgUid = null;
                            }
                        }
                    }
                }
            }
            // The source copy is flagged \DELETED and expunged whether or not the new uid is
            // known.
            List flags = new ArrayList();
            flags.add("\\DELETED");
            storeFlags(mail.getThreadId(), flags, true);
            expunge();

            // Without a uid from the reply, the destination folder is searched by Message-ID, and
            // the result is used only when exactly one message matches.
            if (newMsgUid == null) {
                // escape the header value so it stays inside the quoted search string
                String messageId = String.valueOf(mail.getFrom()).replace("\r", "").replace("\n", "")
                        .replace("\\", "\\\\").replace("\"", "\\\"");
                // Backslashes are escaped before quotes; in the other order, the backslashes added
                // for quotes would be doubled.
                ImapFolder folder = new ImapFolder(destinationFolderName, connection);
                connection.select(destinationFolderName);
                try {
                    List uids = folder.searchMessages("HEADER Message-Id \"" + messageId + "\"", true);
                    if (uids.size() == 1) {
                        newMsgUid = (Long) uids.get(0);
                    }
                } finally {
                    // Reselects this folder even if the search fails, so later commands on this
                    // task still act on the source folder.
                    connection.select(folderName);
                }
            }
        } catch (MailException e) {
            // Errors with code 8 end the copy quietly with the uid found so far; all other errors
            // propagate.
            if (e.getErrorCode() != 8)
                throw e;
        }

        return newMsgUid;
    }

    public void deleteAllMessages() throws MailException {
        try {
        	open(connection2);
            // Uses the sequence set 1:* so every message in the folder is flagged \DELETED, then
            // expunges them in one step.
            connection.execute("STORE 1:* +FLAGS.SILENT (\\DELETED)", null);
            expunge();
        } finally {
            release();
        }
    }


    public void expunge() throws MailException {
        try {
            // Code 8 is ignored here too, so callers in a loop continue.
            connection.execute("EXPUNGE", null);
        } catch (MailException mailException) {
            if (mailException.getErrorCode() != 8)
                throw mailException;
        }
    }

    /**
     * Adds the flags when markAsSeen is true and removes them when it is false. An empty list
     * sends nothing. Code 8 failures are swallowed.
     */
    public void storeFlags(Long uid, List flags, boolean markAsSeen) throws MailException {
        if (flags.size() > 0) {
            StringBuilder builder = new StringBuilder();
            boolean needSplit = true;
            
            for (Iterator iterator = flags.iterator(); iterator.hasNext();) {
                String flag = (String) iterator.next();
                if (!needSplit) {
                    builder.append(" ");
                }

                needSplit = false;
                builder.append(flag);
            }

            // For uid 42, flags \SEEN and \FLAGGED, and true, the command is "UID STORE 42
            // +FLAGS.SILENT (\SEEN \FLAGGED)".
            String cmd = "UID STORE " + uid.toString() + " " + (markAsSeen ? "+" : "-") +
            		"FLAGS.SILENT" + " (" + builder.toString() + ")";
            try {
                connection.execute(cmd, null);
            } catch (MailException mailException) {
                if (mailException.getErrorCode() != 8)
                    throw mailException;
            }
        }
    }
    
    /**
     * Moves each record's stored message to the folder named by the record and reports the new
     * uid, possibly null, to the callback; records whose message is not found locally are skipped
     * silently.
     */
    public void copyMessages(List labels, SyncActionCallback callback) throws MailException {
        try {
        	open(connection2);

        	DataManager dataManager = DataManager.getInstance();
        	Account account = connection2.getAccount();

        	for (Iterator iterator = labels.iterator(); iterator.hasNext();) {
        		MailRecord item = (MailRecord) iterator.next();
        		MessageWrapper mail = dataManager.getMessage(account, item.getContent().getMailId());
        		if (mail == null) continue;
        		
            	Long newMsgUid = copyToFolder(mail, item.getName());
            	callback.onMoveResult(item, newMsgUid);
        	}
        } finally {
            release();
        }
    }

    /**
     * Pushes each stored message's local state to the server. A message that isForwarded is
     * deleted and expunged and reported with true. Otherwise each of the three flags is added or
     * removed to match, and the result is reported with false.
     */
    public void updateFlags(List notifications, SyncActionCallback callback) throws MailException {
        try {
        	open(connection2);
        	
        	DataManager dataManager = DataManager.getInstance();
        	Account account = connection2.getAccount();
        	
        	List list = new ArrayList();
        	List readListClear = new ArrayList();
        	List deletedFlags = new ArrayList();
        	deletedFlags.add("\\DELETED");
        	
        	for (Iterator iterator = notifications.iterator(); iterator.hasNext();) {
        		MailRecord item = (MailRecord) iterator.next();
        		MessageWrapper mail = dataManager.getMessage(account, item.getThreadId());
        		if (mail == null) continue;
        		
                // The two lists are reused for every record, so they are cleared first.
                list.clear();
                readListClear.clear();
                if (mail.isForwarded()) {
                	storeFlags(mail.getThreadId(), deletedFlags, true);
                    expunge();
                    callback.onMarkResult(item, true);
                	continue;
                }
                
                if (mail.isRead()) {
                    list.add("\\SEEN");
                } else {
                    readListClear.add("\\SEEN");
                }

                if (mail.isFlagged())
                    list.add("\\FLAGGED");
                else
                    readListClear.add("\\FLAGGED");

                if (mail.isStarred())
                    list.add("\\ANSWERED");
                else
                	readListClear.add("\\ANSWERED");
                
                // Two STOREs per message: one sets the flags that are on and one clears the flags
                // that are off; an empty list sends nothing.
                storeFlags(mail.getThreadId(), list, true);
                storeFlags(mail.getThreadId(), readListClear, false);
                callback.onMarkResult(item, false);
            }
        } finally {
            release();
        }
    }
    
    /**
     * Reconciles the stored uids with the server. It searches the stored range and reports stored
     * uids the server lacks as moved. If the server has uids not stored, it marks the folder. It
     * then refetches flags for the remaining uids and reports them as marked.
     */
    public void syncFolderFlags(SyncActionCallback callback) throws MailException {
        try {
        	open(connection2);

        	DataManager dataManager = DataManager.getInstance();
        	Account account = connection2.getAccount();
        	
        	List uids = dataManager.getOrCreateGroup(account, folderName).getIds();
        	if (uids.size() <= 0) return;
        	
        	// The range runs from the first to the last entry of the stored list; with one uid it
        	// is "UID n:n".
        	String query = "UID" + " " + uids.get(0) + ":" + uids.get(uids.size() - 1);
        	List oldUids = searchMessages(query, true);
        	
        	List moves = new ArrayList();
        	Iterator iterator = uids.iterator();
        	while (iterator.hasNext()) {
        		Long uid = (Long) iterator.next();
        		if (!oldUids.contains(uid)) {
        			moves.add(uid);
        		}
        	}
        	callback.onMoved(folderName, moves);
        	// Removes the moved uids from the list returned by getIds, so the flag fetch below
        	// covers only uids still on the server.
        	uids.removeAll(moves);
        	
        	iterator = oldUids.iterator();
        	// One server uid in the range that is missing locally is enough to mark the folder;
        	// the loop stops there.
        	while (iterator.hasNext()) {
        		Long uid = (Long) iterator.next();
        		if (!uids.contains(uid)) {
					dataManager.setInternalMail(account, folderName, true);
					break;
        		}
        	}
        	
        	// Wrappers are built as in listMessages, but only FLAGS is fetched, so the callback
        	// receives flag state without headers.
        	if (uids.size() > 0) {
        		ImapFolderData flags = new ImapFolderData(this);
    	        flags.addFlag(ImapFlag.FLAGS);

    	        HashMap msgMap = new HashMap();
    	        List list = new ArrayList();
    	        Iterator iterator2 = uids.iterator();
    	        while (iterator2.hasNext()) {
    	        	Long uid = (Long) iterator2.next();
    	            MessageWrapper mw = new MessageWrapper();
    	            mw.setThreadId(uid);
    	            mw.setSubject(folderName);
    	            
    	            list.add(mw);
    	            msgMap.put(uid, mw);
    	        }
    	        
    	        fetchMessageInfo(msgMap, uids, flags, null);
    	    	callback.onMarked(folderName, list);
        	}
        } finally {
            release();
        }
    }
}
