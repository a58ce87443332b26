package com.veltera.io;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.veltera.rts.ICobolVar;
import com.veltera.types.PicDisplay;
import com.veltera.types.PicX;

/** Sequential, line sequential and relative files, and record locks between two opens. */
class SequentialFilesTest {
	@TempDir
	Path dir;

	final ICobolVar rec = new PicX(new byte[10], false), name = new PicX(new byte[200], false);
	// 77 REL-KEY PIC 9(4).
	final PicDisplay relKey = new PicDisplay(new byte[4], 0, 4, 0, false, null, null, null, 0, false, false, false);

	@Test
	void sequentialAndLineSequentialWriteAndReadBack() throws Exception {
		for (int kind = 0; kind < 2; kind++) {
			Path p = dir.resolve("seq" + kind);
			name.set(p.toString());
			IndexFile f = kind == 0 ? new SequentialDFile("SEQ", 10, rec, 10, false, DataStream.ACCESS_SEQUENTIAL)
					: new LineSequentialDFile("LSEQ", 10, rec, 10, false, DataStream.ACCESS_SEQUENTIAL);
			f.open(name, DataStream.OPEN_OUTPUT, 0);
			for (String r : new String[] { "first", "second", "third" }) {
				rec.set(r);
				f.write(false, 10);
			}
			f.close();
			if (kind == 0)
				assertEquals(30, Files.size(p));
			else
				assertEquals(List.of("first     ", "second    ", "third     "), Files.readAllLines(p));
			f.open(name, DataStream.OPEN_INPUT, 0);
			f.readNext(false, (ICobolVar) null);
			assertEquals("first     ", rec.toString());
			f.readNext(false, (ICobolVar) null);
			f.readNext(false, (ICobolVar) null);
			assertEquals("third     ", rec.toString());
			assertThrows(AtEndException.class, () -> f.readNext(false, (ICobolVar) null));
			assertEquals("10", f.getFileStatus());
			f.close();
		}
	}

	/** A short record written in EXTEND fills its whole slot, so the record after it reads back whole. */
	@Test
	void extendKeepsTheSlotsOfShortRecords() throws Exception {
		Path p = dir.resolve("ext");
		name.set(p.toString());
		IndexFile f = new SequentialDFile("SEQ", 10, rec, 10, false, DataStream.ACCESS_SEQUENTIAL);
		f.open(name, DataStream.OPEN_OUTPUT, 0);
		rec.set("first");
		f.write(false, 10);
		f.close();
		f.open(name, DataStream.OPEN_EXTEND, 0);
		rec.set("ab");
		f.write(false, 5);
		rec.set("third");
		f.write(false, 10);
		f.close();
		assertEquals(30, Files.size(p));
		f.open(name, DataStream.OPEN_INPUT, 0);
		for (int i = 0; i < 3; i++)
			f.readNext(false, (ICobolVar) null);
		assertEquals("third     ", rec.toString());
		f.close();
	}

	RelativeDFile relative() {
		RelativeDFile f = new RelativeDFile("REL", 10, rec, 10, false, DataStream.ACCESS_DYNAMIC);
		f.relativeKey(relKey);
		return f;
	}

	@Test
	void relativeReadByNumberAndRecordLockBetweenTwoOpens() {
		name.set(dir.resolve("rel").toString());
		RelativeDFile f = relative();
		f.open(name, DataStream.OPEN_OUTPUT, 0);
		for (int n : new int[] { 2, 5 }) {
			relKey.set(n);
			rec.set("record " + n);
			f.write(false, 10);
		}
		f.close();

		RelativeDFile a = relative(), b = relative();
		a.open(name, DataStream.OPEN_IO, 0);
		b.open(name, DataStream.OPEN_IO, 0);
		relKey.set(5);
		a.readKey((ICobolVar[]) null, true, (ICobolVar) null);
		assertEquals("record 5  ", rec.toString());
		relKey.set(3);
		assertThrows(InvalidKeyException.class, () -> a.readKey((ICobolVar[]) null, false, (ICobolVar) null));
		assertEquals("23", a.getFileStatus());

		// the record a holds locked can't be locked by b until a lets it go
		relKey.set(5);
		assertThrows(CobolIOException.class, () -> b.readKey((ICobolVar[]) null, true, (ICobolVar) null));
		assertEquals("51", b.getFileStatus());
		a.unlock();
		relKey.set(5);
		b.readKey((ICobolVar[]) null, true, (ICobolVar) null);
		assertEquals("00", b.getFileStatus());

		// READ NEXT from the start skips the empty slots and sets the relative key
		relKey.set(1);
		a.start((ICobolVar[]) null, 7, 0);
		a.readNext(false, (ICobolVar) null);
		assertEquals(2, relKey.toint());
		a.close();
		b.close();
	}

	/** An open refused by another open's exclusive lock leaves the file closed, so it opens once that one closes. */
	@Test
	void relativeOpenRefusedByAnExclusiveLockCanOpenLater() {
		name.set(dir.resolve("rlock").toString());
		RelativeFile a = new RelativeFile("REL", 10, rec, 10, false, DataStream.ACCESS_DYNAMIC, relKey);
		RelativeFile b = new RelativeFile("REL", 10, rec, 10, false, DataStream.ACCESS_DYNAMIC, relKey);
		a.open(name, DataStream.OPEN_OUTPUT, 1);
		assertThrows(CobolIOException.class, () -> b.open(name, DataStream.OPEN_IO, 1));
		a.close();
		b.open(name, DataStream.OPEN_IO, 1);
		assertEquals("00", b.getFileStatus());
		b.close();
	}

	/** Text written to a string file in EXTEND follows what the item already holds. */
	@Test
	void stringFileExtendAppends() {
		com.veltera.types.PicXAnyLength text = new com.veltera.types.PicXAnyLength(new byte[0], 0, 0, null, null, "T",
				false, false);
		text.set("AB");
		StringFile f = new StringFile("STR", rec, 10, false, text, false);
		f.open(name, DataStream.OPEN_EXTEND, 0);
		rec.set("CD");
		f.write(false, 2);
		f.close();
		assertEquals("ABCD", text.toString());
	}

	@Test
	void wrongOpenModesAndOptionalFiles() {
		name.set(dir.resolve("none").toString());
		IndexFile missing = new SequentialDFile("SEQ", 10, rec, 10, false, DataStream.ACCESS_SEQUENTIAL);
		assertThrows(CobolIOException.class, () -> missing.open(name, DataStream.OPEN_INPUT, 0));
		assertEquals("35", missing.getFileStatus());

		IndexFile optional = new SequentialDFile("SEQ", 10, rec, 10, true, DataStream.ACCESS_SEQUENTIAL);
		optional.open(name, DataStream.OPEN_INPUT, 0);
		assertEquals("05", optional.getFileStatus());
		assertThrows(AtEndException.class, () -> optional.readNext(false, (ICobolVar) null));
		assertThrows(CobolIOException.class, () -> optional.write(false, 10));
		assertEquals("48", optional.getFileStatus());
		optional.close();
		assertThrows(CobolIOException.class, () -> optional.close());
		assertEquals("42", optional.getFileStatus());
	}

	/** A cached write moved back keeps the bytes after it; a write after reading to the end appends. */
	@Test
	void bufferedFileKeepsPendingBytesAndAppendsAfterTheEnd() throws Exception {
		Path p = dir.resolve("buf");
		BufferedOSFile f = new BufferedOSFile();
		f.open(p.toString(), IT.gallaza.isam.OSFile.O_RDWR | IT.gallaza.isam.OSFile.O_CREAT);
		f.write("ABCDEF".getBytes(), 0, 6);
		f.seek(1);
		f.write("x".getBytes(), 0, 1);
		f.close();
		assertEquals("AxCDEF", Files.readString(p));
		BufferedOSFile g = new BufferedOSFile();
		g.open(p.toString(), IT.gallaza.isam.OSFile.O_RDWR);
		while (g.read(new byte[4], 0, 4) > 0)
			;
		assertEquals(6, g.tell());
		g.write("G".getBytes(), 0, 1);
		g.close();
		assertEquals("AxCDEFG", Files.readString(p));
	}

	/** A UTF-16 line sequential file in the same run leaves the line end of 8-bit ones as it is. */
	@Test
	void lineSequential8bitKeepsItsLineEndBesideUtf16() throws Exception {
		new DynamicLSeqUtf16BE();
		Path p = dir.resolve("l8.txt");
		DynamicLSeq8bit f = new DynamicLSeq8bit();
		assertEquals(1, f.open(p.toString(), 2, 0, null, 2, 0, 0, 0, false, false));
		f.write("AB".getBytes(), 0, 2, false);
		f.close();
		assertEquals("AB" + System.lineSeparator(), Files.readString(p));
	}

	/** OPEN OUTPUT of a UTF-16 line sequential file starts it with its mark. */
	@Test
	void utf16LineSequentialOutputStartsWithTheMark() throws Exception {
		Path p = dir.resolve("u16.txt");
		DynamicLSeqUtf16BE f = new DynamicLSeqUtf16BE();
		assertEquals(1, f.open(p.toString(), 2, 0, null, 2, 0, 0, 0, false, false));
		assertEquals(1, f.write(new byte[] { 0, 'A' }, 0, 2, false));
		f.close();
		assertEquals("\uFEFFA" + System.lineSeparator(), Files.readString(p, java.nio.charset.StandardCharsets.UTF_16BE));
	}

	/** An ACU line sequential file with CR LF line ends: REWRITE leaves the CR in its place. */
	@Test
	void acuLineSequentialRewriteKeepsCrLf() throws Exception {
		Path p = dir.resolve("acu.txt");
		Files.writeString(p, "AB\r\nCD\r\n");
		DynamicLSeqACU f = new DynamicLSeqACU();
		assertEquals(1, f.open(p.toString(), 3, 0, null, 4, 0, 0, 0, false, false));
		assertEquals(2, f.next(new byte[4], 0, 0));
		assertEquals(1, f.rewrite("XY  ".getBytes(), 0, 4, false));
		f.close();
		assertEquals("XY\r\nCD\r\n", Files.readString(p));
	}
}
