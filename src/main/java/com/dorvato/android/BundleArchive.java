/*
 * Stores a bundle's code as revisions that can be optimized and purged.
 */
package com.dorvato.android;

import java.io.File;
import java.io.InputStream;

interface BundleArchive {
	
	void optDexFile() throws Exception;
	
	void newRevision(File dir, InputStream in) throws Exception;
	
	void purge() throws Exception;
}
