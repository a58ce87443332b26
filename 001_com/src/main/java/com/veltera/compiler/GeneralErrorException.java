package com.veltera.compiler;

/**
 * A compile error. It is printed through Errors when it is raised, so a catcher only has to go on
 * with the next statement.
 */
public class GeneralErrorException extends Exception {
	private static final long serialVersionUID = 1L;

	final int number;
	final int severity;
	final Token tk;
	final String text;

	public GeneralErrorException(int number, int severity, Token tk, String text, Errors error) {
		super(text);
		this.number = number;
		this.severity = severity;
		this.tk = tk;
		this.text = text;
		if (error != null) {
			error.print(number, severity, tk, text);
		}
	}

	/**
	 * An error with no token: the line, column and file are given as they are.
	 */
	public GeneralErrorException(int number, int severity, int line, int column, String text,
			String fileName, Exception cause, Errors error) {
		super(text, cause);
		this.number = number;
		this.severity = severity;
		this.tk = null;
		this.text = text;
		if (error != null) {
			error.print(number, severity, line, column, text, cause, fileName);
		}
	}

	/**
	 * Raises an error kept earlier, when it could not be told yet whether it was one.
	 */
	public GeneralErrorException(GeneralErrorInfo info) {
		this(info.number, info.severity, info.tk, info.text, info.error);
	}

	public int getNumber() {
		return number;
	}

	public String toString() {
		return "#" + number + (text != null ? " " + text : "");
	}
}
