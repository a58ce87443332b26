package com.veltera.lib;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.veltera.io.DataStream;
import com.veltera.io.SequentialDFile;
import com.veltera.rts.Config;
import com.veltera.rts.Factory;
import com.veltera.types.NumericVar;
import com.veltera.types.PicDisplay;
import com.veltera.types.PicX;

/** The file routines called by name through the runtime, on real files in a temporary folder. */
class FileRoutinesTest {
	@TempDir
	Path dir;

	int call(String routine, Path... files) throws Exception {
		Object[] args = new Object[files.length];
		for (int i = 0; i < files.length; i++)
			args[i] = new PicX(String.format("%-200s", files[i].toString()));
		return Factory.call(routine, null, args).toint();
	}

	@Test
	void checkCopyRenameDeleteWithTheirCodesForAMissingFile() throws Exception {
		Path a = dir.resolve("a.txt"), b = dir.resolve("b.txt"), c = dir.resolve("c.txt"), none = dir.resolve("none");
		Files.writeString(a, "some data\n");
		PicX info = new PicX(new byte[16], false);
		assertEquals(0, Factory.call("CBL_CHECK_FILE_EXIST", null, new Object[] { new PicX(a.toString()), info }).toint());
		assertEquals(10, java.nio.ByteBuffer.wrap(info.getBytes()).getLong());
		assertEquals(14605, call("CBL_CHECK_FILE_EXIST", dir.resolve("none")));
		assertEquals(14613, call("CBL_CHECK_FILE_EXIST", dir));

		assertEquals(0, call("CBL_COPY_FILE", a, b));
		assertEquals("some data\n", Files.readString(b));
		assertEquals(14605, call("CBL_COPY_FILE", none, b));

		assertEquals(0, call("C$FSRENAME", b, c));
		assertTrue(Files.exists(c));
		assertFalse(Files.exists(b));
		assertEquals(1, call("C$FSRENAME", none, b));

		assertEquals(0, call("CBL_DELETE_FILE", c));
		assertFalse(Files.exists(c));
		assertEquals(14605, call("CBL_DELETE_FILE", c));
		assertEquals(14613, call("CBL_DELETE_FILE", dir));
	}

	/** C$GET_FILE_ATTRS finds the file of a name padded with spaces in its field. */
	@Test
	void fileAttributesOfAPaddedName() throws Exception {
		Path a = dir.resolve("a.txt");
		Files.writeString(a, "x");
		PicX attrs = new PicX(new byte[22], false);
		assertEquals(0, Factory.call("C$GET_FILE_ATTRS", null, new Object[] { new PicX(String.format("%-200s", a)),
				attrs }).toint());
		assertEquals("11", attrs.toString().substring(0, 2), "readable and writable");
	}

	/** A bare name is looked for under the .file.prefix directories, and made under the first. */
	@Test
	void bareNamesGoThroughTheFilePrefix() throws Exception {
		Path one = Files.createDirectory(dir.resolve("one")), two = Files.createDirectory(dir.resolve("two"));
		Files.writeString(two.resolve("in.dat"), "x");
		Config.setProperty(".file.prefix", one + File.pathSeparator + two);
		try {
			assertEquals(0, call("CBL_COPY_FILE", Path.of("in.dat"), Path.of("out.dat")));
			assertTrue(Files.exists(one.resolve("out.dat")));
			PicX full = new PicX(new byte[200], false);
			assertEquals(0, Factory.call("C$FULLNAME", null, new Object[] { new PicX("in.dat"), full }).toint());
			assertEquals(two.resolve("in.dat").toAbsolutePath().toString(), full.toString().trim());
			assertEquals(1, Factory.call("C$FULLNAME", null, new Object[] { new PicX("none.dat"), full }).toint());
		} finally {
			Config.unsetProperty(".file.prefix");
		}
	}

	/** C$GETLASTFILENAME and C$GETLASTFILEOP tell the file and the statement used last. */
	@Test
	void lastFileUsed() throws Exception {
		PicX rec = new PicX(new byte[10], false), name = new PicX(String.format("%-200s", dir.resolve("seq")));
		SequentialDFile f = new SequentialDFile("MYFILE", 10, rec, 10, false, DataStream.ACCESS_SEQUENTIAL);
		f.open(name, DataStream.OPEN_OUTPUT, 0);
		f.close();
		PicX logic = new PicX(new byte[30], false), os = new PicX(new byte[200], false), op = new PicX(new byte[20], false);
		assertEquals(0, Factory.call("C$GETLASTFILENAME", null, new Object[] { logic, os }).toint());
		assertEquals("MYFILE", logic.toString().trim());
		assertEquals(dir.resolve("seq").toString(), os.toString().trim());
		assertEquals(0, Factory.call("C$GETLASTFILEOP", null, new Object[] { op }).toint());
		assertEquals("Close", op.toString().trim());
	}

	/** CBL_DIR_SCAN_START of the pattern; the scan's handle. */
	private static NumericVar scanStart(String pat) throws Exception {
		// 01 pattern. 05 pattern-length binary-short. 05 pattern-content pic x(128).
		PicX pattern = Factory.getVarAlphanum(new byte[130], 0, 130, false, null, null, null, "P", false, false);
		Factory.getVarCompN(pattern, 0, 2, false, null, null, null, "PL", false, 5, 0, false, false, false).set(pat.length());
		Factory.getVarAlphanum(pattern, 2, 128, false, null, null, null, "PC", false, false).set(pat);
		NumericVar h = new PicDisplay(new byte[9], 0, 9, 0, false, null, null, null, 0, false, false, false);
		assertEquals(0, Factory.call("CBL_DIR_SCAN_START", null,
				new Object[] { h, pattern, NumericVar.literal(1, false), NumericVar.literal(2, false) }).toint());
		return h;
	}

	/** Make directories, scan one for a pattern, delete them. */
	@Test
	void makeScanAndDeleteDirectories() throws Exception {
		Path sub = dir.resolve("sub"), other = dir.resolve("other");
		assertEquals(0, call("CBL_CREATE_DIR", sub));
		assertEquals(14628, call("CBL_CREATE_DIR", sub));
		assertEquals(0, call("C$MAKEDIR", other));
		assertEquals(1, call("C$MAKEDIR", dir.resolve("none").resolve("deeper")));
		Files.writeString(sub.resolve("a.txt"), "abc");
		Files.writeString(sub.resolve("b.dat"), "x");

		NumericVar h = scanStart(sub.resolve("*.txt").toString());
		// the entry: attribute, date stamp, size at 21, name length at 29, name at 31
		PicX entry = Factory.getVarAlphanum(new byte[100], 0, 100, false, null, null, null, "E", false, false);
		Factory.getVarCompN(entry, 29, 2, false, null, null, null, "NL", false, 5, 0, false, false, false).set(65);
		assertEquals(0, Factory.call("CBL_DIR_SCAN_READ", null, new Object[] { h, entry }).toint());
		assertEquals("a.txt", entry.toString().substring(31).trim());
		assertEquals(3, Factory.call("CBL_DIR_SCAN_READ", null, new Object[] { h, entry }).toint());
		assertEquals(0, Factory.call("CBL_DIR_SCAN_END", null, new Object[] { h }).toint());
		assertEquals(2, Factory.call("CBL_DIR_SCAN_END", null, new Object[] { h }).toint());

		assertEquals(0, call("CBL_DELETE_DIR", other));
		assertFalse(Files.exists(other));
	}

	/** A name read into the entry a longer name was read into leaves none of it behind. */
	@Test
	void scanReadOfAShorterNameClearsTheField() throws Exception {
		Files.writeString(dir.resolve("a.txt"), "x");
		NumericVar h = scanStart(dir.resolve("*.txt").toString());
		PicX entry = Factory.getVarAlphanum(new byte[100], 0, 100, false, null, null, null, "E", false, false);
		Factory.getVarCompN(entry, 29, 2, false, null, null, null, "NL", false, 5, 0, false, false, false).set(65);
		Factory.getVarAlphanum(entry, 31, 65, false, null, null, null, "EN", false, false).set("longer-name.txt");
		assertEquals(0, Factory.call("CBL_DIR_SCAN_READ", null, new Object[] { h, entry }).toint());
		assertEquals("a.txt", entry.toString().substring(31).trim());
		assertEquals(0, Factory.call("CBL_DIR_SCAN_END", null, new Object[] { h }).toint());
	}

	/** C$COPY (bytes, and an indexed file with its keys) and C$DELETE, with their failure codes. */
	@Test
	void copyAndDeleteFilesAndIndexedFiles() throws Exception {
		Path a = dir.resolve("a.bin"), b = dir.resolve("b.bin");
		Files.write(a, new byte[] { 1, 2, 3, '\n', 0 });
		assertEquals(0, Factory.call("C$COPY", null, new Object[] { new PicX(a.toString()), new PicX(b.toString()), new PicX("S") }).toint());
		assertArrayEquals(Files.readAllBytes(a), Files.readAllBytes(b));
		assertEquals(1, call("C$COPY", a, a), "the same file");
		assertEquals(1, call("C$COPY", dir.resolve("none"), b));
		assertEquals(0, call("C$DELETE", b));
		assertFalse(Files.exists(b));
		assertEquals(1, call("C$DELETE", b));

		// an indexed file with a primary and an alternate key, copied record by record
		byte[] mem = new byte[8];
		PicX rec = new PicX(mem, 0, 8, null, null, "REC", false, false), id = new PicX(mem, 0, 4, null, null, "ID", false, false),
				alt = new PicX(mem, 4, 4, null, null, "ALT", false, false);
		com.veltera.io.IndexFile f = new com.veltera.io.IndexFile("IDX", 8, rec, 8, false, DataStream.ACCESS_DYNAMIC);
		f.key(new com.veltera.rts.ICobolVar[] { id }, false).key(new com.veltera.rts.ICobolVar[] { alt }, true);
		f.open(new PicX(dir.resolve("idx").toString()), DataStream.OPEN_OUTPUT, 0);
		for (String r : new String[] { "0002BBBB", "0001AAAA" }) {
			rec.set(r);
			f.write(false, 8);
		}
		f.close();
		assertEquals(0, Factory.call("C$COPY", null, new Object[] { new PicX(dir.resolve("idx").toString()),
				new PicX(dir.resolve("idx2").toString()), new PicX("I") }).toint());
		f.open(new PicX(dir.resolve("idx2").toString()), DataStream.OPEN_INPUT, 0);
		alt.set("BBBB");
		f.readKey(new com.veltera.rts.ICobolVar[] { alt }, false, null);
		assertEquals("0002BBBB", rec.toString());
		f.close();
		assertEquals(0, Factory.call("C$DELETE", null, new Object[] { new PicX(dir.resolve("idx2").toString()), new PicX("I") }).toint());
		assertFalse(Files.exists(dir.resolve("idx2")) || Files.exists(dir.resolve("idx2.idx")));
	}
}
