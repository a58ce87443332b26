/*
 * Lays out each top-level child of root over its own shared-memory area named after it, sized as
 * its bytes times any OCCURS count (10 bytes occurring 3 times gives 30). A second loop adds
 * attributes only after every child's variables exist.
 */
package com.veltera.java.generator;

import com.veltera.java.CobolVarHelper;
import com.veltera.rts.Factory;

import java.util.Enumeration;

public class CobolVarExternalGenerator extends CobolVarGenerator
{
	public CobolVarExternalGenerator(CobolVarHelper tree)
	{
		super(tree);
	}

	@Override
	public void generateVars()
	{
		for (Enumeration e = root.childrenElements(); e.hasMoreElements();) {
			final CobolVarHelper var = (CobolVarHelper) e.nextElement();
			var.setOffset(0);
			int size = var.getSizeInBytes();
			if (var.getOccurs() != null) size *= var.getOccurs().occurs;
			generateVars(Factory.getSharedMem(var.name, size), var, true);
		}
		for (Enumeration e = root.childrenElements(); e.hasMoreElements();)
			addAttributes((CobolVarHelper) e.nextElement());
	}
}
