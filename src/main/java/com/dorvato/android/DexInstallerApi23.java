/*
 * Reuses the shared installer with makePathElements, whose two list parameters are typed as List
 * rather than ArrayList.
 */
package com.dorvato.android;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

// API 23 and up: DexPathList.makePathElements(List, File, List)
class DexInstallerApi23 {
	
	private DexInstallerApi23() {
	}
	
	static void installDexFiles(ClassLoader loader, List files, File dexOptDir, boolean insertAtFront)
			throws IllegalAccessException, NoSuchFieldException, InvocationTargetException,
			NoSuchMethodException, IOException {
		DexInstallerApi19.installDexElements(loader, files, dexOptDir, insertAtFront, "makePathElements", List.class);
	}
}
