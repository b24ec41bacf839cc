package com.obmemex.java.classhelper;

import java.lang.reflect.Field;

/**
 * Reads static fields by class and field name.
 */
public class ClassHelper {

	/**
	 * The static field fieldName of the nested class className$innerClassName.
	 */
	public static Object getStaticFieldValue(String className, String innerClassName, String fieldName) {
		return getStaticFieldValue(className + "$" + innerClassName + "." + fieldName);
	}

	/**
	 * The static field named by a full name such as "com.x.R.drawable.icon"; nested classes may be
	 * written with '.' or '$'.
	 */
	public static Object getStaticFieldValue(String fullName) {
		int dot = fullName.lastIndexOf('.');
		String className = fullName.substring(0, dot);
		try {
			Class<?> c = loadClass(className);
			Field field = c.getField(fullName.substring(dot + 1));
			return field.get(null);
		} catch (Exception ex) {
			throw new IllegalArgumentException(fullName, ex);
		}
	}

	private static Class<?> loadClass(String className) throws ClassNotFoundException {
		// Turns the last '.' into '$' until a class is found: com.x.R.drawable -> com.x.R$drawable
		String name = className;
		while (true) {
			try {
				return Class.forName(name);
			} catch (ClassNotFoundException ex) {
				int dot = name.lastIndexOf('.');
				if (dot < 0) {
					throw ex;
				}
				name = name.substring(0, dot) + "$" + name.substring(dot + 1);
			}
		}
	}
}
