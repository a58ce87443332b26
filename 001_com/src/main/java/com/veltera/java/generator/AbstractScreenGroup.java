/*
 * Keeps an optional resource map for subclasses and hands out new PICTURE nodes through a
 * PictureHelper built from the root's opts.
 */
package com.veltera.java.generator;

import com.veltera.java.CobolVarHelper;
import com.veltera.rts.ICobolVar;

import java.util.Map;

public class AbstractScreenGroup
{
	protected final Map<String, ICobolVar> resMap;
	private final PictureHelper pHlp;

	public AbstractScreenGroup(CobolVarHelper root)
	{
		// With this constructor resMap stays null, so subclass lookups must handle a missing map.
		this(root, null);
	}

	public AbstractScreenGroup(CobolVarHelper root, Map<String, ICobolVar> resMap)
	{
		this.resMap = resMap;
		this.pHlp = new PictureHelper(root.opts);
	}

	public CobolVarHelper picture()
	{
		return pHlp.picture();
	}
}
