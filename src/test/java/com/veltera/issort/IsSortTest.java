package com.veltera.issort;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.veltera.rts.Factory;
import com.veltera.types.NumericVar;
import com.veltera.types.PicX;

/**
 * IsSort (main) sorts a file by the keys it is given; the same instructions through
 * C$SORT; the byte-stream file routines create, open and close a file by its handle.
 */
class IsSortTest {
	@TempDir
	Path dir;

	static final List<String> IN = List.of("CHARLIE   030", "ALPHA     010", "BRAVO     020", "ALPHA     005");
	static final List<String> SORTED = List.of("ALPHA     010", "ALPHA     005", "BRAVO     020", "CHARLIE   030");

	@Test
	void mainSortsAFileByItsKeys() throws Exception {
		Files.write(dir.resolve("in.txt"), IN);
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), IsSort.class.getName(), "sort", "fields",
				"(1,10,ch,a,11,3,nu,d)", "use", "in.txt", "org", "ls", "record", "f", "13", "give", "out.txt", "org",
				"ls", "record", "f", "13").directory(dir.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), out);
		assertEquals(SORTED, Files.readAllLines(dir.resolve("out.txt")));
	}

	@Test
	void cSortRunsTheInstructionsAndTellsWhatIsWrong() throws Exception {
		Path in = dir.resolve("in.txt"), out = dir.resolve("out.txt");
		Files.write(in, IN);
		String sort = "sort fields (1,10,ch,a,11,3,nu,d) use " + in + " org ls record f 13 give " + out
				+ " org ls record f 13";
		assertEquals(0, Factory.call("C$SORT", null, new Object[] { new PicX(sort) }).toint());
		assertEquals(SORTED, Files.readAllLines(out));

		PicX desc = new PicX(new byte[40], false);
		int rc = Factory.call("C$SORT", null, new Object[] { new PicX("sort fields (1,10,ch,a) use " + in
				+ " org zz"), desc }).toint();
		assertEquals(IsSort.Error.SORT015U.code, rc);
		assertTrue(desc.toString().startsWith("unknown org `zz`"), desc.toString());
	}

	/** An INCLUDE or OMIT condition stands before the files, after a key list with or without parentheses. */
	@Test
	void includeAndOmitBeforeTheFiles() throws Exception {
		Path in = dir.resolve("in.txt"), out = dir.resolve("out.txt");
		Files.write(in, IN);
		String files = " use " + in + " org ls record f 13 give " + out + " org ls record f 13";
		assertEquals(0, Factory.call("C$SORT", null, new Object[] { new PicX("sort fields (1,10,ch,a) include cond=(1,1,ch,eq,c'A')"
				+ files) }).toint());
		assertEquals(List.of("ALPHA     010", "ALPHA     005"), Files.readAllLines(out));
		assertEquals(0, Factory.call("C$SORT", null, new Object[] { new PicX("sort fields 1,10,ch,a omit cond=(1,1,ch,eq,c'A')"
				+ files) }).toint());
		assertEquals(List.of("BRAVO     020", "CHARLIE   030"), Files.readAllLines(out));
	}

	static NumericVar num(int len, long v) {
		NumericVar n = Factory.getVarCompX(new byte[len], 0, len, false, null, null, null, "N", false, 0, 0,
				false, false, false);
		n.set(v);
		return n;
	}

	@Test
	void fileRoutinesCreateOpenAndCloseByHandle() throws Exception {
		Path f = dir.resolve("bytes.dat");
		NumericVar handle = num(4, 0);
		assertEquals(0, Factory.call("CBL_CREATE_FILE", null, new Object[] { new PicX(f + " "), num(1, 3),
				num(1, 0), num(1, 0), handle }).toint());
		assertTrue(Files.exists(f));
		assertNotEquals(0, handle.toint());
		assertEquals(0, Factory.call("CBL_CLOSE_FILE", null, new Object[] { handle }).toint());
		// the handle is gone once closed
		assertEquals(14592, Factory.call("CBL_CLOSE_FILE", null, new Object[] { handle }).toint());

		assertEquals(0, Factory.call("CBL_OPEN_FILE", null, new Object[] { new PicX(f.toString()), num(1, 1),
				num(1, 0), num(1, 0), handle }).toint());
		assertEquals(0, Factory.call("CBL_CLOSE_FILE", null, new Object[] { handle }).toint());
		assertEquals(14605, Factory.call("CBL_OPEN_FILE", null, new Object[] { new PicX(dir.resolve("none").toString()),
				num(1, 1), num(1, 0), num(1, 0), handle }).toint());
	}
}
