/*
 * Hands out a new Logger per call, with no caching.
 */
package com.dorvato.android;

class LoggerFactory {
	
	private LoggerFactory() {
	}
	
	static Logger getLogger(String name) {
		return new Logger(name);
	}
}
