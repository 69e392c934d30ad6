/*
 * Adds dex files to a class loader by reflection. It reads its pathList, lets pathList build
 * elements for the files, then merges them into dexElements.
 */
package com.dorvato.android;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

// API 14 to 18: DexPathList.makeDexElements(ArrayList, File)
class DexInstallerApi14 {
	
	private DexInstallerApi14() {
	}
	
	static void installDexFiles(ClassLoader loader, List files, File dexOptDir, boolean insertAtFront)
			throws IllegalAccessException, NoSuchFieldException, InvocationTargetException,
			NoSuchMethodException {
		// insertAtFront decides whether the new elements come before or after the existing ones,
		// and so which copy of a class is found first.
		Object pathList = ReflectionUtils.getField(loader, "pathList").get(loader);
		Object[] elements = (Object[]) ReflectionUtils.getMethod(pathList, "makeDexElements",
				new Class[] { ArrayList.class, File.class })
				.invoke(pathList, new ArrayList(files), dexOptDir);
		ReflectionUtils.insertArray(pathList, "dexElements", elements, insertAtFront);
	}
}
