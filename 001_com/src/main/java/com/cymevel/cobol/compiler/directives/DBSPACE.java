package com.cymevel.cobol.compiler.directives;

import com.cymevel.cobol.compiler.Directives;
import com.cymevel.cobol.exceptions.InvalidDirectiveException;

/**
 * Flag directive: SPACE for double-byte items is the double-byte space. Off by default; ENTCOBOL
 * sets it.
 */
public final class DBSPACE extends BaseDirective {

	public static final String NAME = "DBSPACE";

	@Override
	public boolean isNoAllowed() {
		return true;
	}

	@Override
	public Set getSet() {
		return Set.Init;
	}

	public static void setDefault(Directives directives) throws InvalidDirectiveException {
		directives.setDefault("NODBSPACE");
	}

	public DBSPACE(boolean no) {
		super(no, null, null);
	}

	@Override
	public int getIndex() {
		return DirectivesConstants.DBSPACE;
	}

	@Override
	public String getName() {
		return NAME;
	}
}
