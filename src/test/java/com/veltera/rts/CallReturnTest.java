package com.veltera.rts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * A routine that gives its return code as a CobolNum (C$XML_WRITE) is called through the runtime
 * like the others: its return code comes back as a numeric item.
 */
class CallReturnTest {
	@Test
	void returnCodeGivenAsACobolNum() {
		assertEquals(-1, Factory.call("C$XML_WRITE", null, null).toint());
	}
}
