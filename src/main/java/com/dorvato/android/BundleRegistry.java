/*
 * Holds the shared map of bundles keyed by location, plus a recursive folder delete.
 */
package com.dorvato.android;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class BundleRegistry {
	
	static final Map<String, Bundle> bundles = new ConcurrentHashMap<String, Bundle>();
	
	private BundleRegistry() {
	}
	
	/**
	 * Deletes the children first because File.delete fails on a non-empty folder; for a plain file
	 * listFiles gives null, so the file itself is deleted.
	 */
	static void deleteDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteDir(file);
			}
		}
		dir.delete();
	}
}
