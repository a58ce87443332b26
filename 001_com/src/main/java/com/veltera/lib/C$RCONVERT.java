/*
 * Converts the trimmed text of source to a number with CobolNum.get, using the sign flag, and
 * stores it in target.
 */
package com.veltera.lib;

import com.veltera.types.CobolNum;
import com.veltera.types.CobolVar;

public class C$RCONVERT extends C$ConvertBase {
	@Override
	protected void doJob(CobolVar source, CobolVar target, boolean sign) {
		boolean[] error = {	false };
		target.set(CobolNum.get(source.toString().trim(), sign, error));
		target.getMemory();		
	}
}
