/*
 * Exercises CachedBundle under Robolectric in a temporary folder: install, restore, optimize,
 * update, purge and failure messages. Revisions are read back as bundle/N/bundle.zip, so the
 * numbering from DexArchive shows through.
 */
package com.dorvato.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CachedBundleTest {
	
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	private File dir() {
		return new File(tmp.getRoot(), "bundle");
	}
	
	private static InputStream stream(String text) {
		return new ByteArrayInputStream(text.getBytes());
	}
	
	/**
	 * A stream whose every read throws "broken", to drive the cleanup paths.
	 */
	private static InputStream failing() {
		return new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("broken");
			}
		};
	}
	
	/**
	 * Every installed bundle has id 7 and location "file:plugin".
	 */
	private CachedBundle install(String text) throws Exception {
		return new CachedBundle(dir(), "file:plugin", 7, stream(text));
	}
	
	/**
	 * Returns the archive text of revision N.
	 */
	private String revision(int revision) throws IOException {
		return new String(Files.readAllBytes(new File(dir(), revision + "/bundle.zip").toPath()));
	}
	
	@Test
	public void installWritesArchiveAndRegisters() throws Exception {
		CachedBundle bundle = install("one");
		assertEquals("one", revision(1));
		assertSame(bundle, BundleRegistry.bundles.get("file:plugin"));
	}
	
	@Test
	public void restoreReadsMetadataAndRegisters() throws Exception {
		install("one");
		BundleRegistry.bundles.clear();
		CachedBundle restored = new CachedBundle(dir());
		assertEquals(7, restored.getBundleId());
		assertEquals("file:plugin", restored.getLocation());
		assertSame(restored, BundleRegistry.bundles.get("file:plugin"));
	}
	
	@Test
	public void optimizeRunsOnceAndLogs() throws Exception {
		CachedBundle bundle = install("one");
		CachedBundle.optimize(bundle);
		CachedBundle.optimize(bundle);
		assertTrue(bundle.isOptimized());
		assertEquals(1, ShadowLog.getLogs().stream().filter(log -> log.msg.contains("file:plugin")).count());
	}
	
	@Test
	public void updateWritesNewCurrentRevision() throws Exception {
		// A fresh instance goes from 1 to 2.
		install("one").update(stream("two"));
		assertEquals("two", revision(2));
		// A restored instance finds folder 2 and writes 3, so numbering survives a restore.
		new CachedBundle(dir()).update(stream("three"));
		assertEquals("three", revision(3));
	}
	
	@Test
	public void purgeKeepsOnlyCurrentRevision() throws Exception {
		CachedBundle bundle = install("one");
		bundle.update(stream("two"));
		bundle.purge();
		assertFalse(new File(dir(), "1").exists());
		assertEquals("two", revision(2));
	}
	
	@Test
	public void describesItself() throws Exception {
		Bundle bundle = install("one");
		assertEquals(7, bundle.getBundleId());
		assertEquals("file:plugin", bundle.getLocation());
		assertEquals(0, bundle.getState());
		// toString must show the id before the location.
		assertTrue(bundle.toString().matches(".*7.*file:plugin"));
	}
	
	@Test
	public void errorsNameTheBundle() throws Exception {
		try {
			// A null stream must still produce a BundleException rather than another exception.
			new CachedBundle(dir(), "file:none", 1, null);
			fail();
		} catch (BundleException e) {
			assertTrue(e.getMessage().endsWith("file:none"));
		}
		try {
			new CachedBundle(dir(), "file:broken", 1, failing());
			fail();
		} catch (BundleException e) {
			assertTrue(e.getMessage().endsWith("file:broken"));
			assertEquals("broken", e.getCause().getMessage());
			// A failed install must leave no bundle folder behind.
			assertFalse(dir().exists());
		}
		CachedBundle bundle = install("one");
		try {
			bundle.update(failing());
			fail();
		} catch (BundleException e) {
			assertTrue(e.getMessage().endsWith(bundle.toString()));
			assertEquals("broken", e.getCause().getMessage());
		}
		// The failed update already removed folder 2, so deleting 1 leaves no numbered folders and
		// the restore finds no archive.
		BundleRegistry.deleteDir(new File(dir(), "1"));
		try {
			new CachedBundle(dir());
			fail();
		} catch (BundleException e) {
			assertTrue(e.getMessage().endsWith("file:plugin"));
		}
	}
}
