package com.veltera.debugger;

import com.veltera.interfaces.debugger.ICondition;

/**
 * When a monitor stops the program: always (on any change) or when the new value compares to the
 * value given as the type says.
 */
public class Condition implements ICondition {
	private static final long serialVersionUID = 1000007L;

	public static final int ALWAYS = 0;
	public static final int EQUAL = 1;
	public static final int NOT_EQUAL = 2;
	public static final int GREATER = 3;
	public static final int LESS = 4;

	/** The names of the types, in the order of their numbers. */
	public static final String[] conditionStrings = { "always", "=", "<>", ">", "<" };

	private final int type;
	private final String value;

	public Condition(int type, String value) {
		this.type = type;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public String getTypeStr() {
		return conditionStrings[type];
	}

	public String getValueStr() {
		return value;
	}

	/** The new value meets the condition. */
	public boolean isTrue(String newValue) {
		if (type == ALWAYS)
			return true;
		int c;
		try {
			c = new java.math.BigDecimal(newValue.trim()).compareTo(new java.math.BigDecimal(value.trim()));
		} catch (NumberFormatException e) {
			c = newValue.compareTo(value);
		}
		switch (type) {
		case EQUAL:
			return c == 0;
		case NOT_EQUAL:
			return c != 0;
		case GREATER:
			return c > 0;
		default:
			return c < 0;
		}
	}
}
