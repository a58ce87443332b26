/*
 * Declares a single callback that receives a CobolVar holding a query.
 */
package com.veltera.rts;

import com.veltera.types.CobolVar;

public interface EsqlPrepareHandler {
	void queryDecoder(CobolVar queryDecoded);
}
