package com.veltera.gui;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls of Java methods by name for COBOL programs and their clients.
 */
public class JavaBeanUtilities {

	/**
	 * Calls the method of that name among methods on obj (null for a static method of c). A
	 * signature in JNI form, "(Ljava/lang/String;I)V", picks the method with those parameters;
	 * without one the first whose parameters take the arguments is called.
	 */
	public static Object callMethod(Class c, Object obj, Method[] methods, String name, String signature,
			Object[] args) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		int n = args != null ? args.length : 0;
		String params = signature != null && signature.startsWith("(") && signature.indexOf(')') > 0
				? signature.substring(0, signature.indexOf(')') + 1) : null;
		for (int i = 0; i < methods.length; i++) {
			Method m = methods[i];
			if (!m.getName().equals(name) || m.getParameterCount() != n)
				continue;
			if (params != null ? params.equals(descriptor(m.getParameterTypes())) : takes(m.getParameterTypes(), args))
				return m.invoke(obj, args);
		}
		throw new NoSuchMethodException(c.getName() + "." + name + (signature != null ? signature : ""));
	}

	private static boolean takes(Class[] types, Object[] args) {
		for (int i = 0; i < types.length; i++) {
			if (args[i] == null ? types[i].isPrimitive() : !wrapper(types[i]).isInstance(args[i]))
				return false;
		}
		return true;
	}

	private static Class wrapper(Class t) {
		if (!t.isPrimitive())
			return t;
		if (t == int.class)
			return Integer.class;
		if (t == long.class)
			return Long.class;
		if (t == boolean.class)
			return Boolean.class;
		if (t == double.class)
			return Double.class;
		if (t == float.class)
			return Float.class;
		if (t == short.class)
			return Short.class;
		if (t == byte.class)
			return Byte.class;
		return Character.class;
	}

	/** "(" and the JNI descriptors of the parameter types, then ")". */
	private static String descriptor(Class[] types) {
		StringBuffer sb = new StringBuffer("(");
		for (int i = 0; i < types.length; i++)
			sb.append(types[i].isArray() ? types[i].getName().replace('.', '/') : descriptor(types[i]));
		return sb.append(')').toString();
	}

	private static String descriptor(Class t) {
		if (t == int.class)
			return "I";
		if (t == long.class)
			return "J";
		if (t == boolean.class)
			return "Z";
		if (t == double.class)
			return "D";
		if (t == float.class)
			return "F";
		if (t == short.class)
			return "S";
		if (t == byte.class)
			return "B";
		if (t == char.class)
			return "C";
		if (t == void.class)
			return "V";
		return "L" + t.getName().replace('.', '/') + ";";
	}
}
