package com.veltera.as.turborun;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.veltera.as.AppServerImpl;
import com.veltera.rts.Config;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The turborun server, started by the application server when veltera.as.turborun.port is set:
 * a client sends the program, its arguments, conf file and environment as lines and reads the
 * program's output and exit code as typed frames.
 */
public class TRServerTest {

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** a frame: its type, then its text */
	private static String frame(DataInputStream in) throws Exception {
		byte type = in.readByte();
		byte[] text = new byte[in.readInt()];
		in.readFully(text);
		return (char) type + new String(text, StandardCharsets.UTF_8);
	}

	@Test
	@Timeout(60)
	void programsRunThroughTurborunTalkOnTheSocket() throws Exception {
		int port = freePort();
		int trPort = freePort();
		Config.setProperty(".as.turborun.port", Integer.toString(trPort));
		Thread server = new Thread(() -> AppServerImpl.main(new String[] { "-hostname", "127.0.0.1", "-port", Integer.toString(port) }));
		server.setDaemon(true);
		server.start();
		Socket sock = null;
		for (int i = 0; sock == null; i++) {
			try {
				sock = new Socket("127.0.0.1", trPort);
			} catch (ConnectException e) {
				if (i > 100) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		Config.unsetProperty(".as.turborun.port");
		try {
			OutputStream out = sock.getOutputStream();
			// program, no arguments, no conf file, no environment
			out.write("ASTESTTR\n0\n<null>\n0\n".getBytes(StandardCharsets.UTF_8));
			out.flush();
			DataInputStream in = new DataInputStream(sock.getInputStream());
			assertEquals(0, in.readByte()); // no login
			assertEquals("Ohello from the server\n", frame(in));
			assertEquals("X0", frame(in));
		} finally {
			sock.close();
		}
		// a line typed on the client reaches the program, which shows it back
		try (Socket echo = new Socket("127.0.0.1", trPort)) {
			OutputStream out = echo.getOutputStream();
			out.write("ASTESTECHO\n0\n<null>\n0\n".getBytes(StandardCharsets.UTF_8));
			out.flush();
			DataInputStream in = new DataInputStream(echo.getInputStream());
			assertEquals(0, in.readByte());
			assertEquals("I", frame(in));
			out.write("typed on the client\n".getBytes(StandardCharsets.UTF_8));
			out.flush();
			assertEquals("Ogot typed on the client\n", frame(in));
			assertEquals("X0", frame(in));
		}
	}
}
