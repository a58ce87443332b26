/*
 * Converts the trimmed text of src to a number with CobolNum.get, passing allowNegatives through,
 * and stores it in dst.
 */
package com.veltera.lib_n;

import com.veltera.types.CobolNum;
import com.veltera.types_n.CobolVar;

public class C$RCONVERT extends C$ConvertBase {
	protected void doJob(CobolVar src, CobolVar dst, boolean allowNegatives) {
		boolean [] casted = new boolean [1]; 
		dst.set(CobolNum.get(src.toString().trim(), allowNegatives, casted));
		dst.getMemory();
	}
}
