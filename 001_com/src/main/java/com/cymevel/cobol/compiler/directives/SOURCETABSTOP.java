package com.cymevel.cobol.compiler.directives;

import com.cymevel.cobol.compiler.Directives;
import com.cymevel.cobol.exceptions.InvalidDirectiveException;

/**
 * Number of spaces a tab character in the source stands for, 1 to 80.
 */
public final class SOURCETABSTOP extends BaseDirective {

	public static final String NAME = "SOURCETABSTOP";

	private Integer tabSize;

	@Override
	public void setValues() throws InvalidDirectiveException {
		checkParameterCount(1);
		tabSize = getTokenIntegerValue(0, 1, 80);
	}

	public Integer getTabSize() {
		return tabSize;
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
		directives.setDefault("SOURCETABSTOP\"8\"");
	}

	public SOURCETABSTOP(boolean no) {
		super(no, null, null);
	}

	@Override
	public int getIndex() {
		return DirectivesConstants.SOURCETABSTOP;
	}

	@Override
	public String getName() {
		return NAME;
	}
}
