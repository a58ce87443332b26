package com.veltera.compiler;

/**
 * An error kept to be raised later, through GeneralErrorException(GeneralErrorInfo).
 */
public class GeneralErrorInfo {
	final int number;
	final int severity;
	final Token tk;
	final String text;
	final Errors error;

	public GeneralErrorInfo(int number, int severity, Token tk, String text, Errors error) {
		this.number = number;
		this.severity = severity;
		this.tk = tk;
		this.text = text;
		this.error = error;
	}
}
