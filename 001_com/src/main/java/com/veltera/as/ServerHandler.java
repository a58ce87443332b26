/*
 * Server-side RPC handler for one client connection of a DualRpcServer. The constructor registers
 * a ServerCaller in RemoteRegistry and stamps the returned id on the dispatcher's session;
 * brokenConnection removes that caller and kills the session. Client requests pass through check,
 * which refuses work once the connection limit is exceeded, and through login, which verifies an
 * answer to the challenge set earlier by initServerCallSession. The start and getServerCall
 * methods then pass host, port, session and configuration slots to AppServerImpl. getCSVersion
 * builds the client version string, init builds the listening server, and the debug methods open
 * or close a debugger listener.
 */
package com.veltera.as;

import com.veltera.gui.AppFactory;
import com.veltera.gui.AppServer;
import com.veltera.gui.GuiFactory;
import com.veltera.gui.ServerCall;
import com.veltera.interfaces.runtime.IIDESettings;
import com.veltera.io.LockManagerHandler;
import com.veltera.logger.Logger;
import com.veltera.rmi.VelteraMessageSerializer;
import com.veltera.rmi.RemoteRegistry;
import com.veltera.rmi.Worker;
import com.veltera.rmi.server.ServerCaller;
import com.veltera.rpc.dualrpc.common.IRpcMessageDispatcher;
import com.veltera.rpc.dualrpc.common.IRpcWorkerFactory;
import com.veltera.rpc.dualrpc.server.AbstractServerRpcHandler;
import com.veltera.rpc.dualrpc.server.DualRpcServer;
import com.veltera.rpc.dualrpc.server.DualRpcServerDispatcher;
import com.veltera.rpc.dualrpc.server.IServerCallbackHandler;
import com.veltera.rpc.messageserver.common.Message;
import com.veltera.rpc.messageserver.common.Session;
import com.veltera.rts.Auth;
import com.veltera.rts.Config;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.RtsUtil;
import com.veltera.rts.RuntimeProperties;
import com.veltera.rts.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class ServerHandler extends AbstractServerRpcHandler implements AppServer, IServerCallbackHandler {
	
	/**
	 * Dispatcher session captured at construction; its id is set to sessionId.
	 */
	final Session session;
	protected final int sessionId;
	private static final long serialVersionUID = 10L;
	/**
	 * Set by initServerCallSession. login refuses while it is null, so under client side
	 * authentication the client must call initServerCallSession before any start or getServerCall.
	 */
	private byte[] challenge;

	public ServerHandler(DualRpcServerDispatcher disp) throws IOException {
		super(disp);
		AppServerImpl.getLogger().info("new AppServerImpl");
		getDispatcher().setCallbackHandler(this);
		ServerCaller sc = new ServerCaller(disp, new RemoteRegistry());
		// setCaller returns the id under which the caller is stored; the Worker factory in init
		// looks the caller up again by this id.
		sessionId = RemoteRegistry.setCaller(sc);
		session = getDispatcher().getSession();
		session.setSessionId(sessionId);
	}
	
	public void brokenConnection() {
		Session session = getDispatcher().getSession();
		Logger problemLogger = RemoteRegistry.getProblemLogger(session.getSessionId());
		if (problemLogger != null) {
			problemLogger.info(ServerHandler.class.getName() + ": closed client connection from " + session.getRemoteHost() + " on port " + session.getRemotePort());
		}
		// The caller is removed and its registry cleared before the session closes; then the
		// session is killed by its own id.
		ServerCaller caller = (ServerCaller) RemoteRegistry.removeCaller(session.getSessionId());
		caller.getRegistry().clear();
		session.closeSession();
		kill(sessionId, 253);
		// the log stays open: LoggerFactory gives the same one to every session
	}

	public void info() throws IOException {
		AppServerImpl.info();
	}

	public void kill(int callerId, int exitcode) {
		AppServerImpl.kill(callerId, exitcode);
	}

	public void cleanUp(int sessId, java.util.logging.Logger log) {
		AppServerImpl.cleanUp(sessId, log);		
	}

	public void finalize() throws Throwable {
	    super.finalize();
	}

	public void unexport() {
	}
	
	public String getRemoteHost() {
		// Any failure reaching the session yields an empty host; getRemotePort likewise yields 0.
		try {
			return getDispatcher().getSession().getRemoteHost();
		} catch (Exception e) {
		}
		return "";
	}

	public int getRemotePort() {
		try {
			return getDispatcher().getSession().getRemotePort();
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * Same as {@link #getCSVersion()}
	 */
	public String getCsVersion() throws IOException {
		return getCSVersion();
	}

	/**
	 * Return the version number of the client supported by the server, optionally followed by the client update site,
	 * the client version to download and the properties of the client update property file:
	 * [client version];[client update site];[client version to download];[name1]=[value1];[name2]=[value2].... 
	 */
	public String getCSVersion() throws IOException 
	{ 		
		check();
		StringBuffer csVersion = new StringBuffer();
		csVersion.append(Version.getCsVersion());
		
		// The site key decides the shape: without it only Version.getCsVersion() is returned, and
		// the version and property-file keys are never read.
		String site = Config.a("veltera.as.clientupdate.site", (String)null);
		if (site != null)
		{
			csVersion.append(";");
			csVersion.append(site);
			String cv = RuntimeProperties.getShortBuildNumber();
			csVersion.append(";");
			csVersion.append(Config.a("veltera.as.clientupdate.version", cv));
			// look for property file
			String propfile = Config.a("veltera.as.clientupdate.propfile", (String)null);
			File f;
			// The file is used only if it is configured and is a readable regular file; a load
			// failure is ignored and no pairs are appended.
			if (propfile != null &&(f=new File(propfile)).exists() && f.isFile() && f.canRead())
			{
				Properties dl = new Properties();
				try {
					RtsUtil.loadProperties(dl, f);
					Enumeration enumeration = dl.propertyNames();
					String k;
					while (enumeration.hasMoreElements()) 
					{
						k = (String) enumeration.nextElement();
						csVersion.append(";");
						csVersion.append(k);
						csVersion.append("=");
						csVersion.append(dl.getProperty(k)); 		   	   
					}
				} catch (IOException e) {
				}
			}
		}
		return csVersion.toString();
	}
	
	public int getUserCount()
	{
		return AppServerImpl.getUserCount();
	}
	
	
	/**
	 * Not supported: tells the client that its release is incompatible
	 */
	public int start(String serv, String usr, String[] args, GuiFactory af) throws IOException {
		// check still runs first, so a client over the connection limit gets the IOException
		// instead of the exit message.
		check();
		af.exit("ERROR: Client release is incompatible with Veltera Application Server");
		return -1;
	}

	/**
	 * Not supported: tells the client that its release is incompatible
	 */
	public int start(String serv, String usr, String[] args, String file, GuiFactory af) throws IOException {
		check();
		af.exit("ERROR: Client release is incompatible with Veltera Application Server");
		return -1;
	}

	/**
	 * Not supported: tells the client that its release is incompatible
	 */
	public int start(String serv, String[] args, GuiFactory af) throws IOException {
		check();
		af.exit("ERROR: Client release is incompatible with Veltera Application Server");
		return -1;
	}

	/**
	 * A thin client in debug mode: the listener for its debugger on that port ("0" the default
	 * one), on the address the client reached this server at; the program the client then starts
	 * with that debug port waits there for the debugger. 0 when it listens, -1 when it cannot.
	 */
	public int startDebugListener(String debugPort) {
		// An unparsable port gives -1, and the method returns -1 without opening anything.
		int port = debugPort(debugPort);
		java.net.InetAddress address = null;
		try {
			// If the local address cannot be read, address stays null and null is what listen
			// receives.
			address = getDispatcher().getSession().getSocket().getLocalAddress();
		} catch (Exception e) {
		}
		// Example: "0" maps to DEBUG_DEFAULT_PORT, "5005" to 5005, and "abc" to -1, which returns
		// -1 without calling listen; a null from listen also gives -1.
		return port > 0 && com.veltera.debugger.DebugListener.listen(port, address) != null ? 0 : -1;
	}

	/** The debug listener of that port closes. */
	public void stopDebugListener(String debugPort) {
		// Uses the same port mapping, so "0" closes the listener on the default port.
		com.veltera.debugger.DebugListener.close(debugPort(debugPort));
	}

	private static int debugPort(String debugPort) {
		try {
			// trim allows surrounding blanks; a null string throws NullPointerException, which is
			// a RuntimeException, so it also maps to -1.
			int port = Integer.parseInt(debugPort.trim());
			return port == 0 ? com.veltera.rts.IDebuggerHelper.DEBUG_DEFAULT_PORT : port;
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/**
	 * Builds and configures the listening server; any exception is logged with its stack trace and
	 * null is returned, so callers must check for null.
	 */
	static DualRpcServer init(String host, int port, boolean tryPorts, java.util.logging.Logger log, String name) {
		try {
			DualRpcServer server = new DualRpcServer(host, port, tryPorts, name);
			
			server.setMaxConnections(Config.a(".as.max_connections", 512));
			server.setKeepAlive(Config.b(".as.keepalive", true));
			server.setIgnoreMaxConnectionsLimit(true);
			// Register server-side handler class name
			server.registerServerSideHandlerClassname(ServerHandler.class.getName());
			// register WorkerThread on server side
			server.setRpcWorkerFactory(new IRpcWorkerFactory() {
				public Thread getRpcWorkerThread(IRpcMessageDispatcher rpcDispatcher, Message rpcMsg) {
					// get caller
					ServerCaller caller = (ServerCaller) RemoteRegistry.getCaller(rpcDispatcher.getSession().getSessionId());
					return new Worker(rpcDispatcher, rpcMsg, caller.getRegistry());
				}});
			server.setMessageSerializer(new VelteraMessageSerializer());
			log.info(name + " bound in registry");
			// Only logs which lock manager class is set, or "null".
			Class cls = LockManagerHandler.get().theLockManager;			
			log.info("LockManager: " + (cls == null ? "null" : LockManagerHandler.get().theLockManager.getName()));
			return server;
		} catch (Exception useless) {
			log.severe(name + " err: " + useless.getMessage());
			useless.printStackTrace();
		}
		return null;
	}

	public static int getDefaultPort() {
		return 10999;
	}

	public int start(String serv, String[] args, String confFile, AppFactory af) throws IOException {
		check();
		// Six slots with only the configuration file filled, so login finds no user at index 1 and
		// refuses under client side authentication.
		String[] confFiles = new String[6];
		confFiles[0] = confFile;
		login(confFiles);
		return AppServerImpl.start(getRemoteHost(), getRemotePort(), session, serv, args, confFiles, af);
	}

	public int start(String serv, String[] args, String[] confFiles, AppFactory af) throws IOException {
		check();
		login(confFiles);
		// Program name not given: take it from the configuration file or from the server default
	    if (serv == null) {
	    	// Example: serv null and a conf file with veltera.default_program set gives serv the
	    	// first element of RtsUtil.parseArguments, and the remaining elements replace any args
	    	// passed in; with no program in the file, AppServerImpl.defaultPrg is used.
	    	if (confFiles.length > 0 && confFiles[0]!=null && confFiles[0].length() > 0) {
	    		Properties p = new Properties();
    			try {
    				// A read error is ignored and falls through to the server default.
    				RtsUtil.loadPropertiesWithImport(p, confFiles[0]);
    				serv = p.getProperty("veltera.default_program");
    			} catch (IOException ex) {
    			}
	    	}
	    	if (serv == null && AppServerImpl.defaultPrg != null) {
	    		serv = AppServerImpl.defaultPrg;
	    	} 
	    	if (serv == null) {
	    		// Returns 0 after telling the client to exit.
	    		af.exit("Program name not specified");
	    		return 0;
	    	} 
	    	// the program name may be followed by its parameters
	    	String[] mainArgs = RtsUtil.parseArguments(serv);
	    	serv = mainArgs[0];
	    	args = new String[mainArgs.length - 1];
	    	for (int i = 0; i < args.length; i++) {
	    		args[i] = mainArgs[i + 1];
	    	}
	    }
		return AppServerImpl.start(getRemoteHost(), getRemotePort(), session, serv, args, confFiles, af);
	}

		public int start(final String server,
            final String name,
            final String mode,
            final byte[] config,
            final boolean ce,
            final String user,
            final String answer,
            final AppFactory af)
     throws IOException {
		check();
		// Under client side authentication, answer fills the password slot, index 2, and must be
		// hex.
		login(new String[] { null, user, answer });
        IIDESettings is = IDEHandler.getConfigurationFile();
        if (is != null) {
            String[] argv;
            Map m = is.getRuntimeModes();
            m = (Map) m.get(mode);
            if (m != null) {
                // The requested mode's settings are copied, so the Default mode's classpath can be
                // added without changing the maps held by the IDE settings.
                m = new LinkedHashMap(m);
                Map mm = is.getModes();
                mm = (Map) mm.get("Default");
                if (mm != null) {
                    String classpath =
                        (String) mm.get("veltera.classpath");
                    if (classpath != null) {
                        m.put("veltera.classpath", classpath);
                    }
                }
                String conffile = null;
                // Config bytes from the client go to a temp file deleted when the JVM exits;
                // without them the mode's own conffile is used.
                if (config != null) {
                    File f = File.createTempFile("veltera", ".conf");
                    f.deleteOnExit();
                    conffile = f.getAbsolutePath();
                    FileOutputStream fos = new FileOutputStream(f);
                    fos.write(config);
                    fos.close();
                } else {
                    conffile =
                            (String) m.get("veltera.prog.conffile");
                }
                String utility = (String) m.get("veltera.prog.utilityopt");
                String ilscArgs = (String) m.get("veltera.prog.args");
                if (ilscArgs != null) 
                     argv = RtsUtil.parseArguments(ilscArgs);
                else argv = new String[]{};
                String[] confFiles = null;
                // Slot 2 stays null, slot 3 holds ce as text, and slot 4 is "true" only when the
                // utility option equals the marker string.
                confFiles = new String[5];
                confFiles[0] = conffile;
                confFiles[1] = user;
                confFiles[3] = ce+"";
                final String UTILITY_ON = "___veltera.option.true";
                confFiles[4] = UTILITY_ON.equals(utility)+"";
                return AppServerImpl.start(getRemoteHost(), getRemotePort(), session, server, argv, 
                                      confFiles, m, name, af);
            } else {
                throw new IOException("IDE runtime mode not found: '" + mode + "'");
            }
        } else {
            throw new IOException("IDE configuration file not found");
        }
    }

	/**
	 * Returns a server call session with default configuration
	 */
	public ServerCall getServerCall(String programName, int stacksize) throws IOException {
		// Six empty slots mean no configuration file and no user, so this overload fails login
		// under client side authentication.
		return getServerCall(programName, stacksize, new String[6]);
	}

	/**
	 * Returns a server call session using the given configuration file
	 */
	public ServerCall getServerCall(String programName, int stacksize, String confFile) throws IOException {
		String[] confs = new String[6];
		confs[0] = confFile;
		return getServerCall(programName, stacksize, confs);
	}

	/**
	 * Returns a server call session; checks the login when client side authentication is configured
	 */
	public ServerCall getServerCall(String programName, int stacksize, String[] confFiles) throws IOException {
		check();
		login(confFiles);
		// Passes this connection's existing sessionId together with its dispatcher.
		return AppServerImpl.getServerCall(getRemoteHost(), getRemotePort(), sessionId, stacksize, confFiles, getDispatcher());
	}

	/**
	 * With client side authentication (veltera.as.authentication=2) the user (confFiles[1]) must
	 * answer the challenge of initServerCallSession (confFiles[2], hex) as the password file asks.
	 */
	private void login(String[] confFiles) throws IOException {
		// Any value other than 2 skips the check entirely.
		if (Config.a("veltera.as.authentication", 1) == 2)
		{
	    	String userName = null;
	    	byte[] password = null;
			if (confFiles.length > 1 && confFiles[1] != null)
				userName = confFiles[1];
			if (confFiles.length > 2 && confFiles[2] != null)
			{
				try {
					// A password that is not valid hex is treated as missing, and checkLogin then
					// runs with a null password.
					password = getBytes(confFiles[2]);
				}
				catch (NumberFormatException e) {
					password = null;
				}
			}
			Login l = new Login();
			// Fails with error 146, naming the user, when there is no user, no challenge yet, or
			// checkLogin returns null.
			if (userName == null || // Not logged in
				challenge == null ||
				l.checkLogin(userName, password, challenge, ClientThread.AUTH_FILE) == null)
				throw new VelteraRuntimeException(146, userName);
				
		}
	}

	/**
	 * Decodes hex two characters per byte, high digit first: "0aFF" becomes bytes 10 and -1, since
	 * 0xFF cast to byte is -1.
	 */
	private static byte[] getBytes(String str) throws NumberFormatException {
		byte[] bytes = new byte[str.length()/2];
		int i, j = 0;
		for (i = 0; i < str.length();)
		{
			bytes[j] = (byte)Integer.parseInt(str.substring(i, i+2), 16); 
			i+=2;
			j++;
		}
		return bytes;
	}
	
	private void check() throws IOException {
		// Consulted by getCSVersion, every start and the three-slot getServerCall, which the other
		// getServerCall overloads call.
		if (getDispatcher().getSession().isMaxConnectionLimitExceeded()) {
			throw new IOException("Max number of connections reached: " + getDispatcher().getDualRpcServer().getMaxConnections());
		}
	}

	@Override
	public byte[] initServerCallSession() throws IOException {
		// Each call replaces the stored challenge, so login checks the answer against the most
		// recent one returned to the client.
		if (Config.a("veltera.as.authentication", 1) != 2) {
			challenge = Auth.nullChallenge();
		} else {
			challenge = Auth.newChallenge();
		}
		return challenge;
	}

}
