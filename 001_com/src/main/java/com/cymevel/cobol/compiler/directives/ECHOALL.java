/*
 * Defines ECHOALL as a directive that allows a NO form, belongs to Set.No and is off unless set.
 */
package com.cymevel.cobol.compiler.directives;

import com.cymevel.cobol.compiler.Directives;
import com.cymevel.cobol.exceptions.InvalidDirectiveException;

public final class ECHOALL extends BaseDirective {

	public static final String NAME = "ECHOALL";

	@Override
	public boolean isNoAllowed() {
		return true;
	}

	@Override
	public Set getSet() {
		return Set.No;
	}

	public static void setDefault(Directives directives) throws InvalidDirectiveException {
		directives.setDefault("NOECHOALL");
	}

	public ECHOALL(boolean no) {
		// Unlike ECHO, it passes the text NOECHO as the second constructor argument to
		// BaseDirective.
		super(no, "NOECHO", null);
	}

	@Override
	public int getIndex() {
		return DirectivesConstants.ECHOALL;
	}

	@Override
	public String getName() {
		return NAME;
	}
}
