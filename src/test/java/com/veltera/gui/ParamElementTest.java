package com.veltera.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

/**
 * The parameters of a window command read back as they were written, as they travel to a thin
 * client: the reader is made from the class type alone.
 */
class ParamElementTest {

	private static <T extends Externalizable> T trip(Externalizable out, T in) throws Exception {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try (ObjectOutputStream oo = new ObjectOutputStream(bo)) {
			out.writeExternal(oo);
		}
		try (ObjectInputStream oi = new ObjectInputStream(new ByteArrayInputStream(bo.toByteArray()))) {
			in.readExternal(oi);
		}
		return in;
	}

	@Test
	void intArraysTravelInTheirNarrowestWidth() throws Exception {
		int[][] values = {{1, -2, 127}, {300, -5}, {70000, 1}, {}};
		byte[] types = {57, 58, 6, 70};
		for (int i = 0; i < values.length; i++) {
			ParamElementArrayInt pe = new ParamElementArrayInt((short) 1000, values[i]);
			assertEquals(types[i], pe.getClassType());
			ParamElementArrayInt back = trip(pe, new ParamElementArrayInt(pe.getClassType()));
			assertArrayEquals(values[i], back.getValueArrayInt());
			assertEquals(1000, back.getType());
		}
		ParamElementIntArrayInt nested = new ParamElementIntArrayInt((short) 2000, 7, new int[] {300});
		ParamElementIntArrayInt nback = trip(nested, new ParamElementIntArrayInt(nested.getClassType()));
		assertEquals(7, nback.getValuePar1());
		assertArrayEquals(new int[] {300}, nback.getValueArrayInt());
	}

	@Test
	void sizesAndTextsKeepWhatWasSetAndOnlyThat() throws Exception {
		ParamElementSize ps = new ParamElementSize((short) 1015);
		ps.sizes = 12.5f;
		ps.sizesInCells = true;
		ps.title = "Name";
		ps.ccPIClen = 8;
		ParamElementSize back = trip(ps, new ParamElementSize((short) 1015));
		assertEquals(12.5f, back.sizes);
		assertEquals(0f, back.lines);
		assertEquals(true, back.sizesInCells);
		assertEquals(false, back.sizesInPixel);
		assertEquals("Name", back.title);
		assertEquals(8, back.ccPIClen);
		assertEquals(-1, back.ccOlen);

		assertNull(trip(new ParamElementString((short) 2074, null), new ParamElementString()).getValueString());
		assertEquals("a=b", trip(new ParamElementString((short) 2074, "a=b"), new ParamElementString()).getValueString());
	}

	/**
	 * What is set after the element is made travels whole: a style mask with its highest bit set
	 * (set and unset), a float array given anew, a font peer's null name (as "").
	 */
	@Test
	void valuesSetLaterTravelWhole() throws Exception {
		ParamElementDISPLAY pd = new ParamElementDISPLAY();
		pd.setStyleSet(new ParamElementLong((short) 0, Integer.MIN_VALUE));
		pd.setStyleUnSet(new ParamElementLong((short) 0, -200));
		ParamElementDISPLAY dback = trip(pd, new ParamElementDISPLAY());
		assertEquals(Integer.MIN_VALUE, dback.styleset);
		assertEquals(-200, dback.styleunset);

		ParamElementArrayFloat pf = new ParamElementArrayFloat((short) 1000, new float[] {1f});
		pf.setValueArrayFloat(new float[] {1f, 2.5f, 3f});
		assertArrayEquals(new float[] {1f, 2.5f, 3f}, trip(pf, new ParamElementArrayFloat()).getValueArrayFloat());

		assertEquals("", trip(new ParamElementFont((short) 2071, null, 0, null), new ParamElementFont()).getName());
	}

	/** A location written with its type (the mode setLocation is given) reads back whole. */
	@Test
	void displayLocationReadsInTheModeItWasWritten() throws Exception {
		ParamElementLocation loc = new ParamElementLocation((short) 1016);
		loc.getAtLine = 3;
		loc.getAtColumn = 7;
		ParamElementDISPLAY pd = new ParamElementDISPLAY();
		pd.setLocation(loc, true);
		ParamElementLocation back = trip(pd, new ParamElementDISPLAY()).location;
		assertEquals(3f, back.getAtLine);
		assertEquals(7f, back.getAtColumn);
	}
}
