package com.veltera.compiler.remote;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.veltera.compiler.OptionList;
import com.veltera.compiler.remote.client.Client;
import com.veltera.compiler.remote.server.RemoteCompiler;
import com.veltera.rpc.dualrpc.client.NotConnectedException;
import com.veltera.rts.Config;

/** The compiler's client sends a source to the remote compiler and gets its output back. */
class RemoteCompilerTest {
	@TempDir
	Path dir;

	@Test
	void sourceSentToTheServerComesBackTranslated() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Config.setProperty(".remotecompiler.port", Integer.toString(port));
		Thread server = new Thread(() -> {
			try {
				RemoteCompiler.main(new String[0]);
			} catch (Exception e) {
				// the test ends
			}
		});
		server.setDaemon(true);
		server.start();

		Path src = dir.resolve("HELLO.cbl");
		Files.write(src, "       PROGRAM-ID. HELLO.\n".getBytes());
		Client client = new Client("127.0.0.1", port);
		client.setSourceFiles(new String[] { src.toString() });
		client.setOptionList(new OptionList(new String[] { "-b", src.toString() }));
		client.setPreprocessorNames(new String[] { "ALL" });
		for (int i = 0;; i++) {
			try {
				client.connect();
				break;
			} catch (java.io.IOException e) {
				if (i > 50)
					throw e;
				Thread.sleep(100);
			}
		}
		client.compile();
		client.disconnect();
		OutputData out = client.getOutput();
		assertEquals(0, out.getExitCode());
		PPFileOutput[] files = out.getPreProcessorFilesOutput();
		assertEquals(1, files.length);
		assertEquals(src.toString(), files[0].getSourceFileName());
		assertEquals("       PROGRAM-ID. HELLO.\n", new String(files[0].getTranslatedFile().getContent()));
		assertNull(files[0].getClassFiles());

		assertThrows(NotConnectedException.class, client::disconnect);
	}

	/** Sources compiled on the server one after another: each comes back with its own listing. */
	@Test
	void eachSourceCompiledOnTheServerGetsItsOwnListing() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Config.setProperty(".remotecompiler.port", Integer.toString(port));
		Thread server = new Thread(() -> {
			try {
				RemoteCompiler.main(new String[0]);
			} catch (Exception e) {
				// the test ends
			}
		});
		server.setDaemon(true);
		server.start();
		String[] names = { "ONE", "TWO", "THREE", "FOUR" }, srcs = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			srcs[i] = dir.resolve(names[i] + ".cbl").toString();
			Files.write(dir.resolve(names[i] + ".cbl"), ("       PROGRAM-ID. " + names[i] + ".\n").getBytes());
		}
		Client client = new Client("127.0.0.1", port);
		client.setSourceFiles(srcs);
		client.setOptionList(new OptionList(srcs));
		client.setCompileOnServer(true);
		client.setCreateListingFile(true);
		for (int i = 0;; i++) {
			try {
				client.connect();
				break;
			} catch (java.io.IOException e) {
				if (i > 50)
					throw e;
				Thread.sleep(100);
			}
		}
		client.compile();
		client.disconnect();
		PPFileOutput[] files = client.getOutput().getPreProcessorFilesOutput();
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i] + ".list", files[i].getVelteraListingFile().getPath());
	}

	@Test
	void inputDataKeepsItsFilesAndOptionsAcrossTheWire() throws Exception {
		InputData in = new InputData();
		in.setInputFiles(new RemoteFile[] { new RemoteFile("a.cbl", "A".getBytes()), new RemoteFile("b.cbl", null) });
		Hashtable options = new Hashtable();
		options.put("-od=", "out");
		in.setCompileOptions(options);
		in.setCompile(true);
		in.setListing(true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream oo = new ObjectOutputStream(bytes)) {
			oo.writeObject(in);
		}
		InputData back = (InputData) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("a.cbl", back.getInputFiles()[0].getPath());
		assertEquals("A", new String(back.getInputFiles()[0].getContent()));
		assertNull(back.getInputFiles()[1].getContent());
		assertEquals("out", back.getCompileOptions().get("-od="));
		assertTrue(back.getCompile() && back.getListing() && !back.getError());
		assertEquals(0, back.getCopyBooks().length);
		assertNull(back.getPreProcessorsNames());
	}
}
