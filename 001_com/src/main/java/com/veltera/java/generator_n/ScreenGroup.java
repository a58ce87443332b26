/*
 * Screen-group base offering literal builders, the numeric ones matched to the root's
 * decimal-comma setting, plus name lookups in an optional resource map.
 */
package com.veltera.java.generator_n;

import com.veltera.java.CobolVarHelper;
import com.veltera.java.generator.AbstractScreenGroup;
import com.veltera.rts.ICobolVar;
import com.veltera.types_n.PicN;
import com.veltera.types_n.PicX;

import java.util.Map;

public class ScreenGroup extends AbstractScreenGroup {
	protected final NumConst Num;
	protected final StrConst Str;

	public ScreenGroup(CobolVarHelper root) {
		this(root, null);
	}

	public ScreenGroup(CobolVarHelper root, Map<String, ICobolVar> resMap) {
		super(root, resMap);
		Num = NumConst.getInstance(root.decimalPointIsComma);
		Str = StrConst.getInstance();
	}
	
	/**
	 * Returns null when no map was given or the name is absent; a stored variable of another type
	 * makes the cast throw ClassCastException.
	 */
	public PicN getResource(String name) {
		return (PicN) (resMap != null ? resMap.get(name) : null);
	}

	public PicX getResourceX(String name) {
		return (PicX) (resMap != null ? resMap.get(name) : null);
	}
}
