package com.veltera.rmi.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Numbers the methods of a set of remote interfaces. A call names its method by this number, so
 * both ends must number alike: methods are sorted by name and parameter types, whatever the order
 * of the interfaces, and a method declared in more than one interface has one number.
 */
public class MethodTable {

	private Method[] methods;
	private TreeMap index = new TreeMap();

	public MethodTable(Class[] interfaces) {
		TreeMap sorted = new TreeMap();
		for (int i = 0; i < interfaces.length; i++) {
			Method[] m = interfaces[i].getMethods();
			for (int j = 0; j < m.length; j++) {
				String key = key(m[j]);
				if (!sorted.containsKey(key)) {
					sorted.put(key, m[j]);
				}
			}
		}
		methods = (Method[]) sorted.values().toArray(new Method[sorted.size()]);
		ArrayList keys = new ArrayList(sorted.keySet());
		for (int i = 0; i < keys.size(); i++) {
			index.put(keys.get(i), Short.valueOf((short) i));
		}
	}

	private static String key(Method m) {
		StringBuffer sb = new StringBuffer(m.getName());
		sb.append('(');
		Class[] p = m.getParameterTypes();
		for (int i = 0; i < p.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(p[i].getName());
		}
		sb.append(')');
		return sb.toString();
	}

	/**
	 * @return the number of the method, -1 if it is not in the table
	 */
	public short getMethodIndex(Method method) {
		Short s = (Short) index.get(key(method));
		return s != null ? s.shortValue() : -1;
	}

	public Method getMethod(int num) {
		return methods[num];
	}

	/**
	 * @return the number of Remote.unexport()
	 */
	public short getUnexportMethodIndex() {
		Short s = (Short) index.get("unexport()");
		return s != null ? s.shortValue() : -1;
	}
}
