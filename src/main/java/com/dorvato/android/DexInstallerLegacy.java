/*
 * Adds dex files to an older PathClassLoader by extending its colon-separated path and four
 * parallel arrays, kept index-aligned per file.
 */
package com.dorvato.android;

import android.text.TextUtils;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.zip.ZipFile;

// below API 14: PathClassLoader's own path, mPaths, mFiles, mZips and mDexs
class DexInstallerLegacy {
	
	private DexInstallerLegacy() {
	}
	
	static void installDexFiles(ClassLoader loader, List files, boolean insertAtFront)
			throws IllegalAccessException, NoSuchFieldException, IOException {
		int size = files.size();
		String[] paths = new String[size];
		File[] dexFiles = new File[size];
		ZipFile[] zips = new ZipFile[size];
		DexFile[] dexs = new DexFile[size];
		for (int i = 0; i < size; i++) {
			File file = (File) files.get(i);
			paths[i] = file.getAbsolutePath();
			dexFiles[i] = file;
			// A bad file makes ZipFile or loadDex throw inside this loop, before any loader field
			// has been changed.
			zips[i] = new ZipFile(file);
			// The optimized output goes beside each file: /x/a.zip gives /x/a.zip.dex.
			dexs[i] = DexFile.loadDex(paths[i], paths[i] + ".dex", 0);
		}
		Field pathField = ReflectionUtils.getField(loader, "path");
		String extraPath = TextUtils.join(":", paths);
		String path = (String) pathField.get(loader);
		// With paths /a.zip and /b.zip and an existing path /base.apk, the front case gives
		// "/a.zip:/b.zip:/base.apk".
		pathField.set(loader, insertAtFront ? extraPath + ':' + path : path + ':' + extraPath);
		ReflectionUtils.insertArray(loader, "mPaths", paths, insertAtFront);
		ReflectionUtils.insertArray(loader, "mFiles", dexFiles, insertAtFront);
		ReflectionUtils.insertArray(loader, "mZips", zips, insertAtFront);
		ReflectionUtils.insertArray(loader, "mDexs", dexs, insertAtFront);
	}
}
