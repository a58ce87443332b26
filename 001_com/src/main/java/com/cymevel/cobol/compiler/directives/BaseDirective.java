package com.cymevel.cobol.compiler.directives;

import com.cymevel.cobol.exceptions.InvalidDirectiveException;

import java.util.ArrayList;

/**
 * One compiler directive as set: its NO form, its parameters and the directives it sets with it.
 */
public abstract class BaseDirective {

	/**
	 * Where a directive belongs: settable anywhere, only before the source, or off by default.
	 */
	public enum Set {
		Any,
		Init,
		No
	}

	private final boolean no;
	/**
	 * Directives set together with this one, in directive syntax: the first when it is set, the
	 * second when its NO form is set.
	 */
	private final String implied;
	private final String impliedNo;
	private String[] tokens = new String[0];

	protected BaseDirective(boolean no, String implied, String impliedNo) {
		this.no = no;
		this.implied = implied;
		this.impliedNo = impliedNo;
	}

	public abstract int getIndex();

	public abstract String getName();

	public abstract boolean isNoAllowed();

	public abstract Set getSet();

	public boolean hasParameters() {
		return false;
	}

	/**
	 * Reads the parameters into the directive's own values; called once they are set.
	 */
	public void setValues() throws InvalidDirectiveException {
	}

	public boolean isNo() {
		return no;
	}

	public boolean isSet() {
		return !no;
	}

	public String getImplied() {
		return no ? impliedNo : implied;
	}

	public void setTokens(ArrayList<String> tokens) {
		this.tokens = tokens.toArray(new String[0]);
	}

	protected int getTokenCount() {
		return tokens.length;
	}

	protected String getTokenValue(int idx) {
		return tokens[idx];
	}

	protected void checkParameterCount(int count) throws InvalidDirectiveException {
		if (tokens.length != count)
			throw new InvalidDirectiveException(getName() + " takes " + count + " parameter(s), " + tokens.length + " given");
	}

	protected int getTokenIntegerValue(int idx, int min, int max) throws InvalidDirectiveException {
		int value;
		try {
			value = Integer.parseInt(tokens[idx].trim());
		} catch (NumberFormatException e) {
			throw new InvalidDirectiveException(getName() + ": " + tokens[idx] + " is not a number");
		}
		if (value < min || value > max)
			throw new InvalidDirectiveException(getName() + ": " + value + " is out of the range " + min + " to " + max);
		return value;
	}

	/**
	 * The directive as written in a settings list, e.g. NOECHO or SOURCEFORMAT"FIXED".
	 */
	public String getText() {
		StringBuilder text = new StringBuilder(no ? "NO" + getName() : getName());
		for (String token : tokens)
			text.append('"').append(token).append('"');
		return text.toString();
	}

	/**
	 * The file a listing directive writes for a source: the one named in its parameter, else the
	 * source's name with ext in place of its extension; null when the directive is set off.
	 */
	protected String getOutput(java.io.File sourceFile, String ext) throws java.io.IOException {
		if (isNo())
			return null;
		if (getTokenCount() == 1)
			return new java.io.File(getTokenValue(0).trim()).getCanonicalPath();
		String name = sourceFile.getCanonicalPath();
		int dot = name.lastIndexOf('.');
		if (dot > name.lastIndexOf(java.io.File.separatorChar))
			name = name.substring(0, dot);
		return name + ext;
	}
}
