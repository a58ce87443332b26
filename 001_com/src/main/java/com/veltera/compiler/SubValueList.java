/*
 * Treats a list of one or two subscripts as an offset and an optional length, written as a .sub,
 * .subN or .subBit call with one or two arguments.
 */
package com.veltera.compiler;

/*
 * A List of subscripts.
 */
public class SubValueList
	extends SubscriptList
{
    String getCode(boolean isSubN, boolean isSubBit) {
		StringBuffer sb = new StringBuffer();
		if(isSubN) {
			sb.append(".subN (");
		} else if(isSubBit) {
			sb.append(".subBit(");
		} else {
			sb.append(".sub (");
		}
		sb.append(getFirst().getCode());
		Subscript subscript = getNext();
		if(subscript != null) {
			sb.append(",");
			sb.append(subscript.getCode());
		}
		sb.append(")");
		return sb.toString();
    }

    String getOffset() {
    	return getFirst().getCode();
    }
    
    String getLen() {
    	// The length exists only when there are exactly two items; otherwise an empty string is
    	// returned.
    	if(getItemNum() == 2) {
    		Subscript s = getLast();
    		if(s != null) {
    			return s.getCode();
    		}
    	}
    	return "";
    }
    
    boolean isVarLen() {
    	if(getItemNum() == 2) {
    		Subscript s = getLast();
    		if(s != null && !s.isLiteral())
    			return true;
    	}
    	return false;
    }
}
