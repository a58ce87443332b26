package com.cymevel.cobol.compiler.directives;

import com.cymevel.cobol.compiler.SourceFormat;
import com.cymevel.cobol.compiler.Directives;
import com.cymevel.cobol.exceptions.InvalidDirectiveException;

/**
 * Layout of the source lines: FIXED, VARIABLE or FREE.
 */
public final class SOURCEFORMAT extends BaseDirective {

	public static final String NAME = "SOURCEFORMAT";

	private SourceFormat format;

	@Override
	public void setValues() throws InvalidDirectiveException {
		checkParameterCount(1);
		try {
			format = SourceFormat.valueOf(getTokenValue(0).trim().toUpperCase());
		} catch (IllegalArgumentException e) {
			throw new InvalidDirectiveException(NAME + ": unknown format " + getTokenValue(0));
		}
	}

	public SourceFormat getFormat() {
		return format;
	}

	@Override
	public boolean hasParameters() {
		return true;
	}

	@Override
	public boolean isNoAllowed() {
		return false;
	}

	@Override
	public Set getSet() {
		return Set.Any;
	}

	public static void setDefault(Directives directives) throws InvalidDirectiveException {
		directives.setDefault("SOURCEFORMAT\"FIXED\"");
	}

	public SOURCEFORMAT(boolean no) {
		super(no, null, null);
	}

	@Override
	public int getIndex() {
		return DirectivesConstants.SOURCEFORMAT;
	}

	@Override
	public String getName() {
		return NAME;
	}
}
