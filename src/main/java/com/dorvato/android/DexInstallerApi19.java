/*
 * Installs dex files through the class loader's pathList. A list collects per-file load errors,
 * and they surface only after the merge.
 */
package com.dorvato.android;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

// API 19 to 22: DexPathList.makeDexElements(ArrayList, File, ArrayList)
class DexInstallerApi19 {
	
	private DexInstallerApi19() {
	}
	
	static void installDexFiles(ClassLoader loader, List files, File dexOptDir, boolean insertAtFront)
			throws IllegalAccessException, NoSuchFieldException, InvocationTargetException,
			NoSuchMethodException, IOException {
		installDexElements(loader, files, dexOptDir, insertAtFront, "makeDexElements", ArrayList.class);
	}
	
	// makes the elements with the named DexPathList method, whose list parameters are of listType
	static void installDexElements(ClassLoader loader, List files, File dexOptDir, boolean insertAtFront,
			String methodName, Class listType)
			throws IllegalAccessException, NoSuchFieldException, InvocationTargetException,
			NoSuchMethodException, IOException {
		Object pathList = ReflectionUtils.getField(loader, "pathList").get(loader);
		// makeDexElements adds an IOException here for each file it cannot load instead of
		// throwing.
		ArrayList<IOException> exceptions = new ArrayList<IOException>();
		Object[] elements = (Object[]) ReflectionUtils.getMethod(pathList, methodName,
				new Class[] { listType, File.class, listType })
				.invoke(pathList, new ArrayList(files), dexOptDir, exceptions);
		// The merge happens before the check, so files that did load stay installed even when
		// another failed, and only the first error is thrown.
		ReflectionUtils.insertArray(pathList, "dexElements", elements, insertAtFront);
		if (!exceptions.isEmpty()) {
			throw exceptions.get(0);
		}
	}
}
