/*
 * Defines ENTCOBOL as an Init-set directive that allows a NO form, is off by default and answers
 * the IReservedWords query through ENTCOBOL_Rw.
 */
package com.cymevel.cobol.compiler.directives;

import com.cymevel.cobol.compiler.Directives;
import com.cymevel.cobol.exceptions.InvalidDirectiveException;

public final class ENTCOBOL extends BaseDirective implements IReservedWords {

	public static final String NAME = "ENTCOBOL";

	@Override
	public boolean isNoAllowed() {
		return true;
	}

	@Override
	public Set getSet() {
		return Set.Init;
	}

	public static void setDefault(Directives directives) throws InvalidDirectiveException {
		directives.setDefault("NOENTCOBOL");
	}

	public ENTCOBOL(boolean no) {
		// Passes DBSPACE DBCS"3" as the second BaseDirective argument, text naming two directives
		// that have their own constants, 80 and 78.
		super(no, "DBSPACE DBCS\"3\"", null);
	}

	@Override
	public int getIndex() {
		return DirectivesConstants.ENTCOBOL;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public boolean[] getRWFlags() {
		return ENTCOBOL_Rw.getRWFlags();
	}
}
