package com.veltera.as.fileserver;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.veltera.io.AtEndException;
import com.veltera.io.DataStream;
import com.veltera.io.IndexFile;
import com.veltera.io.InvalidKeyException;
import com.veltera.rts.ICobolVar;
import com.veltera.types.PicX;

/**
 * Job 1: FileServer (main) runs in a runtime of its own; an indexed file named by the server's URL
 * gets the remote handler here, and is written and read back through the server.
 */
class FileServerTest {
	@TempDir
	Path dir;

	final byte[] mem = new byte[20];
	final ICobolVar rec = new PicX(mem, 0, 20, null, null, "CUST-REC", false, false),
			id = new PicX(mem, 0, 5, null, null, "CUST-ID", false, false),
			city = new PicX(mem, 5, 5, null, null, "CUST-CITY", false, false),
			name = new PicX(new byte[200], false);

	IndexFile file() {
		IndexFile f = new IndexFile("CUSTOMERS", 20, rec, 20, false, DataStream.ACCESS_DYNAMIC);
		f.key(new ICobolVar[] { id }, false).key(new ICobolVar[] { city }, true);
		return f;
	}

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	void indexedFileIsWrittenAndReadBackThroughTheFileServer() throws Exception {
		int port = freePort();
		Process server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator
				+ "java", "-cp", System.getProperty("java.class.path"), "-Dveltera.as.fileserver.port=" + port,
				FileServer.class.getName()).redirectErrorStream(true).redirectOutput(dir.resolve("fs.log").toFile())
						.start();
		try {
			for (int i = 0;; i++) {
				try (Socket s = new Socket("127.0.0.1", port)) {
					break;
				} catch (java.io.IOException e) {
					if (i > 100)
						throw e;
					Thread.sleep(100);
				}
			}
			File data = dir.resolve("customers").toFile();
			name.set("http://127.0.0.1:" + port + data.getPath());
			IndexFile f = file();
			f.open(name, DataStream.OPEN_OUTPUT, 0);
			rec.set("00003ROMA three");
			f.write(false, 20);
			rec.set("00001MILANone");
			f.write(false, 20);
			rec.set("00001XXXXXdup");
			assertThrows(InvalidKeyException.class, () -> f.write(false, 20));
			assertEquals("22", f.getFileStatus());
			f.close();
			assertTrue(data.exists(), "the file is kept by the server");

			f.open(name, DataStream.OPEN_INPUT, 0);
			id.set("00003");
			f.readKey(new ICobolVar[] { id }, false, null);
			assertEquals("00003ROMA three     ", rec.toString());
			city.set("MILAN");
			f.start(new ICobolVar[] { city }, 7, 0);
			f.readNext(false, (ICobolVar) null);
			assertEquals("00001MILANone       ", rec.toString());
			f.readNext(false, (ICobolVar) null);
			assertEquals("00003", id.toString());
			assertThrows(AtEndException.class, () -> f.readNext(false, (ICobolVar) null));
			f.close();
		} finally {
			server.destroy();
		}
	}

	@Test
	void noServerOnThePortFailsTheOpen() throws Exception {
		name.set("http://127.0.0.1:" + freePort() + dir.resolve("none").toString());
		IndexFile f = file();
		assertThrows(RuntimeException.class, () -> f.open(name, DataStream.OPEN_INPUT, 0));
		assertFalse(f.getFileStatus().startsWith("0"), f.getFileStatus());
	}
}
