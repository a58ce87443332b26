package com.veltera.compiler;

/**
 * An object property used like a data item (name OF object): reading it calls its getter (or
 * reads its field), writing it calls its setter.
 */
public class InlineSetGetProperty extends VariableDeclaration {
	private final SetGetProperty property;
	private final Verb verb;

	public InlineSetGetProperty(SetGetProperty sgp, Verb v, Pcc pc, Token name, TokenManager tm) {
		super(pc, name, tm);
		this.property = sgp;
		this.verb = v;
		level = 77;
		MyClass t = sgp.getType();
		if (t != null) {
			if (t.isNumericVar() || t.isPrimitive() && !t.isClass(boolean.class))
				setNumeric(true);
			else if (!t.velteRaVar())
				setClassName(t.getName());
		}
	}

	public SetGetProperty getProperty() {
		return property;
	}

	public String getUnivoqueName() {
		return property.getCode();
	}

	public MyClass getType() {
		return property.getType();
	}

	public boolean isLocal() {
		return true;
	}
}
