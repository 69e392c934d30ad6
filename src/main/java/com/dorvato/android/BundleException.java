/*
 * A checked failure that carries a message and an optional cause.
 */
package com.dorvato.android;

class BundleException extends Exception {
	
	BundleException(String message) {
		super(message);
	}
	
	BundleException(String message, Throwable cause) {
		super(message, cause);
	}
}
