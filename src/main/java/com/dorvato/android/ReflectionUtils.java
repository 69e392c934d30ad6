package com.dorvato.android;

import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

class ReflectionUtils {
	
	private static final String[] strings;
	static final String tag;
	
	// decodes the string table, then sets the tag
	static {
		String[] decoded = new String[5];
		String encoded = "(\031,@\014\006.\023\023$d\014\011*\037\016\016Z\022%XI\0035\017\022.\014\000\013z\0077\031>D\006\001z";
		int encodedLength = "(\031,@\014\006.\023\023$d\014\011*\037\016\016Z\022%XI\0035\017\022.\014\000\013z\0077\031>D\006\001z"
				.length();
		char chunkLength = '\u0010';
		int index = 0;
		int offset = -1;
		outer: while (true) {
			int start = offset + 1;
			String chunk = encoded.substring(start, start + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				for (int pos = 0; charCount > pos; pos++) {
					char ch = chars[pos];
					int key;
					switch (pos % 7) {
						case 0:
							key = 122;
							break;
						case 1:
							key = 124;
							break;
						case 2:
							key = 74;
							break;
						case 3:
							key = 44;
							break;
						case 4:
							key = 105;
							break;
						case 5:
							key = 101;
							break;
						default:
							key = 90;
							break;
					}
					chars[pos] = (char) (key ^ ch);
				}
				String value = new String(chars).intern();
				int nextIndex;
				int end;
				switch (stage) {
					case 0:
						nextIndex = index + 1;
						decoded[index] = value;
						end = start + chunkLength;
						if (end < encodedLength) {
							chunkLength = encoded.charAt(end);
							break;
						}
						strings = decoded;
						tag = ReflectionUtils.strings[0];
						break outer;
					default:
						nextIndex = index + 1;
						decoded[index] = value;
						offset = start + chunkLength;
						if (offset < encodedLength) {
							chunkLength = encoded.charAt(offset);
							index = nextIndex;
							continue outer;
						}
						encoded = "<\025/@\015E\021Z\013#X\001E*\033\016+A\014\021?\010\017j";
						encodedLength = "<\025/@\015E\021Z\013#X\001E*\033\016+A\014\021?\010\017j".length();
						chunkLength = '\u0006';
						end = -1;
						break;
				}
				start = end + 1;
				chunk = encoded.substring(start, start + chunkLength);
				index = nextIndex;
				stage = 0;
			}
		}
	}
	
	
	private ReflectionUtils() {
	}
	
	
	private static Field findField(Object instance, String name)
			throws NoSuchFieldException {
		Class clazz = instance.getClass();
		while (clazz != null) {
			try {
				Field field = clazz.getDeclaredField(name);
				if (!field.isAccessible()) {
					field.setAccessible(true);
				}
				return field;
			} catch (NoSuchFieldException e) {
				// not declared here, try the superclass
			}
			clazz = clazz.getSuperclass();
		}
		throw new NoSuchFieldException(strings[3] + name + strings[1] + instance.getClass());
	}
	
	private static Method findMethod(Object instance, String name,
			Class[] classes) throws NoSuchMethodException {
		Class clazz = instance.getClass();
		while (clazz != null) {
			try {
				Method method = clazz.getDeclaredMethod(name, classes);
				if (!method.isAccessible()) {
					method.setAccessible(true);
				}
				return method;
			} catch (NoSuchMethodException e) {
				// not declared here, try the superclass
			}
			clazz = clazz.getSuperclass();
		}
		throw new NoSuchMethodException(strings[2] + name
				+ strings[4] + Arrays.asList(classes)
				+ strings[1] + instance.getClass());
	}
	
	private static void installDex(ClassLoader classLoader,File dexOptDir,
					List files, boolean insertAtFront)
							throws IllegalArgumentException,
							IllegalAccessException, NoSuchFieldException, InstantiationException,
							InvocationTargetException, NoSuchMethodException, IOException {
		
		if (!files.isEmpty()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				DexInstallerApi23.installDexFiles(classLoader, files, dexOptDir, insertAtFront);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				DexInstallerApi19.installDexFiles(classLoader, files, dexOptDir, insertAtFront);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				DexInstallerApi14.installDexFiles(classLoader, files, dexOptDir, insertAtFront);
			} else {
				DexInstallerLegacy.installDexFiles(classLoader, files, insertAtFront);
			}
		}
	}
	
	private static void expandArray(Object instance,String fieldName, Object[] extraElements,
			boolean insertAtFront)
					throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
		synchronized (ReflectionUtils.class) {
			Field field = findField(instance, fieldName);
			Object[] original = (Object[]) field.get(instance);
			Object[] combined = (Object[]) Array.newInstance(original.getClass().getComponentType(),
					original.length + extraElements.length);
			if (insertAtFront) {
				System.arraycopy(extraElements, 0, combined, 0, extraElements.length);
				System.arraycopy(original, 0, combined, extraElements.length, original.length);
			} else {
				System.arraycopy(original, 0, combined, 0, original.length);
				System.arraycopy(extraElements, 0, combined, original.length, extraElements.length);
			}
			field.set(instance, combined);
		}
	}
	
	
	static Field getField(Object instance, String fieldName)
			throws NoSuchFieldException {
		return findField(instance, fieldName);
	}
	
	static Method getMethod(Object instance, String methodName,
			Class[] classes) throws NoSuchMethodException {
		return findMethod(instance, methodName, classes);
	}
	
	static void installDexFiles(ClassLoader classLoader,
								     File dexOptDir,
							  List   files,
							  boolean  insertAtFront)
									   throws IllegalArgumentException,  IllegalAccessException,
									   NoSuchFieldException, InstantiationException,
									   InvocationTargetException, NoSuchMethodException, IOException {
		
		installDex(classLoader, dexOptDir, files, insertAtFront);
	}
	
	
	
	static void insertArray(Object instance,String fieldName, Object[] elements,
			boolean insertAtFront)
					throws NoSuchFieldException, IllegalArgumentException,
					IllegalAccessException {
		expandArray(instance, fieldName, elements, insertAtFront);
	}
	
	
}
