/*
 * Represents a field, either wrapping a reflected Field or built from a name, a type and
 * modifiers, where a VariableDeclaration may also be the source of these. With a reflected field,
 * the getters fill name, type and modifiers from it on first call and cache them.
 */
package com.veltera.compiler;

import java.lang.reflect.Field;

public class MyField {
	private Field fld;
	private String name;
	private MyClass type;
	private Integer modifiers;
	private VariableDeclaration vd;
	
	public MyField(Field f){
		fld = f;
		if (fld == null)
			throw new NullPointerException();
	}
	
	public MyField(VariableDeclaration vd, int modifiers) throws ClassNotFoundException{
		this(vd.getNameToken().getCode()
				, vd.getType()
				, modifiers);
		// The delegated constructor does not keep the declaration, so it is stored here so that
		// setUsed can pass the mark on to it.
		this.vd = vd;
	}

	public MyField(String name, MyClass type, int modifiers){
		this.name = name;
		this.type = type;
		this.modifiers = new Integer(modifiers);
	}

	public String getName(){
		if (name == null && fld != null)
			name = fld.getName();
		return name;
	}
	
	void setUsed(){
		if (vd != null){
			vd.setUsed();
		}
	}
	
	public MyClass getType(){
        if (type == null && fld != null) {
            type = MyClass.getInstance(fld.getType());
        }
        
        return type;
	}
	
	public int getModifiers(){
		if (modifiers == null){
			if (fld != null)
				modifiers = new Integer(fld.getModifiers());
			else
				modifiers = new Integer(0);
		}
		return modifiers.intValue();
	}
}
