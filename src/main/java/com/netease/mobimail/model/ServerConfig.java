/*
 * Plain holder for one server's host, user name and domain, SSL flag, proxy host and path, and
 * four port numbers, plus one static map shared by all instances. The setters store values as
 * given with no checks. Nothing here chooses between the plain and SSL ports; a caller must read
 * useSsl and pick a getter.
 */
package com.netease.mobimail.model;

import java.util.Map;

public class ServerConfig {
	
	private String serverHost;
	private String userName;	
	private String userDomain;
	
	private boolean useSsl = false;
	
	/**
	 * The defaults are the standard IMAP (143), IMAPS (993), SMTP (25) and SMTPS (465) ports.
	 */
	private int imapPort = 143;
	private int imapsPort = 993;
	private int smtpPort = 25;
	private int smtpsPort = 465;
	
	public int getImapPort(){
		return this.imapPort;
	}
	public int getImapsPort(){
		return this.imapsPort;
	}	
	public int getSmtpPort(){
		return this.smtpPort;
	}	
	public int getSmtpsPort(){
		return this.smtpsPort;
	}
	
	public void setImapPort(int imapPort){
		this.imapPort = imapPort;
	}
	
	public void setImapsPort(int imapsPort){
		this.imapsPort = imapsPort;
	}	
	
	public void setSmtpPort(int smtpPort){
		this.smtpPort = smtpPort;
	}	
	
	public void setSmtpsPort(int smtpsPort){
		this.smtpsPort= smtpsPort;
	}
	
	public boolean isUseSsl(){
		return this.useSsl;
	}
	
	public void setUseSsl(boolean use){
		this.useSsl = use;
	}
	
	public String getUserName(){
		return this.userName;
	}
	
	public void setUserName(String userName){
		this.userName = userName;
	}
	
	public String getUserDomain(){
		return this.userDomain;
	}
	
	public void setUserDomain(String userDomain){
		this.userDomain = userDomain;
	}

	
	private String proxyHost;
	
	private String proxyPath;	
	
	public String getProxyHost(){
		return this.proxyHost;
	}
	
	public void setProxyHost(String host){
		this.proxyHost = host;
	}
	
	public String getProxyPath(){
		return this.proxyPath;
	}
	
	public void setProxyPath(String path){
		this.proxyPath = path;
	}
	
	public String getServerHost() {
		return serverHost;
	}
	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}
	/**
	 * A single static map shared across all instances. It is a PortMap, that is, an unsynchronized
	 * HashMap, and nothing here puts entries in it.
	 */
	public static final Map defaultProviders = new PortMap();

}
