package com.veltera.java;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.veltera.rts.ICobolVar;

/**
 * One description of items, made by the generator of each memory model (opts 0x10 the second):
 * the items take the same room and hold the same values in the same bytes.
 */
class CobolVarHelperTest {

	static CobolVarHelper record(int opts) {
		return new CobolVarHelper("R", opts).picX("X", 5).pic9Comp1("C1").picS9Comp2("C2", 5, 2)
				.picS9Comp3("C3", 5, 2).picS9Comp9("C9", 5, 0).picN("N", 4).picG("G", 4).pic1("B", 4)
				.picNAnyLength("NA").picShort("S");
	}

	/** A table that redefines an item takes no room of its own in the group. */
	@Test
	void aRedefiningTableAddsNothingToTheGroup() {
		CobolVarHelper r = new CobolVarHelper("R", 0).picX("X", 4).picX("Y", 1).redefines("X").occurs(4);
		assertEquals(4, r.getSizeInBytes());
	}

	@Test
	void bothModelsMakeTheSameItems() {
		CobolVarHelper d = record(0), n = record(0x10);
		assertEquals(d.getSizeInBytes(), n.getSizeInBytes());
		for (String name : new String[] { "C1", "C2", "C3", "C9", "S" }) {
			d.get(name).set(-123);
			n.get(name).set(-123);
		}
		for (String name : new String[] { "X", "G", "NA" }) {
			d.get(name).set("AB");
			n.get(name).set("AB");
		}
		d.get("B").set("1010");
		n.get("B").set("1010");
		for (String name : new String[] { "X", "C1", "C2", "C3", "C9", "G", "B", "NA", "S" }) {
			ICobolVar a = d.get(name), b = n.get(name);
			assertEquals(a.toString(), b.toString(), name);
			assertEquals(a.getLength(), b.getLength(), name);
			assertArrayEquals(a.getBytes(), b.getBytes(), name);
		}
		assertEquals("-0123", n.get("C1").toString());
		assertEquals("AB", n.get("NA").toString());
	}
}
