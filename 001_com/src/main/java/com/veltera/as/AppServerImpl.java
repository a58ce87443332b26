package com.veltera.as;

import com.veltera.gui.AppFactory;
import com.veltera.gui.ServerCall;
import com.veltera.rpc.dualrpc.server.DualRpcServer;
import com.veltera.rpc.dualrpc.server.DualRpcServerDispatcher;
import com.veltera.rpc.messageserver.common.Session;
import com.veltera.rts.Config;
import com.veltera.rts.RuntimeProperties;
import com.veltera.rts.VelteraSystem;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The application server: thin clients connect to ServerHandler and run their programs here, one
 * thread group for each client session. Keeps the table of the running client threads.
 */
public class AppServerImpl {
	/** the program started when the client names none */
	static String defaultPrg;
	private static Logger logger;
	/** session id -> AbstractClientThread */
	private static final Hashtable clients = new Hashtable();

	public static synchronized Logger getLogger() {
		if (logger == null) {
			logger = Logger.getLogger("com.veltera.as");
		}
		return logger;
	}

	public static void severe(Logger log, String msg, Throwable e) {
		log.log(Level.SEVERE, msg != null ? msg : String.valueOf(e), e);
	}

	public static void warning(Logger log, String msg, Throwable e) {
		log.log(Level.WARNING, msg != null ? msg : String.valueOf(e), e);
	}

	/**
	 * Enters a client thread in the table of the running sessions.
	 */
	public static void add(int id, AbstractClientThread thread) {
		clients.put(Integer.valueOf(id), thread);
		getLogger().info("Session [" + id + "] " + thread.info(null));
	}

	/**
	 * Removes a session that has ended; later calls for the same id do nothing. Called by a
	 * client thread, it removes only its own entry, not one of a program started since.
	 */
	public static void cleanUp(int id, Logger log) {
		Integer key = Integer.valueOf(id);
		Thread current = Thread.currentThread();
		AbstractClientThread thread;
		if (current instanceof AbstractClientThread) {
			thread = clients.remove(key, current) ? (AbstractClientThread) current : null;
		} else {
			thread = (AbstractClientThread) clients.remove(key);
		}
		if (thread != null) {
			if (log != null) {
				log.info("Session [" + id + "] ended");
			}
		}
	}

	/**
	 * Ends a session: the client is told, unless the connection is lost (253), then its program
	 * is stopped.
	 */
	public static void kill(int id, int exitcode) {
		AbstractClientThread thread = (AbstractClientThread) clients.get(Integer.valueOf(id));
		if (thread == null) {
			return;
		}
		getLogger().info("Killing session [" + id + "], code " + exitcode);
		AppFactory af = thread.getAppFactory();
		if (af != null && exitcode != 253) {
			try {
				af.killedByServer(exitcode);
			} catch (IOException e) {
			}
		}
		thread.shutdown(new Boolean[] { Boolean.FALSE });
	}

	public static int getUserCount() {
		return clients.size();
	}

	/**
	 * Logs the running sessions.
	 */
	public static void info() throws IOException {
		Logger log = getLogger();
		log.info("Sessions: " + clients.size());
		for (Enumeration e = clients.elements(); e.hasMoreElements();) {
			AbstractClientThread thread = (AbstractClientThread) e.nextElement();
			log.info("   [" + thread.getSessionId() + "] " + thread.info(null));
		}
	}

	/**
	 * Runs a program for the client of the session, in the session's thread group.
	 * @return the session id
	 */
	static int start(String remoteHost, int remotePort, Session session, String prog, String[] args,
			String[] confFiles, AppFactory af) {
		return start(remoteHost, remotePort, session, prog, args, confFiles, null, null, af);
	}

	/**
	 * Runs a program for an IDE client with the settings of a runtime mode.
	 * @param name the client's output directory (IDE)
	 */
	static int start(String remoteHost, int remotePort, Session session, String prog, String[] args,
			String[] confFiles, Map settings, String name, AppFactory af) {
		int id = session.getSessionId();
		ClientThread thread = new ClientThread(new AsThreadGroup(session), id, remoteHost, remotePort, prog,
				args != null ? args : new String[0], confFiles, settings, af);
		add(id, thread);
		thread.start();
		return id;
	}

	/**
	 * Opens a server call session for a client that calls programs on this server. The session
	 * (ServerCallMessageLoop, with the second memory model) is loaded by name, as the optional
	 * servers are.
	 * @param confFiles conf file, user name, password, then the client's id for the session
	 */
	static ServerCall getServerCall(String remoteHost, int remotePort, int sessionId, int stacksize,
			String[] confFiles, DualRpcServerDispatcher disp) throws IOException {
		int clientSessionId = 0;
		if (confFiles.length > 3 && confFiles[3] != null) {
			try {
				clientSessionId = Integer.parseInt(confFiles[3]);
			} catch (NumberFormatException e) {
			}
		}
		AbstractClientThread loop;
		try {
			loop = (AbstractClientThread) Class.forName("com.veltera.as.ServerCallMessageLoop")
					.getConstructor(new Class[] { int.class, int.class, String.class, int.class, String[].class,
							DualRpcServerDispatcher.class })
					.newInstance(new Object[] { Integer.valueOf(sessionId), Integer.valueOf(clientSessionId), remoteHost,
							Integer.valueOf(remotePort), confFiles, disp });
			// the session is entered once it runs: its information is made by its thread
			ServerCall sc = (ServerCall) loop.getClass().getMethod("doStart", new Class[0]).invoke(loop, new Object[0]);
			add(sessionId, loop);
			return sc;
		} catch (ReflectiveOperationException | LinkageError e) {
			throw new IOException("Server calls not available: " + e, e);
		}
	}

	private static void usage() {
		System.out.println("usage: java " + AppServerImpl.class.getName() + " [options]");
		System.out.println("       -help");
		System.out.println("       -port <port-number>");
		System.out.println("       -hostname <hostname>");
		System.out.println("       -force");
		System.out.println("       -v");
	}

	private static void copyright() {
		String separator = System.getProperty("line.separator", "\n");
		String jv = System.getProperty("java.version") + " " + System.getProperty("java.vendor");
		System.out.println(RuntimeProperties.getFullVersionNumber() + separator
				+ RuntimeProperties.getProductCopyright() + separator + separator + "Java version:    " + jv
				+ separator + "                 " + System.getProperty("java.home"));
	}

	/**
	 * Starts the server on the port of the command line, else of veltera.as.port (10999); the
	 * turborun server too when veltera.as.turborun.port is set, the file server when
	 * veltera.as.fileserver.port is, the HTTP server when veltera.as.http.port is.
	 */
	public static void main(String[] args) {
		int port = -1;
		String hostname = null;
		boolean force = false;
		try {
			for (int i = 0; i < args.length; i++) {
				if (args[i].equalsIgnoreCase("-v")) {
					copyright();
					System.exit(0);
				} else if (args[i].equalsIgnoreCase("-help")) {
					usage();
					System.exit(0);
				} else if (args[i].equalsIgnoreCase("-port")) {
					port = Integer.parseInt(args[++i]);
				} else if (args[i].equalsIgnoreCase("-hostname")) {
					hostname = args[++i];
				} else if (args[i].equalsIgnoreCase("-force")) {
					force = true;
				} else {
					throw new IllegalArgumentException(args[i]);
				}
			}
		} catch (Exception e) {
			System.out.println("Command line error: " + e);
			usage();
			System.exit(1);
		}
		Config.tagCurrentThread();
		if (port < 0) {
			port = Config.a(".as.port", ServerHandler.getDefaultPort());
		}
		if (hostname == null) {
			hostname = Config.a(".as.hostname", (String) null);
		}
		defaultPrg = Config.a(".default_program", (String) null);
		VelteraSystem.setAS(true);
		final boolean reuse = force;
		final int trPort = Config.a(".as.turborun.port", 0);
		if (trPort > 0) {
			Thread tr = new Thread("TRServer") {
				public void run() {
					try {
						((TRServerIntf) Class.forName("com.veltera.as.turborun.TRServer").newInstance()).start(trPort, reuse);
					} catch (Exception e) {
						severe(getLogger(), "TRServer port " + trPort + ": " + e, e);
					}
				}
			};
			tr.setDaemon(true);
			tr.start();
		}
		// the file server, on veltera.as.fileserver.port when it is set
		final int fsPort = Config.a(".as.fileserver.port", 0);
		if (fsPort > 0) {
			Thread fs = new Thread("FileServer") {
				public void run() {
					try {
						((FileServerIntf) Class.forName("com.veltera.as.fileserver.FileServer").newInstance()).listen(fsPort, reuse);
					} catch (Exception e) {
						severe(getLogger(), "FileServer port " + fsPort + ": " + e, e);
					}
				}
			};
			fs.setDaemon(true);
			fs.start();
		}
		// the HTTP server of the files of veltera.as.http.resources, on veltera.as.http.port
		final int httpPort = Config.a(".as.http.port", 0);
		if (httpPort > 0) {
			try {
				HttpServerIntf http = (HttpServerIntf) Class.forName("com.veltera.as.HttpServer").newInstance();
				http.setLogger(getLogger());
				http.start(httpPort, Config.a(".as.http.resources", "."));
			} catch (Exception e) {
				severe(getLogger(), "HTTP server port " + httpPort + ": " + e, e);
			}
		}
		DualRpcServer server = ServerHandler.init(hostname, port, force, getLogger(), "AppServer");
		if (server == null) {
			System.exit(3);
		}
		try {
			server.registerServerSideHandlerClassname(IDEHandler.class.getName());
			server.registerServerSideHandlerClassname("com.veltera.compiler.remote.server.IDERemoteCompilerHandler");
			System.out.println("Application server started and listening on port " + port);
			server.listen();
		} catch (Exception e) {
			severe(getLogger(), "AppServer port " + port + ": " + e, e);
			System.err.println("AppServer port " + port + ": " + e);
			System.exit(3);
		}
	}
}
