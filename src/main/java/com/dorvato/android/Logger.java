/*
 * Writes messages to the Android log, with the name as the tag.
 */
package com.dorvato.android;

import android.util.Log;

class Logger {
	
	final String name;
	
	Logger(String name) {
		this.name = name;
	}
	
	void log(String message, LogLevel level) {
		Log.println(level.priority, name, message);
	}
	
	/**
	 * The stack trace follows the message on a new line, in one entry.
	 */
	void log(String message, LogLevel level, Throwable e) {
		log(message + '\n' + Log.getStackTraceString(e), level);
	}
}
