package com.cymevel.cobol.compiler.directives;

import com.cymevel.cobol.compiler.Directives;
import com.cymevel.cobol.exceptions.InvalidDirectiveException;

/**
 * Double-byte character support, of the kind 1 to 3 given as its one parameter. Off by default;
 * ENTCOBOL sets DBCS"3".
 */
public final class DBCS extends BaseDirective {

	public static final String NAME = "DBCS";

	@Override
	public void setValues() throws InvalidDirectiveException {
		if (isSet()) {
			checkParameterCount(1);
			getTokenIntegerValue(0, 1, 3);
		}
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
		directives.setDefault("NODBCS");
	}

	public DBCS(boolean no) {
		super(no, null, null);
	}

	@Override
	public int getIndex() {
		return DirectivesConstants.DBCS;
	}

	@Override
	public String getName() {
		return NAME;
	}
}
