/*
 * Runs a load balancer process: main parses the command line, loads a properties file into Config,
 * builds the server list from its "veltera.balancer.server." entries, starts a daemon thread that
 * probes the servers one at a time, then serves RPC clients through a DualRpcServer. getServer
 * picks the live server with the lowest ratio of current to configured users and returns it as
 * "@host:port". The static servers Vector is the shared state, and reloads, the background probe
 * and the selection loop all lock it. Config must be loaded before getLogger or loadServersConf
 * runs, since both read it.
 */
package com.veltera.balancer;

import com.veltera.rmi.VelteraMessageSerializer;
import com.veltera.rmi.RemoteRegistry;
import com.veltera.rmi.Worker;
import com.veltera.rmi.server.ServerCaller;
import com.veltera.rpc.dualrpc.common.IRpcMessageDispatcher;
import com.veltera.rpc.dualrpc.common.IRpcWorkerFactory;
import com.veltera.rpc.dualrpc.server.DualRpcServer;
import com.veltera.rpc.messageserver.common.Message;
import com.veltera.rts.RuntimeProperties;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class LoadBalancer {
	private static boolean logging;
	private static Logger logger;
	private static Config config;
	private static Vector servers = new Vector();
	private static int updateInterval;

	/**
	 * Builds the logger lazily on first use; because newLogger reads config, calling this before
	 * main has loaded the properties file throws a NullPointerException.
	 */
	static Logger getLogger() {
		if (logger == null) {
			return newLogger();
		} else {
			return logger;
		}
	}

	/**
	 * Called again on every server-list reload so that a changed logging setting takes effect;
	 * with logging off, level OFF suppresses all output.
	 */
	static Logger newLogger() {
		logger = Logger.getLogger("com.veltera.balancer");
		logging = config.getProperty("veltera.balancer.logging", false);
		if (logging) {
			String logFile = config.getProperty("veltera.balancer.logfile",
					"%t/veltera_balancer.log");
			try {
				Handler handler;
				logger.addHandler(handler = new FileHandler(logFile));
				handler.setFormatter(new SimpleFormatter());
			} catch (Exception e) {
				// If the file handler cannot be opened, the warning goes to the logger's existing
				// handlers and logging carries on without a file.
				logger.warning("LoadBalancer :" + e.getMessage());
			}
			logger.setLevel(Level.FINEST);
		} else {
			logger.setLevel(Level.OFF);
		}
		return logger;
	}

	private static void usage() {
		System.out.println("usage: java " + LoadBalancer.class.getName()
				+ " [options] <properties-file>");
		System.out.println("       -help");
		System.out.println("       -port <port-number>");
		System.out.println("       -hostname <hostname>");
		System.out.println("       -force");
		System.out.println("       -v");
	}

	private static void copyright() {
		String separator = System.getProperty("line.separator", "\n");
		String jv = System.getProperty("java.version") + " "
				+ System.getProperty("java.vendor");
		String ver = RuntimeProperties.getFullVersionNumber();
		String copyright = RuntimeProperties.getProductCopyright();
		System.out.println(ver + separator + copyright + separator + separator
				+ "Java version:    " + jv + separator + "                 "
				+ System.getProperty("java.home"));
		System.exit(0);
	}

	public static int getDefaultPort() {
		return 10999;
	}

	public static void main(String[] args) {
		boolean force = false;
		int port = -1;
		String hostname = null;
		String propertiesFile = null;

		// -v is only honoured as the first argument; anywhere else it reaches the final branch of
		// the loop and is taken as the properties file name.
		if (args.length > 0) {
			if (args[0].equalsIgnoreCase("-v")) {
				copyright();
				System.exit(0);
			}
		}

		// command line parsing
		try {
			for (int i = 0; i < args.length; i++) {
				if (args[i].equalsIgnoreCase("-port")) {
					// args[++i] consumes the option's value, so a missing value throws
					// ArrayIndexOutOfBoundsException and a non-numeric port throws
					// NumberFormatException, both reported below as a command line error.
					port = Integer.parseInt(args[++i]);
				} else if (args[i].equalsIgnoreCase("-hostname")) {
					hostname = args[++i];
				} else if (args[i].equalsIgnoreCase("-help")) {
					usage();
					System.exit(0);
				} else if (args[i].equalsIgnoreCase("-force")) {
					force = true;
				} else if (args[i].equalsIgnoreCase("-info")) {
				} else {
					if (propertiesFile != null) {
						System.out.println("Command line error: "
								+ propertiesFile + " " + args[i]);
						usage();
						System.exit(0);
					} else {
						propertiesFile = args[i];
					}
				}
			}
		} catch (Exception exc) {
			System.out.println("Command line error: " + exc);
			usage();
			System.exit(0);
		}
		if (propertiesFile == null) {
			System.out.println("Command line error: missing properties file");
			usage();
			System.exit(0);
		}

		// load the properties file
		try {
			config = new Config(propertiesFile);
		} catch (IOException e) {
			System.out.println("Command line error: " + e.getMessage());
			System.exit(0);
		}
		// A port of -1 means none was given on the command line, so command-line values take
		// precedence over the properties file.
		if (port < 0)
			port = config.getProperty("veltera.balancer.port", getDefaultPort());

		if (hostname == null)
			hostname = config.getProperty("veltera.balancer.hostname", (String) null);

		// Like -v, -info only acts as the first argument: it exits once the properties file is
		// loaded and the port and hostname are resolved, before any server is contacted.
		if (args.length > 0 && args[0].equalsIgnoreCase("-info")) {
			System.exit(0);
		}

		loadServersConf();

		Logger logger = getLogger();
		if (logger.getLevel() != Level.OFF) {
			String newLine = System.getProperty("line.separator");
			StringBuffer log = new StringBuffer("Server list: ");
			log.append(newLine);
			for (int i = 0; i < servers.size(); i++) {
				log.append("   ");
				log.append(servers.elementAt(i));
				log.append(newLine);
			}
			logger.info(log.toString());
		}

		// launch the thread to check server availability
		Thread availabilityTest = new Thread() {
			public void run() {
				// last is the round-robin index, and each wake-up probes one server, so with 3
				// servers and a 60-second interval each server is rechecked every 180 seconds.
				int last = 0;
				for (;;) {
					try {
						Thread.sleep(updateInterval);
					} catch (InterruptedException ie) {
					}
					synchronized (servers) {
						// The reload runs under the lock so that myGetServer never sees the list
						// while it is being rebuilt.
						if (config.isUpdated())
							loadServersConf();
						int size = servers.size();
						if (size == 0) {
							last = 0;
							continue;
						}
						// A reload can shrink the list, so the index wraps back to 0 when it runs
						// past the end.
						if (last >= size)
							last = 0;
						((Server) servers.elementAt(last++)).checkIsAlive();
					}
				}
			}
		};
		// As a daemon, the probe thread does not keep the JVM alive once init returns.
		availabilityTest.setDaemon(true);
		availabilityTest.start();

		logger.info("Starting load balancer on hostname: "+hostname+" with port number: "+port);
		System.out.println("Load balancer started and listening on port "
				+ port);
		init(hostname, port, force);
	

	}

	private static void loadServersConf() {
		synchronized (servers) {
			// Each old Server disconnects its client before the list is cleared.
			for (int i = servers.size() - 1; i >= 0; i--) {
				Server server = (Server) servers.elementAt(i);
				server.finalize();
			}
			// The list is emptied in place rather than replaced, so every thread locks the same
			// object and none sees a partly filled list.
			servers.removeAllElements(); // allows multiple threads
			newLogger(); // reset the logging level
			Enumeration properties = config
					.propertyNames("veltera.balancer.server.");
			// The timeout is in seconds and is handed to each Server's RPC client; the
			// constructor's first probe runs with Server's default of 60 before setTimeout applies
			// this value.
			int timeout = config.getProperty("veltera.balancer.update.timeout", 60);
			while (properties.hasMoreElements()) {
				// Each property value is parsed as host[:port][,users], with 10999 as the port
				// when none is given.
				Server newServer = new Server(config
						.getProperty((String) properties.nextElement()),
						getDefaultPort());
				newServer.setTimeout(timeout);
				servers.addElement(newServer);
			}
			updateInterval = config.getProperty("veltera.balancer.update.interval", 60);
			// The interval is configured in seconds but Thread.sleep needs milliseconds.
			updateInterval *= 1000;
		}
	}

	private static void init(String hostname, int port, boolean force) {
		try {
			DualRpcServer svr = new DualRpcServer(hostname, port, force,
					"LoadBalancer");
			svr.registerServerSideHandlerClassname(ServerHandler.class.getName());
			svr.setRpcWorkerFactory(new IRpcWorkerFactory() {
				public Thread getRpcWorkerThread(
						IRpcMessageDispatcher dispatcher, Message message) {
					// Each worker gets the RemoteRegistry that ServerHandler's constructor created
					// for its session, looked up by session id.
					ServerCaller caller = (ServerCaller) RemoteRegistry.getCaller(
							dispatcher.getSession().getSessionId());
					return new Worker(dispatcher, message, caller.getRegistry());
				}
			});
			svr.setMessageSerializer(new VelteraMessageSerializer());
			getLogger().info("LoadBalancer bound in registry");
			svr.listen();

		} catch (Exception ex) {
			getLogger().severe("LoadBalancer err: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	static String getServer() {
		// A server that fails the fresh check is marked not alive, so the next myGetServer skips
		// it; the loop ends when one passes or none remain, in which case "@!" is returned.
		for (;;) {
			Server server = myGetServer();

			if (server == null) {
				logger.info("Not server available!");
				return "@!";
			}
			logger.info(server.toString());
			if (server.checkIsAlive()) {
				return "@" + server.getHost() + ":" + server.getPort();
			} else {
				getLogger().info(server.toString());
			}
		}
	}

	private static Server myGetServer() {
		Server server = null;
		// The starting value is larger than any real ratio, so the first live server always
		// becomes the candidate.
		double lowRatio = 1E301;

		synchronized (servers) {
			for (int i = 0, size = servers.size(); i < size; i++) {
				Server candidate = (Server) servers.elementAt(i);
				if (!candidate.isAlive()) {
					continue;
				}
				// For example, 3 current users of 10 configured gives 0.3; a server with 0 users
				// gives 0.0 and ends the search early, because no ratio can be lower.
				double ratio = candidate.getCurrUsers()
						/ (double) candidate.getConfUsers();
				if (ratio < lowRatio) {
					server = candidate;
					lowRatio = ratio;
					if (lowRatio == 0.0)
						break;
				}
			}
		}
		return server;
	}
}
