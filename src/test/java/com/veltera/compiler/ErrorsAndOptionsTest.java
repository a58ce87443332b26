package com.veltera.compiler;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** The rules of the compiler's messages and command line that the error jobs rest on. */
class ErrorsAndOptionsTest {

	private static String err(Runnable r) {
		PrintStream old = System.err;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setErr(new PrintStream(b, true));
		try {
			r.run();
		} finally {
			System.setErr(old);
		}
		return b.toString();
	}

	@Test
	void messageCarriesNumberLineAndBlocksTheClassOnlyWhenSevere() {
		Errors e = new Errors(null);
		Token tk = new Token(CobolToken.TOK_NAMEID, "WS-B", 8, 11, "BAD.cbl");
		String s = err(() -> e.print(35, 4, tk, "WS-B"));
		assertEquals("--S: #35 Undefined name: WS-B (BAD.cbl, line 8)", s.trim());
		// a corrected error (period assumed) is shown but still lets the class be written
		Errors c = new Errors(null);
		err(() -> c.print(188, 3, tk, "'.'"));
		String end = err(() -> assertFalse(c.printEndMessage()));
		assertTrue(end.contains("0 errors, 1 warning"), end);
		assertTrue(e.printEndMessage());
		assertEquals(1, e.getTotalErrorCount());
		// while a trial parse runs nothing is printed or counted
		Errors t = new Errors(null);
		t.ignoreErrors = true;
		assertEquals("", err(() -> t.print(35, 4, tk, "X")));
		assertEquals(0, t.getTotalErrorCount());
	}

	@Test
	void layoutOfXmsgfmtAndErrorLimit() {
		Errors e = new Errors("{1}:{5}:{0}:{3}");
		String s = err(() -> e.print(146, 4, 0, 0, "bad", null, "x.cbl"));
		assertEquals("146:0:S:bad", s.trim());
		Errors l = new Errors(null);
		l.setMaxErrors(2);
		err(() -> l.print(11, 4, 1, 0, "a", null, "x.cbl"));
		assertThrows(ErrorLimitReachedException.class,
				() -> err(() -> l.print(11, 4, 2, 0, "b", null, "x.cbl")));
	}

	@Test
	void optionsValuesFlagsSourcesAndUnknownOptions() {
		OptionList o = new OptionList(new String[] { "-sp=a:b", "-jj", "PROG.cbl", "-bogus" });
		assertEquals("a:b", o.getOption("-sp="));
		assertEquals("", o.getOption("-jj"));
		assertNull(o.getOption("-jc"));
		assertArrayEquals(new String[] { "PROG.cbl" }, o.getArgs());
		assertTrue(o.hasErrors());
		assertEquals(116, o.getErrorNum());
		assertEquals("-bogus", o.getErrors());
		// no source named: one null element, which Pcc answers with "Missing source_file"
		assertArrayEquals(new String[] { null }, new OptionList(new String[] { "-v" }).getArgs());
		// a clone keeps its own options
		OptionList c = (OptionList) o.clone();
		c.addOption("#jc");
		assertNull(o.getOption("#jc"));
	}
}
