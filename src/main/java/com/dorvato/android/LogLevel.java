/*
 * Maps log levels to android.util.Log priorities; only ERROR exists.
 */
package com.dorvato.android;

import android.util.Log;

enum LogLevel {
	
	ERROR(Log.ERROR);
	
	final int priority;
	
	LogLevel(int priority) {
		this.priority = priority;
	}
}
