package com.veltera.easydb;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.veltera.testutil.Capture;

class EdbiIsPropertiesTest {

	@Test
	void printsItsVersion() throws Exception {
		assertEquals("velteRa EdbiIs release 3 R1 build#1173-1\n",
				Capture.out(() -> EdbiIsProperties.main(new String[] {"-v"})));
	}
}
