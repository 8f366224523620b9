/*
 * Fixed table from mail domain to the host that serves settings requests. Keys have to equal the
 * whole part of the address after '@', subdomains included.
 */
package com.netease.mobimail.sync.autoconfig;

import java.util.HashMap;

@SuppressWarnings("unchecked")
final class DomainHostMap extends HashMap {
	
	DomainHostMap() {
		put("163.com", "config.mail-a.example");
		put("126.com", "config.mail-b.example");
		put("yeah.net", "config.mail-c.example");
		put("vip.163.com", "config.vip-a.example");
		put("vip.126.com", "config.vip-b.example");
		put("188.com", "config.mail-d.example");
	}
}
