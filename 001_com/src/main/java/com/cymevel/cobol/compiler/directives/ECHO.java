/*
 * Defines the ECHO directive as one that allows a NO form, belongs to Set.Any and reports index
 * 98.
 */
package com.cymevel.cobol.compiler.directives;

import com.cymevel.cobol.compiler.Directives;
import com.cymevel.cobol.exceptions.InvalidDirectiveException;

public final class ECHO extends BaseDirective {

	public static final String NAME = "ECHO";

	@Override
	public boolean isNoAllowed() {
		return true;
	}

	@Override
	public Set getSet() {
		return Set.Any;
	}

	public static void setDefault(Directives directives) throws InvalidDirectiveException {
		// The default is the positive form, whereas ECHOALL defaults to NOECHOALL.
		directives.setDefault("ECHO");
	}

	public ECHO(boolean no) {
		super(no, null, null);
	}

	@Override
	public int getIndex() {
		return DirectivesConstants.ECHO;
	}

	@Override
	public String getName() {
		return NAME;
	}
}
