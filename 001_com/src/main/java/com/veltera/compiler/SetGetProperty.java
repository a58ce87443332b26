/*
 * Models one link in a chain of field or property accesses, each link pointing to the previous
 * one; getCode recurses to the chain's start, writes the root object, then appends each link's
 * field name or accessor, passing the same flags to every link.
 */
package com.veltera.compiler;

public class SetGetProperty {
	
	static final String PREFIX = "tmp";

	static final int GET = 0;
	static final int SET = 1;
	static final int GET_OR_SET = 2;
	
	private VariableName obj;
	private MyClass objType;
	private MyClass type;
	private String propertyName;
	private int propType;
	private boolean isField;
	private SetGetProperty prev;

	public SetGetProperty(VariableName _obj, MyClass _objType, MyClass _type, String _propertyName, 
			int _propType, boolean _isField, SetGetProperty first) {		
		obj = _obj;
		type = _type;
		objType = _objType;
		propertyName = _propertyName;
		propType = _propType;
		isField = _isField;
		prev = first;
	}
	
	public VariableName getObject() {
		return obj;
	}
	
	public int getPropType() {
		return propType;
	}
	
	public void setPropType(int newType) {
		propType = newType;
	}
	
	public boolean isField() {
		return isField;
	}
	
	public String getPropertyName() {
		return propertyName;
	}
	
	public SetGetProperty getPrev() {
		return prev;
	}
	
	public MyClass getType() {
		return type;
	}
	
	public String getCode() {
		return getCode(false, false);
	}
	
	public String getCode(boolean optimized, boolean lastReferenceIsSet) {
		StringBuffer s = new StringBuffer();
		if (prev != null) {
			s.append(prev.getCode(optimized, lastReferenceIsSet));
		} else {
			// For self or super the enclosing type name is put first; factory objects use their
			// type name in place of their own code.
			if (obj.isSelf() || obj.isSuper()) {
				s.append(objType.getName());
				s.append(".");
			}
			if (obj.isFactory()) {
				s.append(obj.getType().getName());
			} else { 
				s.append(obj.getCode());
			}
		}
		s.append(".");
		if (isField) {
			s.append(propertyName);
		} else {
			// GET_OR_SET sets neither flag; for a property Name, optimized mode with
			// lastReferenceIsSet gives tmpgetName, otherwise setName.
			boolean isSet = propType == SET;
			boolean isGet = propType == GET;
			if (optimized) {
				if (isGet || lastReferenceIsSet) s.append(PREFIX);
				s.append(!isSet && (isGet || lastReferenceIsSet) ? "get" : "set");
				s.append(propertyName);
			} else {
				// Plain mode: GET of Name on a yields a.getName(), SET yields a.tmpsetName.
				if (isSet) s.append(PREFIX);
				s.append(isSet ? "set" : "get");
				s.append(propertyName);
				if (!isSet) s.append("()");
			}
		}
		return s.toString();
	}
}
