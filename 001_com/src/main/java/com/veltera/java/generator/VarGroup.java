/*
 * Base holding the Num and Str literal factories, with Num matching the root's decimal-comma
 * setting.
 */
package com.veltera.java.generator;

import com.veltera.java.CobolVarHelper;

public class VarGroup
{
	protected final NumConst Num;
	protected final StrConst Str;

	public VarGroup(CobolVarHelper root)
	{
		this.Num = NumConst.getInstance(root.decimalPointIsComma);
		this.Str = StrConst.getInstance();
	}
}
