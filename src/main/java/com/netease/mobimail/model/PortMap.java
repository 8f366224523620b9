package com.netease.mobimail.model;

import java.util.HashMap;

/**
 * Package-private HashMap that adds no behaviour. It backs ServerConfig.defaultProviders.
 */
final class PortMap extends HashMap {
	PortMap(){
		
	}
}
