/*
 * Runs a standalone load balancer. It reads command-line options and a properties file, builds a
 * list of back-end servers from the properties, then starts an RPC server whose sessions are
 * handled by ServerHandler. A daemon thread wakes every update interval, reloads the list when the
 * configuration has changed, and probes one server per wake-up in rotation. getServer picks the
 * alive server with the lowest ratio of current to configured users, probes it again and answers
 * "@host:port", or "@!" when none is left. The static servers Vector is shared by all of these
 * paths, and each of them locks it.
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
	/**
	 * Null until main loads the properties file, and newLogger reads it, so getLogger must not run
	 * before main has set it.
	 */
	private static Config config;
	/**
	 * Holds Server objects, and every read or rebuild synchronizes on this same Vector instance,
	 * which is never reassigned.
	 */
	private static Vector servers              = new Vector();
	/**
	 * Held in milliseconds: loadServersConf reads seconds and multiplies by 1000, so the default
	 * 60 becomes 60000.
	 */
	private static int    updateInterval;

	static Logger getLogger() {
		if (logger == null)
			return newLogger();
		return logger;
	}

	/**
	 * Also called on each configuration reload, so logging can be switched on or off at runtime.
	 * In the default file name, %t is the java.util.logging FileHandler pattern for the temp
	 * directory. If the file cannot be opened, only a warning is logged and the level is still set
	 * to FINEST.
	 */
	static Logger newLogger() {
		logger = Logger.getLogger("com.veltera.balancer");
		logging = config.getProperty("veltera.balancer.logging", false);
		if (logging) {
			String logFile = config.getProperty("veltera.balancer.logfile",
					"%t/veltera_balancer.log");
			try {
				Handler h;
				logger.addHandler(h = new FileHandler(logFile));
				h.setFormatter(new SimpleFormatter());
			} catch (Exception e) {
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
		String eol = System.getProperty("line.separator", "\n");
		String javaInfo = System.getProperty("java.version") + " "
				+ System.getProperty("java.vendor");
		String fullVersionNumber = RuntimeProperties.getFullVersionNumber();
		String productCopyright = RuntimeProperties.getProductCopyright();
		System.out.println(fullVersionNumber + eol + productCopyright + eol
				+ eol + "Java version:    " + javaInfo + eol
				+ "                 " + System.getProperty("java.home"));
		System.exit(0);
	}
	
	/**
	 * Used when neither -port nor veltera.balancer.port is given, and as the port for server
	 * entries that name none.
	 */
	public static int getDefaultPort() {
		return 10999;
	}

	/**
	 * Command-line values win over the properties: portNumber stays at -1 and hostName at null
	 * until they are filled from the properties file.
	 */
	public static void main(String[] args) {
		boolean reuseAddress  = false;
		int     portNumber    = -1;
		String  hostName      = null;
		String  propFileName  = null;
		if (args.length > 0 && args[0].equalsIgnoreCase("-v")) {
			copyright();
			System.exit(0);
		}
		//Parse arguments
		try {
			// -port and -hostname take the next argument through ++i, so a missing value throws an
			// index exception and a non-numeric port throws NumberFormatException. Both are caught
			// below and reported as command-line errors. Any other token is the properties file,
			// and a second such token is an error.
			for (int i = 0; i < args.length; i++) {
				if (args[i].equalsIgnoreCase("-port"))
					portNumber = Integer.parseInt(args[++i]);
				else if (args[i].equalsIgnoreCase("-hostname"))
					hostName = args[++i];
				else if (args[i].equalsIgnoreCase("-help")) {
					usage();
					System.exit(0);
				} else if (args[i].equalsIgnoreCase("-force"))
					reuseAddress = true;
				else if (args[i].equalsIgnoreCase("-info"))
					continue;
				else {
					if (propFileName != null) {
						System.out.println("Command line error: "
								+ propFileName + " " + args[i]);
						usage();
						System.exit(0);
					} else {
						propFileName = args[i];
					}
				}
			}
		} catch (Exception e) {
			System.out.println("Command line error: " + e);
			usage();
			System.exit(0);
		}
		if (propFileName == null) {
			System.out.println("Command line error: missing properties file");
			usage();
			System.exit(0);
		}
		try {
			config = new Config(propFileName);
		} catch (IOException ex) {
			System.out.println("Command line error: " + ex.getMessage());
			System.exit(0);
		}
		if(portNumber < 0) {
			portNumber = config.getProperty("veltera.balancer.port", getDefaultPort());
		}
		if(hostName == null) {
			hostName = config.getProperty("veltera.balancer.hostname", null);
		}
		// -info is honoured only as the first argument and exits after the properties have loaded,
		// so it checks options and configuration without starting anything.
		if (args.length > 0 && args[0].equalsIgnoreCase("-info"))
			System.exit(0);

		// Must run before the updater thread starts, since it sets updateInterval, which the
		// thread sleeps on.
		loadServersConf();

		Logger log = getLogger();
		if (log.getLevel() != Level.OFF) {
			String nl = System.getProperty("line.separator");
			StringBuffer out = new StringBuffer("Server list: ");
			out.append(nl);
			for (int i = 0; i < servers.size(); i++) {
				out.append("   ");
				out.append(servers.elementAt(i));
				out.append(nl);
			}
			log.info(out.toString());
		}
		// idx lives across wake-ups, so with three servers the probes go 0, 1, 2, 0 and so on. It
		// is reset to 0 when the list is empty or has shrunk below it. Interrupts during the sleep
		// are ignored.
		Thread confUpdater = new Thread() {
			public void run() {
				int idx = 0;
				for(;;) {
					try {
						Thread.sleep(updateInterval);
					} catch (InterruptedException e) {
					}
					Vector myServers = servers;
					// loadServersConf locks the same Vector again inside this block, which is
					// allowed because Java monitors are reentrant.
					synchronized(myServers) {
						if (config.isUpdated())
							loadServersConf();
						int serversCount = myServers.size();
						if(serversCount == 0) {
							idx = 0;
						} else {
							if(idx >= serversCount)
								idx = 0;
							((Server)myServers.elementAt(idx++)).checkIsAlive();
						}
					}
				}
			}
		};
		// A daemon thread, so it does not keep the JVM alive on its own.
		confUpdater.setDaemon(true);
		confUpdater.start();
		log.info("Starting load balancer on hostname: " + hostName + " with port number: " + portNumber);
		System.out.println("Load balancer started and listening on port " + portNumber);
		init(hostName, portNumber, reuseAddress);
	}

	/**
	 * Disconnects the old entries, then rebuilds the list from every "veltera.balancer.server."
	 * property and reloads the logger.
	 */
	private static void loadServersConf() {
		// Holding the lock for the whole rebuild means myGetServer never sees a half-filled list.
		// Each new Server probes its host in its constructor, so network calls happen under this
		// lock.
		synchronized (servers) {
			// Each old entry is disconnected through finalize before the list is cleared.
			for (int i = servers.size() -1; i >= 0; i--) {
				((Server)servers.elementAt(i)).finalize();
			}
			servers.removeAllElements();
			newLogger();
			// Each property whose name starts with this prefix holds one server spec in the format
			// that the Server constructor parses.
			Enumeration servList = config.propertyNames("veltera.balancer.server.");
			int timeout = config.getProperty("veltera.balancer.update.timeout", 60);
			while (servList.hasMoreElements()) {
				Server server = new Server(
						config.getProperty((String)servList.nextElement()), getDefaultPort());
				server.setTimeout(timeout);
				servers.addElement(server);
			}
			updateInterval = config.getProperty("veltera.balancer.update.interval", 60);
			updateInterval *= 1000;
		}
	}

	/**
	 * Each session gets a ServerHandler. The worker factory looks up the ServerCaller that handler
	 * registered under the session id and hands its registry to the Worker.
	 */
	private static void init(String hostName, int portNumber, boolean reuseAddress) {
		try {
			DualRpcServer server = new DualRpcServer(hostName, portNumber, reuseAddress, "LoadBalancer");
			server.registerServerSideHandlerClassname(ServerHandler.class.getName());
			server.setRpcWorkerFactory(new IRpcWorkerFactory() {
				public Thread getRpcWorkerThread(IRpcMessageDispatcher dispatcher, Message message) {
					ServerCaller caller = 
						(ServerCaller)RemoteRegistry.getCaller(dispatcher.getSession().getSessionId());
					return new Worker(dispatcher, message, caller.getRegistry());
				}
			});
			server.setMessageSerializer(new VelteraMessageSerializer());
			getLogger().info("LoadBalancer bound in registry");
			server.listen();
		} catch (Exception e) {
			getLogger().severe("LoadBalancer err: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Loops until a server passes the live probe. A failed probe sets that server's alive flag to
	 * false, so the next myGetServer skips it and the loop ends once none remain. Uses the logger
	 * field directly, so the logger must already exist.
	 */
	static String getServer() {
		for (;;) {
			Server selected = myGetServer();
			if (selected == null) {
				logger.info("Not server available!");
				return "@!";
			}
			logger.info(selected.toString());
			if (selected.checkIsAlive()) {
				return "@" + selected.getHost() + ":" + selected.getPort();
			}
			getLogger().info(selected.toString());
		}
	}

	/**
	 * Example: A at 3 of 10 users weighs 0.3 and B at 5 of 20 weighs 0.25, so B wins. On a tie the
	 * earlier entry is kept, and a weight of 0 ends the scan at once. The start value 1e301 is
	 * above any finite ratio, while confUsers of 0 gives Infinity or NaN, which is never chosen.
	 */
	private static Server myGetServer() {
		double minWeight = 1e301;
		double weight;
		Server best = null;
		synchronized (servers) {
			for (int i = 0, serversCount = servers.size(); i < serversCount; i++) {
				Server server = (Server) servers.elementAt(i);
				if (!server.isAlive())
					continue;
				weight = (double) server.getCurrUsers()
					/ (double) server.getConfUsers();
				if (weight < minWeight) {
					best = server;
					minWeight = weight;
					if (minWeight == 0) {
						break;
					}
				}
			}
			return best;
		}
	}
}
