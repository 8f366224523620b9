package com.netease.mobimail.model;

import com.netease.mobimail.R;
import com.netease.mobimail.util.MailUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A single mail account with its addresses, folders and user settings.
 */
public class Account {
	
	/**
	 * Leaves every field at its default: no addresses, folders or subscriptions are set up.
	 */
	public Account(){	
	}
	
	/**
	 * The one address is also used as the reply and from address, and the one name as both alias
	 * and send name.
	 */
	public Account(String addr, String name){
		address = addr;
		replyAddress = addr;
		fromAddress = addr;
		alias = name;
		sendName = name;		
		// Must come after address is assigned, since it returns early when address is null.
		initDefaultMailboxes();
	}
	
	/**
	 * Keeps alias and send name equal. setAlias alone leaves sendName unchanged.
	 */
	public void setAliasAndSendName(String alias) {
	    this.alias = alias;
	    this.sendName = alias;
	}
	
	public String getDomain(){
		if (address != null){
			String[] domain = address.split("@");
			return domain[1];
		}
		return null;
	}
	/**
	 * when the account is created, we need to initialize the default
	 * system folders, such as INBOX, OUTBOX, DRAFT, etc.
	 */
	protected void initDefaultMailboxes(){
	    // With no address there is no primary address and the account has no default folders.
	    if (address == null){
    	    return;
    	}
	    String[] name = address.split("@");
	    
	    MailAddress mailAddr = new MailAddress(name[0], address);
	    primaryAddress = mailAddr;
	    mailAddresses.add(mailAddr);
	    
	    // The outbox and drafts have local-only keys. updateMailboxes never removes these two
	    // types, so a server folder list does not drop them.
	    Folder mailbox = new Folder("163ANDROID-LOCAL-OUT-BOX", FolderType.OUT_BOX);
		mailbox.resolveDisplayName(null);
	    this.addMailbox(mailbox);
	    
	    mailbox = new Folder("163ANDROID-LOCAL-DRAFT-BOX", FolderType.DRAFT_BOX);
		mailbox.resolveDisplayName(null);
	    this.addMailbox(mailbox);
	    
	    // Only INBOX is subscribed by default. The outbox and drafts get folders but no
	    // subscription.
	    mailbox = new Folder("INBOX", FolderType.IN_BOX);
		mailbox.resolveDisplayName(null);
	    this.addMailbox(mailbox);
	    subscribedFolders.add("INBOX");
	}
	
	/**
	 * accounts ID
	 */
	private Long accountId =  -1L;
	public Long getAccountId() {
        return accountId;
    }
    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }
	
	/**
	 * name of the account which displayed in our client
	 */
	private String displayName = "";	
	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return displayName;
	}
	/**
	 * @param displayName the displayName to set
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	/**
	 * reply address
	 */
	private String replyAddress;
	
	/**
	 * @return the replyAddress
	 */
	public String getReplyAddress() {
		return replyAddress;
	}
	/**
	 * @param replyAddress the replyAddress to set
	 */
	public void setReplyAddress(String replyAddress) {
		this.replyAddress = replyAddress;
	}
	
	/**
	 * alias of user
	 */
	private String alias;
	/**
	 * @return the alias
	 */
	public String getAlias() {
		return alias;
	}
	/**
	 * @param alias the alias to set
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}
	
	/**
	 * connect password
	 */
	private String userPassword;	
	/**
	 * @return the userPassword
	 */
	public String getUserPassword() {
		return userPassword;
	}
	/**
	 * @param userPassword the userPassword to set
	 */
	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}
	
	/**
	 * auth type
	 */
	private int authType;	
	/**
	 * @return the authType
	 */
	public int getAuthType() {
		return authType;
	}
	/**
	 * @param authType the authType to set
	 */
	public void setAuthType(int authType) {
		this.authType = authType;
	}

	/**
	 * from address
	 */
	private String fromAddress;	
	/**
	 * @return the fromAddress
	 */
	public String getFromAddress() {
		return fromAddress;
	}	
	/**
	 * @param fromAddress the fromAddress to set
	 */
	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}
	/**
	 * send name
	 */
	private String sendName;	
	/**
	 * @return the sendName
	 */
	public String getSendName() {
		return sendName;
	}
	/**
	 * @param sendName the sendName to set
	 */
	public void setSendName(String sendName) {
		this.sendName = sendName;
	}
	
	/**
	 * imap host
	 */
	private String imapHost;	
	/**
	 * @return the imapHost
	 */
	public String getImapHost() {
		return imapHost;
	}
	/**
	 * @param imapHost the imapHost to set
	 */
	public void setImapHost(String imapHost) {
		this.imapHost = imapHost;
	}
	
	/**
	 * user signature
	 */
	private String signature = MailUtils.getContext().getString(R.string.mailcompose_forward_pre_defsign);	
	
	
	/**
	 * @return the signature
	 */
	public String getSignature() {
		return signature;
	}
	/**
	 * @param signature the signature to set
	 */
	public void setSignature(String signature) {
		this.signature = signature;
	}
	
	/**
	 * server info
	 */	
	private MailTemplate serverInfo;
	/**
	 * get the serverInfo
	 * @return MailTemplate
	 */
	public MailTemplate getServerInfo(){
		return this.serverInfo;
	}
	
	/**
	 * set the serverInfo
	 * @param serverInfo
	 */
	public void setServerInfo(MailTemplate serverInfo){
		this.serverInfo = serverInfo;
	}
	/**
	 * identify whether or not this account is enabled
	 */
	private boolean enabled = false;	
	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}
	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	private int sortOrder;
	
	public int getSortOrder(){
	    return this.sortOrder;
	}
	
	public void setSortOrder(int order){
	    this.sortOrder = order;
	}
	
	/**
	 * user email address
	 */
	private String address;
	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}
	/**
	 * @param address the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * whether the signature is enabled
	 */
	private boolean signatureEnabled = false;
	public boolean isSignatureEnabled() {
		return signatureEnabled;
	}
	public void setSignatureEnabled(boolean signatureEnabled) {
		this.signatureEnabled = signatureEnabled;
	}
	
	/**
	 * separator
	 */
	private String separator = "-";
	
	/**
	 * @return the separator
	 */
	public String getSeparator() {
		return separator;
	}
	/**
	 * @param separator the separator to set
	 */
	public void setSeparator(String separator) {
		this.separator = separator;
	}
	
	/**
	 * mail folder list
	 */
	private List mailboxes = new ArrayList();	
	/**
	 * @return the mailboxes
	 */
	public List getMailboxes() {
		return this.mailboxes;
	}
	/**
	 * @param mailboxes the mailboxes to set
	 */
	public void setMailboxes(List mailboxes) {
		this.mailboxes = mailboxes;
	}
	
	/**
	 * folders subscribed by user
	 */
	private List subscribedFolders = new ArrayList();
	
	/**
	 * Adds the given folders that are missing and removes the folders
	 * that are not in the given list, except the outbox and drafts.
	 * @return the removed folders
	 */
	public List updateMailboxes(List folders){
		Iterator it = folders.iterator();
		while(it.hasNext()){
			Folder f = (Folder) it.next();
			// Membership uses Folder.equals, both here and in the removal pass below.
			if(!this.mailboxes.contains(f)){
				this.addMailbox(f);
			}
		}
		// Removals are collected first and applied with removeAll after the loop. Removing inside
		// the iterator loop would change the list while it is being walked.
		List folderToRemove = new ArrayList();
		it = this.mailboxes.iterator();
		while(it.hasNext()){
			Folder f = (Folder) it.next();
			if(!folders.contains(f)
					&& !f.getType().equals(FolderType.OUT_BOX)
					&& !f.getType().equals(FolderType.DRAFT_BOX)){
				folderToRemove.add(f);
				// A removed folder also loses its subscription, matched by its key.
				if(this.subscribedFolders.contains(f.getKey())){
					this.subscribedFolders.remove(f.getKey());
				}
			}
		}
		this.mailboxes.removeAll(folderToRemove);
		return folderToRemove;
	}
	
	public void addMailbox(Folder folder){
	    this.mailboxes.add(folder);
	}
	
	public List getSubscribedFolders() {
		return subscribedFolders;
	}
	
	public void setSubscribedFolders(List subscribedFolders) {
		this.subscribedFolders = subscribedFolders;
	}
	
	public void subscribeFolder(String Key) {
		this.subscribedFolders.add(Key);
	}
	
	public void unsubscribeFolder(String Key) {
		this.subscribedFolders.remove(Key);
	}
	/**
	 * Keys match case-insensitively, so "inbox" finds "INBOX". Returns null if nothing matches.
	 */
	public Folder findMailbox(String key){
	    Iterator iterator = this.mailboxes.iterator();
	    while(iterator.hasNext()){
	        Folder folder = (Folder)iterator.next();
	        if(folder.getKey().equalsIgnoreCase(key)){
	            return folder;
	        }
	    }
	    return null;
	}	
	/**
	 * current mailbox
	 */
	private String lastFolder = "";
	/**
	 * @return the mailbox
	 */
	public String getLastFolder() {
		return this.lastFolder;
	}
	/**
	 * @param folder the mailbox to set
	 */
	public void setLastFolder(String folder) {
		this.lastFolder = folder;
	}	
	
	
	/**
	 * 帐号配置的所有邮箱地址.
	 */
	private List mailAddresses = new ArrayList();
	/**
	 * 主邮箱地址.
	 */
	private MailAddress primaryAddress;
	/**
	 * 获取所有的邮件地址.
	 */
	public List getMailAddresses() {
		return mailAddresses;
	}
	/**
	 * 设置所有邮件地址.
	 */
	public void setMailAddresses(List addrs) {
		mailAddresses = addrs;
	}
	
	/**
	 * 向帐号中添加一个邮件地址.
	 * @param mailAddr
	 */
	public void addMailAddress(MailAddress mailAddr) {	  
	    // Duplicates are detected by address, ignoring case. A second entry for the same address
	    // is dropped, even if its name differs.
	    Iterator iterator = mailAddresses.iterator();
	    while(iterator.hasNext()){
	        MailAddress ma = (MailAddress)iterator.next();
	        if(ma.equals(mailAddr)){
	            return ;
	        }
	    }
	    mailAddresses.add(mailAddr);
	}
	
	/**
	 * 获取主邮件地址.
	 */
	public MailAddress getPrimaryAddress() {
	    return primaryAddress;
	}
	
	/**
	 * 设置主邮件地址.
	 */
	public void setPrimaryAddress(MailAddress primaryAddress) {
	    this.primaryAddress = primaryAddress;
	}
	
	/**
	 * 选择主邮件地址
	 * @param address 邮件地址
	 */
	public void selectPrimaryAddress(String address) {
	    // When no address matches, the current primary address is kept.
	    Iterator iterator = mailAddresses.iterator();
	    while(iterator.hasNext()){
	        MailAddress mailAddress = (MailAddress)iterator.next();
	        if(address.equalsIgnoreCase(mailAddress.getMailAddress())){
	            setPrimaryAddress(mailAddress);
	            break;
	        }
	    }
	}
	
	/**
	 * Case-insensitive key match. Returns null when the key is unknown.
	 */
	public FolderType getMailboxType(String key){
	    Iterator iterator = mailboxes.iterator();
	    while(iterator.hasNext()){
	        Folder folder = (Folder)iterator.next();
	        if(folder.getKey().equalsIgnoreCase(key)){
	            return folder.getType();
	        }
	    }
	    return null;
	}
	/**
	 * Returns the key of the first folder of that type in list order, or null.
	 */
	public String getMailboxName(FolderType type){
	    Iterator iterator = mailboxes.iterator();
	    while(iterator.hasNext()){
	        Folder folder = (Folder)iterator.next();
	        if(folder.getType().equals(type)){
	            return folder.getKey();
	        }
	    }
	    return null;
	}
	/**
	 * Unlike findMailbox, the key must match exactly, including case.
	 */
	public String getMailboxPath(String key){
	    Iterator iterator = mailboxes.iterator();
	    while(iterator.hasNext()){
	        Folder folder = (Folder)iterator.next();
	        if(folder.getKey().equals(key)){
	            return folder.getDisplayName();
	        }
	    }
	    return null;
	}
	
	private String deviceToken;
	public String getDeviceToken() {
		return deviceToken;
	}
	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
	
	private boolean notifyEnabled = true;
	public boolean isNotifyEnabled() {
		return notifyEnabled;
	}
	public void setNotifyEnabled(boolean notifyEnabled) {
		this.notifyEnabled = notifyEnabled;
	}
	
	private boolean autoSync = false;
	public boolean isAutoSync() {
		return autoSync;
	}
	public void setAutoSync(boolean autoSync) {
		this.autoSync = autoSync;
	}
	
	
}
