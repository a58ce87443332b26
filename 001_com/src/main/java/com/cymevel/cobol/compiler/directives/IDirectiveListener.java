package com.cymevel.cobol.compiler.directives;

import com.cymevel.cobol.compiler.Directives;

import java.io.IOException;

/**
 * Told of every change of the directives whose index it subscribes, and of their values when it
 * registers.
 */
public interface IDirectiveListener {

	Directives getDirectives();

	void setDirectives(Directives directives);

	/**
	 * Indexed by directive index; a true slot subscribes that directive.
	 */
	boolean[] getSubscribedDirectivesFlags();

	void onDirectiveChanged(BaseDirective directive);

	default void registerListener(Directives directives) {
		setDirectives(directives);
		directives.addListener(this);

		boolean[] flags = getSubscribedDirectivesFlags();
		for (int i = 0; i < flags.length; i++) {
			if (flags[i] && directives.getDirective(i) != null)
				onDirectiveChanged(directives.getDirective(i));
		}
	}

	default void unregisterListener() {
		if (getDirectives() != null)
			getDirectives().removeListener(this);
	}

	default void close() throws IOException {
		unregisterListener();
	}
}
