/*
 * Stores a bundle's archive as numbered revisions. A write copies the stream to N/bundle.zip, a
 * restore picks the highest-numbered subfolder, optDexFile optimizes the current archive in place,
 * and purge drops the other revisions. revision is the only state, and it changes only after a
 * complete write.
 */
package com.dorvato.android;

import dalvik.system.DexFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// keeps each revision of the archive in a folder of the bundle's folder named by its number; the newest is current
class DexArchive implements BundleArchive {
	
	private static final String ARCHIVE_NAME = "bundle.zip";
	private static final String DEX_NAME = "bundle.dex";
	
	final File dir;
	/**
	 * It is 0 until a write succeeds or a scan finds a numbered folder.
	 */
	int revision;
	
	DexArchive(File dir, InputStream in) throws IOException {
		this.dir = dir;
		writeRevision(dir, 1, in);
	}
	
	DexArchive(File dir) throws IOException {
		this.dir = dir;
		// Each subfolder must be named by an integer, or parseInt throws; with folders 1 and 3,
		// revision becomes 3.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					revision = Math.max(revision, Integer.parseInt(file.getName()));
				}
			}
		}
		// With no numbered folders, revision stays 0 and dir/0/bundle.zip is missing, so this
		// throws.
		if (!getArchiveFile().isFile()) {
			throw new FileNotFoundException(getArchiveFile().getPath());
		}
	}
	
	private File getArchiveFile() {
		return new File(new File(dir, String.valueOf(revision)), ARCHIVE_NAME);
	}
	
	private void writeRevision(File dir, int newRevision, InputStream in) throws IOException {
		File revisionDir = new File(dir, String.valueOf(newRevision));
		revisionDir.mkdirs();
		// A failed copy removes the partly written folder before rethrowing.
		try {
			OutputStream out = new FileOutputStream(new File(revisionDir, ARCHIVE_NAME));
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			BundleRegistry.deleteDir(revisionDir);
			throw e;
		}
		// This is reached only on success, so after a failure revision still names the last good
		// copy.
		revision = newRevision;
	}
	
	@Override
	public void optDexFile() throws IOException {
		File archiveFile = getArchiveFile();
		// For dir/2/bundle.zip, the optimized output is dir/2/bundle.dex.
		DexFile.loadDex(archiveFile.getPath(), new File(archiveFile.getParentFile(), DEX_NAME).getPath(), 0);
	}
	
	@Override
	public void newRevision(File dir, InputStream in) throws IOException {
		writeRevision(dir, revision + 1, in);
	}
	
	@Override
	public void purge() {
		for (File file : dir.listFiles()) {
			// Only the current revision's folder survives; plain files in dir are left alone.
			if (file.isDirectory() && !file.getName().equals(String.valueOf(revision))) {
				BundleRegistry.deleteDir(file);
			}
		}
	}
}
