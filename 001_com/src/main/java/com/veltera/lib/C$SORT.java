/*
 * Builds an IsSort from the text of the first argument and turns its error state into a numeric
 * result. The result is 0 on success and the sort error code otherwise. The error description is
 * copied into the second argument when one is given.
 */
package com.veltera.lib;

import com.veltera.issort.IsSort;
import com.veltera.rts.Factory;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraCall;
import com.veltera.types.NumericVar;

import java.io.StringReader;

public class C$SORT implements VelteraCall {
	private final static ICobolVar SUCCESS = Factory.getNumLiteral(0,1,0,false);
	public Object call(Object[] args) {
		if(args != null && args.length > 0){
			IsSort sort = new IsSort(new StringReader(args[0].toString()));
			if(sort.hasErrors()){
				// The error code is returned as a 4-digit numeric literal. A blank line is printed
				// to standard output before the result is returned.
				NumericVar ret = Factory.getNumLiteral(sort.getErrorCode().code,4,0,false);
				System.out.println();
				if(args.length > 1){
					((ICobolVar)args[1]).set(sort.getErrorDesc());
				}
				return ret;
			}else{
				return SUCCESS;
			}
		}
		// With no arguments, the fixed SORT015U error code is returned.
		return Factory.getNumLiteral(IsSort.Error.SORT015U.code,4,0,false);
	}
	public void perform(int a, int b) {}
	public void finalize() {}
}
