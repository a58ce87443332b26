/*
 * Base for variable groups, giving literal builders matched to the root's decimal-comma setting.
 */
package com.veltera.java.generator_n;

import com.veltera.java.CobolVarHelper;

public class VarGroup {
	protected final NumConst Num;
	protected final StrConst Str;
	
	public VarGroup(CobolVarHelper root) {
		Num = NumConst.getInstance(root.decimalPointIsComma);
		Str = StrConst.getInstance();
	}
}
