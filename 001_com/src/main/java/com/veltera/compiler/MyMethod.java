/*
 * Describes a method or constructor for the compiler, either wrapping a reflected Method or
 * Constructor or built from declared parts. Name, default, var-args and interface flags are fixed
 * at construction. Return, parameter and exception types and modifiers come from reflection on
 * first call and are cached. Generic types resolve through the declaring class's parameters.
 * Instances order and compare by name, parameter count, and mutual assignability of parameter and
 * return types.
 */
package com.veltera.compiler;

import com.veltera.rts.VelteraClass;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

public class MyMethod implements Comparable {
	/**
	 * Reflective handles to Method.isVarArgs, Constructor.isVarArgs and Method.isDefault. When a
	 * handle is null, the var-args checks report false and isDefault skips its call.
	 */
	static final Method isVarArgsMthd, isVarArgsCtor, isDefaultMthd;
	private Method method;
	private Constructor ctor;
	private String name;
	private Integer modifiers;
	private MyClass retType;
	private MyClass[] params;
	private MyClass[] exTypes;
	private final boolean varArgs;
	private final boolean isDefault;
	private final MyClass declaringClass;
	private final boolean interfaceMethod;
	static {
		Method m;
		try {
			m = Method.class.getDeclaredMethod("isVarArgs", (Class<?>[])null);
		} catch (NoSuchMethodException e) {
			m = null;
		}
		isVarArgsMthd = m;
		try {
			m = Constructor.class.getDeclaredMethod("isVarArgs", (Class<?>[])null);
		} catch (NoSuchMethodException e) {
			m = null;
		}
		isVarArgsCtor = m;
		try {
			m = Method.class.getMethod("isDefault");
		} catch (NoSuchMethodException e) {
			m = null;
		}
		isDefaultMthd = m;
	}
	static boolean isDefault(Method m){
		boolean d = (m.getModifiers() & Modifier.STATIC) != 0; // for sure static are not default
		if (!d && isDefaultMthd != null){
			try {
				d |= ((Boolean)isDefaultMthd.invoke(m)).booleanValue();
			} catch (IllegalAccessException | InvocationTargetException e) {
			}
		}
		return d;
	}
	/**
	 * Calls the cached handle on the method. A null method, a missing handle, a result that is not
	 * a Boolean, or a failed call all give false.
	 */
	private static boolean isVarArgs(Method m){
		boolean v = false;
		if (isVarArgsMthd != null && m != null){
			try {
				Object o = isVarArgsMthd.invoke(m, (Object[])null);
				if (!(o instanceof Boolean))
					v = false;
				else 
					v = ((Boolean)o).booleanValue();
			} catch (InvocationTargetException | IllegalAccessException e){
				v = false;
			}
		}
		return v;
	}
	/**
	 * Same as the Method version, using the constructor handle.
	 */
	private static boolean isVarArgs(Constructor c){
		boolean v = false;
		if (isVarArgsCtor != null && c != null){
			try {
				Object o = isVarArgsCtor.invoke(c, (Object[])null);
				if (!(o instanceof Boolean))
					v = false;
				else 
					v = ((Boolean)o).booleanValue();
			} catch (InvocationTargetException | IllegalAccessException e){
				v = false;
			}
		}
		return v;
	}
	
	/**
	 * The var-args check runs before the null test because it accepts null. The return, parameter
	 * and exception types are filled from the reflected method on first use.
	 */
	public MyMethod(Method m, MyClass declaringClass){
		method = m;
		varArgs = isVarArgs(m);
		if (method == null)
			throw new NullPointerException();
		name = m.getName();
		isDefault = isDefault(m);
		this.declaringClass = declaringClass;
		interfaceMethod = m.getDeclaringClass().isInterface();
	}

	/**
	 * Constructors are named "new", are never default, and never count as interface methods;
	 * getReturnType reports the declaring class for them.
	 */
	public MyMethod(Constructor c, MyClass declaringClass){
		ctor = c;
		varArgs = isVarArgs(c);
		if (ctor == null)
			throw new NullPointerException();
		name = "new";
		isDefault = false;
		this.declaringClass = declaringClass;
		interfaceMethod = false;
	}

	/**
	 * Form for declared methods, with the default and var-args flags both false.
	 */
	public MyMethod(MyClass declaringClass, boolean interfaceClass, String name, MyClass ret, MyClass[] param, int modifiers, VariableNameList exceptionList){
		this(declaringClass, interfaceClass, name, ret, param, modifiers, exceptionList, false, false);
	}

	/**
	 * All types are given directly, so the getters never fall back to reflection for this
	 * instance. Exception types are copied by walking getFirst/getNext, so the size from
	 * getItemNum must match that walk; a null list gives an empty array. The null check on name,
	 * ret and param runs only after every field is set.
	 */
	public MyMethod(MyClass declaringClass, boolean interfaceClass, String name, MyClass ret, MyClass[] param, int modifiers, VariableNameList exceptionList, boolean dflt, boolean varArg){
		varArgs = varArg;
		this.name = name;
		retType = ret;
		params = param;
		this.modifiers = new Integer(modifiers);
		if (exceptionList == null){
			exTypes = new MyClass[0];
		}
		else {
			exTypes = new MyClass[exceptionList.getItemNum()];
			VariableName e = exceptionList.getFirst();
			for (int i = 0; e != null; e = exceptionList.getNext(), i++)
				exTypes[i] = e.getType();
		}
		isDefault = dflt;
		this.declaringClass = declaringClass;
		interfaceMethod = interfaceClass;
		if(name == null || ret == null || param == null)
			throw new NullPointerException();
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setName(String name){
		this.name = name;
	}
	
	public String getName(){
		if (name == null){
			if (method != null)
				name = method.getName();
			else if (ctor != null)
				name = ctor.getName();
		}
		
		return name;
	}
	
	/**
	 * For a constructor, the declaring class is returned and nothing is cached. A plain Class
	 * return type maps directly. Otherwise the type's name is looked up among the declaring
	 * class's parameters: a method returning T in a class with parameter T yields that parameter.
	 * When no parameter matches, as for List<String>, the erased return class is used.
	 */
	public MyClass getReturnType() {
        if (retType == null && (method != null || ctor != null)) {
        	if (method == null)
        		return declaringClass;
        	Type genericReturnType = method.getGenericReturnType();
        	if (genericReturnType instanceof Class)
        			retType = MyClass.getInstance((Class)genericReturnType);
        	else {
            	retType = declaringClass.getParameter(genericReturnType.getTypeName());
            	if (retType == null)
            		retType = MyClass
            				.getInstance(method.getReturnType());
        	}
        }
        
        return retType;
    }
	
	public boolean isInterfaceMethod() {
		return interfaceMethod;
	}

	public MyClass getDeclaringClass() {
		return declaringClass;
	}

	/**
	 * Each entry resolves as in getReturnType: a Class maps directly, and other types try a
	 * declaring-class parameter by type name and then the erased class at the same index. The
	 * array is cached, so later calls return the same array.
	 */
	public MyClass[] getParameterTypes() {
		if (params == null && (method != null || ctor != null)){
				Type[] t;
				Class<?>[] c;
				if (method != null){
					t = method.getGenericParameterTypes();
					c = method.getParameterTypes();
				}
				else {
					t = ctor.getGenericParameterTypes();
					c = ctor.getParameterTypes();
				}
				params = new MyClass[t.length];
				for (int i = 0; i < params.length; i++) {
					if (t[i] instanceof Class){
	                	params[i] = MyClass.getInstance((Class<?>)t[i]);
					}
					else {
						params[i] = declaringClass.getParameter(t[i].getTypeName());
						if (params[i] == null) {
							params[i] = MyClass
									.getInstance(c[i]);
						}
					}
				}
		}
		
		return params;
	}
	
	/**
	 * Resolves exceptions the same way as getParameterTypes. Only reflected instances reach this
	 * path, because the declared-parts constructor always sets exTypes.
	 */
	public MyClass[] getExceptionTypes() {
		if (exTypes == null && (method != null || ctor != null)){
				Type[] t;
				Class<?>[] c;
				if (method != null){
					t = method.getGenericExceptionTypes();
					c = method.getExceptionTypes();
				}
				else {
					t = ctor.getGenericExceptionTypes();
					c = ctor.getExceptionTypes();
				}
				exTypes = new MyClass[t.length];
				for (int i = 0; i < exTypes.length; i++) {
					if (t[i] instanceof Class){
	                	exTypes[i] = MyClass.getInstance((Class<?>)t[i]);
					}
					else {
						exTypes[i] = declaringClass.getParameter(t[i].getTypeName());
						if (exTypes[i] == null) {
							exTypes[i] = MyClass
									.getInstance(c[i]);
						}
					}
				}
		}
		
		return exTypes;
	}
	
	/**
	 * Cached on first call; only the reflected constructors leave modifiers unset.
	 */
	public int getModifiers(){
		if (modifiers == null){
			if (method != null)
				modifiers = new Integer(method.getModifiers());
			else if (ctor != null)
				modifiers = new Integer(ctor.getModifiers());
			else 
				modifiers = new Integer(0);
		}
				
		return modifiers.intValue();
	}
	
	public boolean isVarArgs() {
		return varArgs;
	}

	/**
	 * Uses getModifiers, so modifiers of a reflected method are computed on first use.
	 */
	public boolean isStatic(){
		return (getModifiers() & Modifier.STATIC) != 0;
	}
	
	/**
	 * Two types count as equal when each is assignable to the other. A match therefore needs equal
	 * names, equal parameter counts, and mutually assignable pairs for every parameter and for the
	 * return type.
	 */
	public boolean same(Method m){
		if ( name.equals(m.getName())){
			MyClass[] p1 = getParameterTypes();
			Class<?>[] p2 = m.getParameterTypes();
			
			if (p1.length == p2.length){
				for (int i = 0; i < p1.length; i++){
					if (!p1[i].isAssignableFrom(p2[i]) || !p1[i].isAssignableTo(p2[i]))
						return false;
				}

				MyClass r1 = getReturnType();
				Class<?> r2 = m.getReturnType();
				return r1.isAssignableFrom(r2) && r1.isAssignableTo(r2);
			}
			return false;
		}
		return false;
	}
	
	@Override
	public boolean equals(Object m) {
		return compareTo(m) == 0;
	}

	/**
	 * Orders by name, then by the difference in parameter count. For example, foo(int) against
	 * foo(int,int) gives 1-2 = -1. Next comes the name of the first parameter pair that is not
	 * mutually assignable, then the return type name. Any argument that is not a MyMethod compares
	 * as -1.
	 */
	@Override
	public int compareTo(Object o) {
		if (!(o instanceof MyMethod))
			return -1;
		
		MyMethod m = (MyMethod)o;
		int i = name.compareTo(m.name);
		if (i == 0){
			MyClass[] p1 = getParameterTypes();
			MyClass[] p2 = m.getParameterTypes();
			
			if ((i = p1.length-p2.length) == 0){
				for (int j = 0; j < p1.length; j++){
					if (!p1[j].isAssignableFrom(p2[j]) || !p1[j].isAssignableTo(p2[j]))
						return p1[j].getName().compareTo(p2[j].getName());
				}

				MyClass r1 = getReturnType();
				MyClass r2 = m.getReturnType();
				if (!r1.isAssignableFrom(r2) || !r1.isAssignableTo(r2))
					return r1.getName().compareTo(r2.getName());
			}
		}
		
		return i;
	}
	/**
	 * True only for a reflected method whose declaring class is exactly VelteraClass.
	 */
	public boolean isVelteraClassMethod(){
		return method != null && method.getDeclaringClass() == VelteraClass.class;
	}
	
	public boolean same(MyMethod m) {
	    return compareTo(m)==0;
	}
	
	/**
	 * Builds "<return>  <name>(<p1>,<p2>)" with two spaces before the name, because a space is
	 * appended and the name is also prefixed with one.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		
		sb.append(getReturnType().toString());
		sb.append(" ");
		sb.append(" " + getName());				//name
		sb.append("(");
		MyClass[] p = getParameterTypes();	//params
		if (p != null && p.length > 0){
			int i = 0;
			for (; i < p.length-1; i++){
				sb.append(p[i].toString());
				sb.append(",");
			}
			sb.append(p[i].toString());
		}
		sb.append(")");
		
		return sb.toString();
	}
}
