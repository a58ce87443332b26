package com.veltera.lib_n;

import com.veltera.lib.P$BaseGeneric;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.NumericVar;

/**
 * Base of the P$ routines of the second memory model that draw on or set up the current spool
 * printer: their return codes, given back as the RETURN-CODE of the call.
 */
public abstract class P$Base extends P$BaseGeneric {
	protected static final NumericVar SUCCESS = Factory.getNumLiteral(0, 1, 0, false);
	protected static final NumericVar INVALID_PARAMETERS = Factory.getNumLiteral(-1, 1, 0, false);
	protected static final NumericVar ERROR = Factory.getNumLiteral(-2, 1, 0, false);
}
