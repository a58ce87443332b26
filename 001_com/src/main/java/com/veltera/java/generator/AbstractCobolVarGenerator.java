/*
 * Base for generators that turn the CobolVarHelper tree held in root into runtime variables
 * through generateVars.
 */
package com.veltera.java.generator;

import com.veltera.java.CobolVarHelper;
import com.veltera.java.CobolVarHelperConst;

public abstract class AbstractCobolVarGenerator implements CobolVarHelperConst
{
	protected final CobolVarHelper root;

	public AbstractCobolVarGenerator(CobolVarHelper tree)
	{
		root = tree;
	}

	public abstract void generateVars();
}
