/*
 * Gives screen code the literal factories Num and Str, with Num chosen by the root's decimal-comma
 * setting, plus typed resource-map lookups.
 */
package com.veltera.java.generator;

import com.veltera.java.CobolVarHelper;
import com.veltera.rts.ICobolVar;
import com.veltera.types.PicN;
import com.veltera.types.PicX;

import java.util.Map;

public class ScreenGroup extends AbstractScreenGroup
{
	protected final NumConst Num;
	protected final StrConst Str;

	public ScreenGroup(CobolVarHelper root)
	{
		this(root, null);
	}

	public ScreenGroup(CobolVarHelper root, Map<String, ICobolVar> resMap)
	{
		super(root, resMap);
		this.Num = NumConst.getInstance(root.decimalPointIsComma);
		this.Str = StrConst.getInstance();
	}

	public PicN getResource(String name)
	{
		// Returns null without a map or for an unknown name; a stored value of another type throws
		// ClassCastException.
		return resMap != null ? (PicN) resMap.get(name) : null;
	}

	public PicX getResourceX(String name)
	{
		return resMap != null ? (PicX) resMap.get(name) : null;
	}
}
