/*
 * Gives each child of the root helper its own shared-memory block, named after the child, and
 * generates its variables there from offset zero; attributes are added only in a later second
 * pass.
 */
package com.veltera.java.generator_n;

import com.veltera.java.CobolVarHelper;
import com.veltera.rts_n.Factory;

import java.util.Enumeration;

public class CobolVarExternalGenerator extends CobolVarGenerator {

	public CobolVarExternalGenerator(CobolVarHelper root) {
		super(root);
	}

	public void generateVars() {
		Enumeration elements = root.childrenElements();
		CobolVarHelper tmp;
		while (elements.hasMoreElements()) {
			tmp = (CobolVarHelper) elements.nextElement();
			tmp.setOffset(0);
			int sz = tmp.getSizeInBytes();
			// Repeated items take size times occurs, e.g. 10 bytes occurring 5 times need 50.
			if (tmp.getOccurs() != null) {
				sz *= tmp.getOccurs().occurs;
			}
			generateVars(Factory.getSharedMem(tmp.name, sz), tmp, true);
		}
		elements = root.childrenElements();
		while (elements.hasMoreElements()) {
			tmp = (CobolVarHelper) elements.nextElement();
			addAttributes(tmp);
		}
	}
}
