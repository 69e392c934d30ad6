/*
 * Checks that installed dex elements land in front or behind on a real PathClassLoader, and that
 * member lookup walks superclasses and names the member and class when it fails.
 */
package com.dorvato.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReflectionUtilsTest {
	
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	/**
	 * Builds a zip with a single empty classes.dex entry, which is enough to become a path
	 * element.
	 */
	private File zip(String name) throws Exception {
		File file = tmp.newFile(name);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		out.putNextEntry(new ZipEntry("classes.dex"));
		out.close();
		return file;
	}
	
	private static Object[] dexElements(ClassLoader loader) throws Exception {
		Object pathList = ReflectionUtils.getField(loader, "pathList").get(loader);
		return (Object[]) ReflectionUtils.getField(pathList, "dexElements").get(pathList);
	}
	
	@Test
	public void installsDexFilesInFrontOrBehind() throws Exception {
		ClassLoader loader = new PathClassLoader(zip("a.zip").getPath(), getClass().getClassLoader());
		Object original = dexElements(loader)[0];
		// Inserting b in front gives [b, a], so the original element moves to index 1.
		ReflectionUtils.installDexFiles(loader, tmp.getRoot(), Collections.singletonList(zip("b.zip")), true);
		Object[] elements = dexElements(loader);
		assertEquals(2, elements.length);
		assertSame(original, elements[1]);
		// Appending c gives [b, a, c]; the original stays at index 1.
		ReflectionUtils.installDexFiles(loader, tmp.getRoot(), Collections.singletonList(zip("c.zip")), false);
		elements = dexElements(loader);
		assertEquals(3, elements.length);
		assertSame(original, elements[1]);
		assertTrue(elements[2].toString().contains("c.zip"));
	}
	
	@Test
	public void findsDeclaredMembersUpTheHierarchy() throws Exception {
		// pathList and findClass are declared in BaseDexClassLoader, so lookup must climb from
		// PathClassLoader.
		Object loader = new PathClassLoader("", null);
		assertSame(BaseDexClassLoader.class, ReflectionUtils.getField(loader, "pathList").getDeclaringClass());
		assertSame(BaseDexClassLoader.class,
				ReflectionUtils.getMethod(loader, "findClass", new Class[] { String.class }).getDeclaringClass());
		try {
			ReflectionUtils.getField(loader, "noField");
			fail();
		} catch (NoSuchFieldException e) {
			// The message must name the field and then the starting class.
			assertTrue(e.getMessage().matches(".*noField.*PathClassLoader"));
		}
		try {
			ReflectionUtils.getMethod(loader, "noMethod", new Class[] { String.class });
			fail();
		} catch (NoSuchMethodException e) {
			assertTrue(e.getMessage().matches(".*noMethod.*String.*PathClassLoader"));
		}
	}
}
