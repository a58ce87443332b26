/*
 * Combines two fields byte by byte in place and writes the complement of their XOR into the second
 * field, so a result bit is 1 where both input bits match. The length is the shorter of the two
 * fields, or a third count argument when it is positive and smaller. Returns a literal 0 when at
 * least two arguments are given and 1 otherwise.
 */
package com.veltera.lib_n;

import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.Memory;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;

/**
 * This class implements the internal subroutine CBL_EQ
 */
public class CBL_EQ implements VelteraCall {

    private final static ICobolVar SUCCESS = Factory.getNumLiteral(0L, 1, 0, false);

    private final static ICobolVar FAILURE = Factory.getNumLiteral(1L, 1, 0, false);

    @Override
    public void perform(int arg, int i) 
    {
    	/* empty method */
    }
    
    @Override
    public void finalize()
    {       
		/* empty method */
    }
    
    @Override
    public Object call(Object[] params) 
    {
    	if (params != null && params.length > 1) 
    	{
			CobolVar var1 = (CobolVar)params[0]; 
			CobolVar var2 = (CobolVar)params[1];
			int lm = var1.length();
			int length = (lm < var2.length()) ? lm : var2.length();
			if (params.length > 2) 
			{
			    int count = ((CobolVar)params[2]).toint();
			    // A count of zero, a negative count or one at or above the shorter length leaves
			    // the length unchanged.
			    length = (count > 0 && count < length) ? count : length;  
			}
			Memory mem1 = var1.getMemory();
			int     off1 = var1.getOffset();
			Memory mem2 = var2.getMemory();
			int     off2 = var2.getOffset();
			// Bytes are handled from last to first; e.g. 0x0F with 0x0F gives 0xFF, and 0xF0 with
			// 0x0F gives 0x00.
			for (--length; length >=0; --length) {
				byte b2 = mem2.get(off2+length);
				mem2.put(off2+length, (byte)~(b2^mem1.get(off1+length)));
			}
			return SUCCESS;
    	}
		return FAILURE;

    }

}
