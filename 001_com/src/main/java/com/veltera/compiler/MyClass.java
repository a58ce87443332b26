package com.veltera.compiler;

import com.veltera.rts.VelteraFunction;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A type seen by the compiler: a Java class found through the class loader, or a class being
 * compiled (held by its Pcc). Instances are cached by name for one compilation.
 */
public class MyClass {
	static final Map<String, MyClass> myclassCache = new HashMap<String, MyClass>();

	private final Class<?> clazz;
	private final Pcc pcc;
	private final int dims;
	/** type arguments of a generic name such as java.util.List<java.lang.String> */
	private Map<String, MyClass> typeArgs;
	private MyMethod[] methods;

	private MyClass(Class<?> c) {
		clazz = c;
		pcc = null;
		dims = 0;
	}

	private MyClass(Pcc p, int dims) {
		clazz = null;
		pcc = p;
		this.dims = dims;
	}

	public static MyClass getInstance(Class<?> c) {
		String key = c.getName();
		MyClass mc = myclassCache.get(key);
		if (mc == null || mc.clazz != c) {
			mc = new MyClass(c);
			myclassCache.put(key, mc);
		}
		return mc;
	}

	/** The class being compiled by pc, with dims array dimensions. */
	public static MyClass getInstance(Pcc pc, int dims) {
		return new MyClass(pc, dims);
	}

	public static MyClass getInstance(String name) throws ClassNotFoundException {
		return getInstance(name, (Pcc) null);
	}

	public static MyClass getInstance(String name, CobolMethod m) throws ClassNotFoundException {
		return getInstance(name, (Pcc) m);
	}

	/**
	 * The class named name (a Java name, a JVM array descriptor or a generic name); pc may resolve
	 * names of classes compiled in the same run.
	 */
	public static MyClass getInstance(String name, Pcc pc) throws ClassNotFoundException {
		if (pc != null && name.equals(pc.getFullClassName()))
			return getInstance(pc, 0);
		MyClass mc = myclassCache.get(name);
		if (mc != null)
			return mc;
		int g = getGenericTypeStartIndex(name);
		String raw = g >= 0 ? name.substring(0, g) : name;
		Class<?> c;
		try {
			c = loadClass(raw);
		} catch (ClassNotFoundException e) {
			// a class whose source is found beside: Pcc reads it
			Pcc ref = pc != null ? pc.getReferencedPcc(raw) : null;
			if (ref == null || ref == Pcc.CLASS_NOT_FOUND)
				throw e;
			return getInstance(ref, 0);
		}
		mc = new MyClass(c);
		if (g >= 0)
			mc.setTypeArgs(name.substring(g + 1, name.lastIndexOf('>')), pc);
		myclassCache.put(name, mc);
		return mc;
	}

	private static Class<?> loadClass(String name) throws ClassNotFoundException {
		switch (name) {
		case "boolean": return boolean.class;
		case "byte": return byte.class;
		case "char": return char.class;
		case "short": return short.class;
		case "int": return int.class;
		case "long": return long.class;
		case "float": return float.class;
		case "double": return double.class;
		case "void": return void.class;
		}
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		try {
			return Class.forName(name, false, cl != null ? cl : MyClass.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			// a nested class written with a dot: a.b.Outer.Inner
			int i = name.lastIndexOf('.');
			if (i > 0)
				return loadClass(name.substring(0, i) + "$" + name.substring(i + 1));
			throw e;
		}
	}

	private void setTypeArgs(String args, Pcc pc) throws ClassNotFoundException {
		TypeVariable[] tv = clazz.getTypeParameters();
		typeArgs = new HashMap<String, MyClass>();
		int depth = 0, start = 0, n = 0;
		for (int i = 0; i <= args.length(); i++) {
			char c = i < args.length() ? args.charAt(i) : ',';
			if (c == '<')
				depth++;
			else if (c == '>')
				depth--;
			else if (c == ',' && depth == 0) {
				if (n < tv.length)
					typeArgs.put(tv[n].getName(), getInstance(args.substring(start, i).trim(), pc));
				n++;
				start = i + 1;
			}
		}
	}

	/** Index of the '<' starting the type arguments of a generic name, or -1. */
	public static int getGenericTypeStartIndex(String name) {
		return name.indexOf('<');
	}

	/** The actual type of the type variable name, or null. */
	public MyClass getParameter(String name) {
		return typeArgs != null ? typeArgs.get(name) : null;
	}

	public String getName() {
		if (clazz != null)
			return clazz.isArray() ? clazz.getCanonicalName() : clazz.getName();
		StringBuffer sb = new StringBuffer(pcc.getFullClassName());
		for (int i = 0; i < dims; i++)
			sb.append("[]");
		return sb.toString();
	}

	/** The name as written in Java source (nested classes with a dot when source is true). */
	public String getName(boolean source) {
		if (source && clazz != null && clazz.getCanonicalName() != null)
			return clazz.getCanonicalName();
		return getName();
	}

	public Class<?> getJavaClass() {
		return clazz;
	}

	public MyClass getSuperclass() {
		if (clazz == null) {
			// the class INHERITS names (java.lang.Object with none)
			try {
				Pcc root = pcc.getRoot();
				return root.getInheritsClass() != null ? getInstance(root.getInheritsClass(), root)
						: getInstance(Object.class);
			} catch (ClassNotFoundException e) {
				return getInstance(Object.class);
			}
		}
		Class<?> s = clazz.getSuperclass();
		return s != null ? getInstance(s) : null;
	}

	public MyClass[] getInterfaces() {
		if (clazz == null)
			return new MyClass[0];
		Class<?>[] i = clazz.getInterfaces();
		MyClass[] r = new MyClass[i.length];
		for (int k = 0; k < i.length; k++)
			r[k] = getInstance(i[k]);
		return r;
	}

	/**
	 * The public methods and the constructors (named "new"); with declared, the methods declared
	 * by the class itself. A class being compiled gives its METHOD-IDs (as FindAllMethods found
	 * them until its parts are read) and a constructor with no arguments when it has none.
	 */
	public MyMethod[] getMethods(boolean declared) {
		if (clazz == null) {
			if (methods == null) {
				ArrayList<MyMethod> l = new ArrayList<MyMethod>();
				Pcc root = pcc.getRoot();
				CobolMethod[] cm = root.getMethods();
				boolean ctor = false;
				for (int i = 0; i < cm.length; i++)
					if (cm[i].getProcedureDivision() != null && !cm[i].isUnnamed()) {
						ctor |= cm[i].isConstructor();
						l.add(new MyMethod(this, false, cm[i].isConstructor() ? "new" : cm[i].getMethodName(),
								cm[i].isConstructor() ? this : cm[i].getReturnType(), cm[i].getParameterTypes(),
								cm[i].getModifiers(), null, false, cm[i].isVarArgs()));
					}
				if (cm.length == 0 && root.getMyMethods() != null)
					l.addAll(java.util.Arrays.asList(root.getMyMethods()));
				if (!ctor && !root.isInterface())
					l.add(new MyMethod(this, false, "new", this, new MyClass[0], Modifier.PUBLIC, null));
				// and the methods it inherits that it does not override
				int own = l.size();
				for (MyMethod m : getSuperclass().getMethods(false)) {
					int i = 0;
					while (i < own && !("new".equals(m.getName()) || l.get(i).same(m)))
						i++;
					if (i == own)
						l.add(m);
				}
				methods = l.toArray(new MyMethod[l.size()]);
			}
			return methods;
		}
		if (methods == null || declared) {
			Method[] m = declared ? clazz.getDeclaredMethods() : clazz.getMethods();
			ArrayList<MyMethod> l = new ArrayList<MyMethod>();
			for (int i = 0; i < m.length; i++)
				if (!declared || Modifier.isPublic(m[i].getModifiers()))
					l.add(new MyMethod(m[i], this));
			if (!declared)
				for (java.lang.reflect.Constructor<?> c : clazz.getConstructors())
					l.add(new MyMethod(c, this));
			MyMethod[] r = l.toArray(new MyMethod[l.size()]);
			if (declared)
				return r;
			methods = r;
		}
		return methods;
	}

	public MyField getField(String name, boolean declared) throws NoSuchFieldException {
		if (clazz == null)
			throw new NoSuchFieldException(name);
		return new MyField(declared ? clazz.getDeclaredField(name) : clazz.getField(name));
	}

	/** The return type of a user-defined function class (its call method). */
	public MyClass getFunctionReturnType() throws NoSuchMethodException {
		return getInstance(clazz.getMethod("call", Object[].class).getReturnType());
	}

	public boolean isAssignableFrom(Class<?> c) {
		if (clazz == null)
			return false;
		return clazz.isAssignableFrom(c);
	}

	public boolean isAssignableFrom(MyClass c) {
		return isAssignableFrom(c, false);
	}

	/** With widen, a primitive also accepts a narrower primitive. */
	public boolean isAssignableFrom(MyClass c, boolean widen) {
		if (c == null)
			return false;
		if (clazz == null || c.clazz == null)
			return getName().equals(c.getName()) || clazz == Object.class;
		if (clazz.isAssignableFrom(c.clazz))
			return true;
		return widen && clazz.isPrimitive() && c.clazz.isPrimitive()
				&& rank(clazz) >= rank(c.clazz) && rank(c.clazz) > 0;
	}

	private static int rank(Class<?> c) {
		if (c == byte.class)
			return 1;
		if (c == short.class || c == char.class)
			return 2;
		if (c == int.class)
			return 3;
		if (c == long.class)
			return 4;
		if (c == float.class)
			return 5;
		if (c == double.class)
			return 6;
		return 0;
	}

	public boolean isAssignableTo(Class<?> c) {
		if (clazz == null)
			return c == Object.class;
		return c.isAssignableFrom(clazz);
	}

	public boolean isAssignableTo(MyClass c) {
		return c.isAssignableFrom(this);
	}

	public boolean isAssignableTo(MyClass c, boolean widen) {
		return c.isAssignableFrom(this, widen);
	}

	public boolean isAssignableTo(String className) {
		try {
			return isAssignableTo(loadClass(className));
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	public boolean isClass(Class<?> c) {
		return clazz == c;
	}

	public boolean isPrimitive() {
		return clazz != null && clazz.isPrimitive();
	}

	public boolean isInterface() {
		return clazz != null ? clazz.isInterface() : pcc.getRoot().isInterface();
	}

	/** True for a class implementing a user-defined function. */
	public boolean isFunction() {
		return clazz != null && VelteraFunction.class.isAssignableFrom(clazz);
	}

	/** True for a COBOL item class (com.veltera.types.CobolVar and subclasses). */
	public boolean velteRaVar() {
		return isAssignableTo(Pcc.TYPES_PACKAGE + ".CobolVar");
	}

	public boolean isNumericVar() {
		return isAssignableTo(Pcc.TYPES_PACKAGE + ".NumericVar");
	}

	public String toString() {
		return getName();
	}
}
