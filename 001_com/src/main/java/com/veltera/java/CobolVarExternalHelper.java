package com.veltera.java;

import com.veltera.java.generator.AbstractCobolVarGenerator;
import com.veltera.java.generator_n.CobolVarExternalGenerator;

/**
 * A subclass of {@link CobolVarHelper} for external items.
 */
public class CobolVarExternalHelper extends CobolVarHelper {
	/**
	 * There is no name for an external item, so null goes to the super constructor.
	 */
	public CobolVarExternalHelper(int opts) {
		super(null, opts);
	}

	@Override
	AbstractCobolVarGenerator createCobolVarGenerator() {
		// Delegate to the parent helper when there is one
		if (parent != null) {
			return parent.createCobolVarGenerator();
		}
		// Bit 0x10 of opts picks the generator_n external generator; without it the one from the
		// generator package is used.
		if ((opts & 0x10) != 0) {
			return new CobolVarExternalGenerator(this);
		} else {
			return new com.veltera.java.generator.CobolVarExternalGenerator(this);
		}
	}
}
