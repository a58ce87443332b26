package com.veltera.debugger;

import com.veltera.as.ClientInfo;
import com.veltera.debugger.commands.CompositeCommand;
import com.veltera.debugger.commands.ConnectCommand;
import com.veltera.debugger.commands.DebugCommand;
import com.veltera.debugger.commands.GetFileCommand;
import com.veltera.debugger.commands.RawTextCommand;
import com.veltera.rts.Config;
import com.veltera.rts.IDebuggerHelper;
import com.veltera.rts.VelteraSystem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The program's side of remote debugging: listens on the debug port for the debugger of another
 * process, reads its commands (the command's id, then its own writeExternal form), has the
 * debugger of the program carry them out and writes back the answers (the response type, then
 * the response's writeExternal form). One debugger at a time; when it goes, the program runs on
 * without it.
 */
public class DebugListener extends Child implements Runnable {
	private static final Map<Integer, DebugListener> listeners = new HashMap<Integer, DebugListener>();

	private final ServerSocket server;
	private final int port;
	/** Carries out the commands one after the other, while the reader takes suspend and input. */
	private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "debug commands");
		t.setDaemon(true);
		return t;
	});
	private DataOutputStream out;
	/** Commands read and not answered yet. */
	private int pending;
	private PipedOutputStream input;

	private DebugListener(int port, InetAddress address) throws IOException {
		this.port = port;
		server = new ServerSocket(port, 1, address != null ? address : InetAddress.getLoopbackAddress());
		t = new Thread(this, "debug listener " + port);
		t.setDaemon(true);
		t.start();
		// the process ends (STOP RUN): the debugger gets its last answers first
		Runtime.getRuntime().addShutdownHook(new Thread(this::flush));
	}

	/**
	 * The debug port of the program run by this thread: that of its thin-client session (the
	 * debug port the client asked for, "0" the default one), else veltera.debug.port; 0 none.
	 */
	static int port() {
		ClientInfo ci = (ClientInfo) VelteraSystem.get(ClientInfo.class);
		if (ci != null && ci.getClData() != null && ci.getClData().length > 3) {
			try {
				int p = Integer.parseInt(ci.getClData()[3]);
				return p == 0 ? IDebuggerHelper.DEBUG_DEFAULT_PORT : p;
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return Config.getIntValue(".debug.port", 0);
	}

	/**
	 * The listener on that port (0: none), opened on the address given (null: loopback) when there
	 * is none yet; null when it cannot be opened.
	 */
	public static synchronized DebugListener listen(int port, InetAddress address) {
		if (port <= 0)
			return null;
		DebugListener l = listeners.get(port);
		if (l == null) {
			try {
				listeners.put(port, l = new DebugListener(port, address));
			} catch (IOException e) {
				System.err.println("debug listener, port " + port + ": " + e.getMessage());
			}
		}
		return l;
	}

	/** Closes the listener of that port and its debugger's connection. */
	public static synchronized void close(int port) {
		DebugListener l = listeners.remove(port);
		if (l != null) {
			l.stop();
			try {
				l.server.close();
			} catch (IOException e) {
			}
		}
	}

	/** The process ends: waits (a few seconds at most) until the debugger has the last answers. */
	private synchronized void flush() {
		long end = System.currentTimeMillis() + 5000;
		while (out != null && pending > 0 && System.currentTimeMillis() < end) {
			try {
				wait(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public int getPort() {
		return port;
	}

	/** Takes one debugger after the other; the program runs on when one goes. */
	public void run() {
		while (!isStopped()) {
			try (Socket s = server.accept()) {
				DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				synchronized (this) {
					out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
					pending = 0;
				}
				try {
					for (;;)
						take(readCommand(in));
				} catch (IOException e) {
				}
				synchronized (this) {
					out = null;
					notifyAll();
				}
				Debugger d = Debugger.session();
				if (d != null)
					d.release();
			} catch (IOException e) {
				if (isStopped())
					return;
			}
		}
	}

	/** A command as WPmanager writes it: its id, then its fields. */
	static DebugCommand readCommand(DataInputStream in) throws IOException {
		int id = in.readInt();
		DebugCommand c;
		try {
			if (id == ConnectCommand.ID)
				c = new ConnectCommand();
			else if (DebuggerConstants.commandClasses.get(id) != null)
				c = DebuggerConstants.commandClasses.get(id).getDeclaredConstructor().newInstance();
			else
				throw new IOException("unknown command " + id);
		} catch (ReflectiveOperationException e) {
			throw new IOException(e.toString());
		}
		c.readExternal(in);
		return c;
	}

	/**
	 * A command read: suspend while another runs, and a line of input, are taken at once and not
	 * answered; the others are carried out in their turn and answered.
	 */
	private void take(final DebugCommand c) throws IOException {
		boolean running;
		synchronized (this) {
			running = pending > 0;
		}
		if (c.getId() == DebuggerConstants.SUSPEND_COMMAND && running) {
			Debugger d = Debugger.session();
			if (d != null)
				d.requestSuspend();
			return;
		}
		if (c.getId() == DebuggerConstants.RAW_TEXT_COMMAND) {
			putInput(((RawTextCommand) c).getRawText());
			return;
		}
		final DataOutputStream to;
		synchronized (this) {
			pending++;
			to = out;
		}
		worker.execute(() -> answer(process(c), to));
	}

	/** The line goes to the program's console input (ACCEPT), which reads it from now on. */
	private void putInput(String line) throws IOException {
		if (input == null) {
			input = new PipedOutputStream();
			InputStream in = new PipedInputStream(input, 65536);
			System.setIn(in);
		}
		input.write((line + "\n").getBytes(Charset.defaultCharset()));
		input.flush();
	}

	/** Carries out a command, once the program is there (its first program entered). */
	private DebugResponse process(DebugCommand c) {
		Debugger d = Debugger.waitSession();
		if (c.getId() == ConnectCommand.ID) {
			DebugResponse r = new DebugResponse(ConnectCommand.ID, "+ connected to " + d.getProgramName());
			r.setPosition(0, d.getSourceFile(), 0, d.getProgramName());
			r.setVar("encoding", new FileLoader(d).getRemoteEncoding());
			r.setInfo(d.getDebugInfo());
			return r;
		}
		if (c.getId() == DebuggerConstants.COMPOSITE_COMMAND) {
			DebugCommand[] l = ((CompositeCommand) c).getCommandList().toArray(new DebugCommand[0]);
			if (l.length == 2 && l[0] instanceof GetFileCommand && l[1] instanceof RawTextCommand)
				return file(d, ((RawTextCommand) l[1]).getRawText());
			DebugResponse r = new DebugResponse(c.getId(), "");
			for (DebugCommand x : l)
				r = d.processCommand(x);
			return r;
		}
		return d.processCommand(c);
	}

	/** The text of a source or copy member of the program (get file, then its name). */
	private static DebugResponse file(Debugger d, String name) {
		try {
			return new DebugResponse(GetFileCommand.ID, String.join("\n", new FileLoader(d).getLines(name, true)));
		} catch (IOException e) {
			return new DebugResponse(GetFileCommand.ID, new DebuggerException(DebuggerConstants.NO_SUCH_FILE, name));
		}
	}

	private synchronized void answer(DebugResponse r) {
		if (out != null) {
			try {
				writeResponse(r, out);
			} catch (IOException e) {
			}
		}
		pending--;
		notifyAll();
	}

	/** Answers only on the connection the command came from; one gone since gets nothing. */
	private synchronized void answer(DebugResponse r, DataOutputStream to) {
		if (out == to)
			answer(r);
	}

	/** A response as WPmanager reads it: its type, then its fields. */
	static void writeResponse(DebugResponse r, DataOutputStream out) throws IOException {
		out.writeInt(r.isErrorCode() ? DebuggerConstants.ERROR_RESPONSE : DebuggerConstants.NORMAL_RESPONSE);
		r.writeExternal(out);
		out.flush();
	}
}
