package com.cymevel.cobol.compiler.directives;

import com.cymevel.cobol.compiler.Directives;
import com.cymevel.cobol.exceptions.InvalidDirectiveException;

/**
 * Names the preprocessor class that reads the source; NOPREPROCESS reads it with COPY handling only.
 */
public final class PREPROCESS extends BaseDirective {

	public static final String NAME = "PREPROCESS";

	private String preprocessor;

	@Override
	public void setValues() throws InvalidDirectiveException {
		if (isSet()) {
			checkParameterCount(1);
			preprocessor = getTokenValue(0).trim();
		}
	}

	public String getPreprocessor() {
		return preprocessor;
	}

	@Override
	public boolean hasParameters() {
		return true;
	}

	@Override
	public boolean isNoAllowed() {
		return true;
	}

	@Override
	public Set getSet() {
		return Set.Init;
	}

	public static void setDefault(Directives directives) throws InvalidDirectiveException {
		directives.setDefault("NOPREPROCESS");
	}

	public PREPROCESS(boolean no) {
		super(no, null, null);
	}

	@Override
	public int getIndex() {
		return DirectivesConstants.PREPROCESS;
	}

	@Override
	public String getName() {
		return NAME;
	}
}
