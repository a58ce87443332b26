package com.veltera.rts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A routine that gives its return code as a CobolNum (C$XML_WRITE) is called through the runtime
 * like the others: its return code comes back as a numeric item. It opens the file it writes
 * only for a structure it takes, and closes it.
 */
class CallReturnTest {
	@Test
	void returnCodeGivenAsACobolNum() {
		assertEquals(-1, Factory.call("C$XML_WRITE", null, null).toint());
	}

	/** C$XML_WRITE leaves the file named alone when it refuses the structure. */
	@Test
	void refusedStructureKeepsTheFile(@TempDir Path dir) throws Exception {
		Path f = Files.writeString(dir.resolve("out.xml"), "kept");
		assertEquals(-1, Factory.call("C$XML_WRITE", null,
				new Object[] { null, Factory.getStrLiteral(f.toString()) }).toint());
		assertEquals("kept", Files.readString(f));
	}

	/** C$XML_WRITE closes the file it wrote. */
	@Test
	void writtenFileIsClosed(@TempDir Path dir) throws Exception {
		Path f = dir.resolve("out.xml");
		assertEquals(1, Factory.call("C$XML_WRITE", null,
				new Object[] { Factory.getStrLiteral("x"), Factory.getStrLiteral(f.toString()) }).toint());
		try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
			assertTrue(fds.noneMatch(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(f);
				} catch (Exception e) {
					return false;
				}
			}));
		}
	}
}
