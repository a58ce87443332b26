package com.cymevel.cobol.compiler.directives;

import com.cymevel.cobol.compiler.Directives;
import com.cymevel.cobol.exceptions.InvalidDirectiveException;

/**
 * Lists the directives in force at the top of the listing.
 */
public final class SETTINGS extends BaseDirective {

	public static final String NAME = "SETTINGS";

	@Override
	public boolean hasParameters() {
		return false;
	}

	@Override
	public boolean isNoAllowed() {
		return true;
	}

	@Override
	public Set getSet() {
		return Set.Any;
	}

	public static void setDefault(Directives directives) throws InvalidDirectiveException {
		directives.setDefault("NOSETTINGS");
	}

	public SETTINGS(boolean no) {
		super(no, null, null);
	}

	@Override
	public int getIndex() {
		return DirectivesConstants.SETTINGS;
	}

	@Override
	public String getName() {
		return NAME;
	}
}
