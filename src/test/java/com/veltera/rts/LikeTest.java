package com.veltera.rts;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.veltera.testutil.Capture;

class LikeTest {

	@Test
	void printsOneMatchLinePerText() throws Exception {
		assertEquals("[AXB] match [A*B] ->> true\n[AB] match [A*B] ->> true\n[XAB] match [A*B] ->> false\n",
				Capture.out(() -> Like.main(new String[] {"A*B", "AXB", "AB", "XAB"})));
	}

	@Test
	void wildcardsAndEscapes() {
		assertTrue(Like.match("ABC", "A?C"));
		assertFalse(Like.match("AC", "A?C"));
		assertTrue(Like.match("A*C", "A\\*C"));
		assertFalse(Like.match("AXC", "A\\*C"));
		assertTrue(Like.match("  AB  ", "A*"));
	}
}
