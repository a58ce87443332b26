package com.cymevel.cobol.compiler.directives;

import com.cymevel.cobol.compiler.Directives;
import com.cymevel.cobol.exceptions.InvalidDirectiveException;

import java.io.File;
import java.io.IOException;

/**
 * Writes the source listing, with messages and settings, to the named file or to the source name with .lst.
 */
public final class LIST extends BaseDirective {

	public static final String NAME = "LIST";

	@Override
	public void setValues() throws InvalidDirectiveException {
		if (getTokenCount() > 1)
			checkParameterCount(1);
	}

	/**
	 * The listing file for a source, or null when no listing is wanted.
	 */
	public String getOutput(File sourceFile) throws IOException {
		return getOutput(sourceFile, ".lst");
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
		directives.setDefault("NOLIST");
	}

	public LIST(boolean no) {
		super(no, null, null);
	}

	@Override
	public int getIndex() {
		return DirectivesConstants.LIST;
	}

	@Override
	public String getName() {
		return NAME;
	}
}
