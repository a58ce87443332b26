package com.veltera.rts;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.veltera.testutil.Capture;

class RuntimePropertiesTest {

	@Test
	void printsVersionFiguresFromTheBundle() throws Exception {
		assertEquals("velteRa release 3 R1 build#1173-1\n",
				Capture.out(() -> RuntimeProperties.main(new String[] {"-v"})));
		assertEquals("3\n", Capture.out(() -> RuntimeProperties.main(new String[] {"-major-version"})));
		assertEquals("velteRa_3_R1_1173_1\n", Capture.out(() -> RuntimeProperties.main(new String[] {"-vf"})));
		assertEquals("1173", RuntimeProperties.getShortBuildNumber());
	}
}
