package com.veltera.rts;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;
import com.veltera.types.PicX;

/**
 * Routines called by name through the runtime, with their arguments by reference.
 */
class RoutineCallTest {

	private static PicX picX(String name, int len, String value) {
		PicX x = Factory.getVarAlphanum(Factory.getMem(len), 0, len, false, null, null, null, name, false, false);
		x.set(value);
		return x;
	}

	@Test
	void cTrimTrimsItsArgumentInPlace() throws Exception {
		PicX x = picX("LK-VAR", 10, "  AB  ");
		Factory.call("C$TRIM", null, new Object[] {x.byRef()});
		assertEquals("AB        ", x.toString());
	}

	@Test
	void cJustifyMovesTheTextToTheSideAsked() throws Exception {
		PicX x = picX("FIELD", 8, " AB ");
		Factory.call("C$JUSTIFY", null, new Object[] {x.byRef()});
		assertEquals("      AB", x.toString());
		Factory.call("C$JUSTIFY", null, new Object[] {x.byRef(), picX("DIR", 1, "C").byRef()});
		assertEquals("   AB   ", x.toString());
		Factory.call("C$JUSTIFY", null, new Object[] {x.byRef(), picX("DIR", 1, "L").byRef()});
		assertEquals("AB      ", x.toString());
	}

	@Test
	void cblAndAndsTheBytesOfTwoItems() throws Exception {
		PicX source = picX("SRC", 2, "");
		PicX target = picX("DST", 2, "");
		source.getMemory()[0] = 0x0F;
		source.getMemory()[1] = (byte) 0xF0;
		target.getMemory()[0] = 0x3C;
		target.getMemory()[1] = 0x3C;
		CobolVar rc = Factory.call("CBL_AND", null, new Object[] {source.byRef(), target.byRef()});
		assertEquals(0, rc.toint());
		assertArrayEquals(new byte[] {0x0C, 0x30}, target.getMemory());
		assertArrayEquals(new byte[] {0x0F, (byte) 0xF0}, source.getMemory());
		// fewer than two arguments: 1, nothing changed
		assertEquals(1, Factory.call("CBL_AND", null, new Object[] {source.byRef()}).toint());
	}

	@Test
	void cNargCountsTheArgumentsOfItsCaller() throws Exception {
		NumericVar count = Factory.getVarBinary(Factory.getMem(2), 0, 2, false, null, null, null, "N",
				false, 4, 0, false, false, false);
		// C$NARG called from a program that got three arguments
		Factory.get().getTdd().activeCalls.push(null, new Object[3], null, "CALLER");
		try {
			Factory.call("C$NARG", null, new Object[] {count.byRef()});
		} finally {
			Factory.get().getTdd().activeCalls.pop();
		}
		assertEquals(3, count.toint());
	}

	/** A program with a contained program C$TRIM (a member class, as the compiler writes it). */
	public static class OUTER {
		public class C$TRIM implements VelteraCall {
			public Object call(Object[] args) {
				return Factory.getNumLiteral(7, 1, 0, false);
			}

			public void perform(int section, int paragraph) {
			}

			public void finalize() {
			}
		}
	}

	@Test
	void containedProgramComesBeforeTheLibrary() {
		assertEquals(7, Factory.call("C$TRIM", new OUTER(), null).toint());
		assertEquals(0, Factory.call("C$TRIM", null, new Object[] {picX("X", 2, "A").byRef()}).toint());
	}

	@Test
	void unknownProgramIsACallOverflow() {
		CallOverflowException e = assertThrows(CallOverflowException.class,
				() -> Factory.call("NO-SUCH-PROG", null, null));
		assertTrue(e.getMessage().contains("NO_SUCH_PROG"), e.getMessage());
	}
}
