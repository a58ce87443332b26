/*
 * Connects this thin client to an application server over a DualRpcClient, checks that both sides
 * run the same CS version, and handles redirect and software-update replies by disconnecting and
 * throwing RedirectException or UpdateException to the caller. It optionally starts debugging,
 * then asks the server to start a program and blocks until the object it waits on is notified.
 * main loops on init, following each RedirectException to the host and port it names. The redirect
 * field is shared state: once it is set, a lost connection is only logged instead of ending the
 * process. Other failures show a SwingErrorBox and exit unless the client is embedded.
 */
package com.veltera.gui.client;

import com.veltera.as.Login;
import com.veltera.as.ServerHandler;
import com.veltera.gui.GuiFactory;
import com.veltera.gui.client.swing.SwingErrorBox;
import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;
import com.veltera.rmi.VelteraMessageSerializer;
import com.veltera.rmi.RemoteRegistry;
import com.veltera.rmi.Worker;
import com.veltera.rmi.client.ClientCaller;
import com.veltera.rpc.dualrpc.client.AbstractClientRpcHandler;
import com.veltera.rpc.dualrpc.client.DualRpcClient;
import com.veltera.rpc.dualrpc.client.IClientCallbackHandler;
import com.veltera.rpc.dualrpc.client.NotConnectedException;
import com.veltera.rpc.dualrpc.common.CallException;
import com.veltera.rpc.dualrpc.common.IRpcMessageDispatcher;
import com.veltera.rpc.dualrpc.common.IRpcWorkerFactory;
import com.veltera.rpc.dualrpc.server.DualRpcServer;
import com.veltera.rpc.dualrpc.server.IServerCallbackHandler;
import com.veltera.rpc.messageserver.common.Message;
import com.veltera.rpc.messageserver.common.RpcSocketFactory;
import com.veltera.rts.Config;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.RtsUtil;
import com.veltera.rts.RuntimeProperties;
import com.veltera.rts.SoftwareUpdaterIntf;
import com.veltera.rts.Version;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class ClientHandler extends AbstractClientRpcHandler
	implements IClientCallbackHandler, IRpcWorkerFactory {
    /**
     * Set on a redirect reply, on a pending update and when multitasking starts, so that the
     * disconnect which follows does not end the process.
     */
    private boolean redirect;
    private String hostname;
    private int portNumber;
    private int connectionTimeout;

    /**
     * Suppresses only the "Connection lost" dialog; the process still exits.
     */
    private boolean nodisconnecterr;

    // IClientCallbackHandler
    public void brokenConnection() {
	intBrokenConnection(redirect);
    }

    /**
     * The parameter shadows the field; MyHandler passes false, so losing its local server
     * connection always exits unless the client is already exiting.
     */
    private void intBrokenConnection(boolean redirect) {
	// no need to inform the user while the client is exiting
	if (Client.isExiting()) {
	    return;
	}
	Logger l = RemoteRegistry.getClientProblemLogger();
	if (l != null) {
	    l.info(ClientHandler.class.getName() +
		   ": disconnected from " + hostname
		   + ", port " + portNumber);
	}
	if (!redirect) {
	    if (!nodisconnecterr) {
		SwingErrorBox.optionPaneMessage("Connection lost",
						"Disconnected from "
						+ hostname
						+ ", port " + portNumber);
	    }
	    System.exit(-1);
	}
    }

    /**
     * Every incoming RPC message is handled on its own Worker thread that uses the shared
     * registry.
     */
    public Thread getRpcWorkerThread(IRpcMessageDispatcher d, Message m) {
	return new Worker(d, m,
			  RemoteRegistry.getSharedRegistry());
    }

    public void init(String hostname,
		     String portstr,
		     String timeout,
		     String program,
		     String[] args,
		     String ownerId,
		     boolean embedded,
		     String updaterProps,
		     String[][] appSettings,
		     boolean nodisconnecterr,
		     String[] debug,
		     boolean demo,
		     String caller,
		     Map mq,
		     GuiFactory guiFactory
		     )

	throws RedirectException, UpdateException {
	// Each argument may carry a fallback after a comma: the part before the comma is used now, and
	// the comma positions are kept for checkReconnect. For example, with "hostA,hostB", pos is 5
	// and this.hostname becomes "hostA".
	int pos = hostname.indexOf(',');
	int pos2 = portstr.indexOf(',');
	int pos3 = timeout.indexOf(',');
	String csVersion = Version.getCsVersion();

	try {
	    Config.verifyCaller(caller);
	    if (pos >= 0) {
		this.hostname = hostname.substring(0, pos);
	    } else {
		this.hostname = hostname;
	    }
	    if (pos2 >= 0) {
		portNumber = Integer.parseInt(portstr.substring(0, pos2));
	    } else {
		portNumber = Integer.parseInt(portstr);
	    }
	    // The timeout is in seconds; it is multiplied by 1000 where the DualRpcClient is built.
	    if (pos3 >= 0) {
		connectionTimeout = Integer.parseInt(timeout.substring(0, pos3));
		}
	    else {
		connectionTimeout = Integer.parseInt(timeout);
			}
	    this.nodisconnecterr = nodisconnecterr;
	    DualRpcClient client =
		new DualRpcClient(this.hostname,
				  portNumber,
				  connectionTimeout * 1000);
	    RemoteRegistry.setClientCaller(new ClientCaller(client));
	    // The shared registry is created only once and reused on later inits, such as after a
	    // redirect.
	    if (RemoteRegistry.getSharedRegistry() == null) {
		RemoteRegistry.setSharedRegistry(new RemoteRegistry());
	    }
			Logger logProb = LoggerFactory.get(64);
			Logger logCall = LoggerFactory.get(128);
	    RemoteRegistry.setClientProblemLogger(logProb);
	    RemoteRegistry.setClientRpcCallLogger(logCall);
	    // The handler, serializer, callback handler and worker factory are all registered before
	    // connect() so that the first messages are already handled by them.
	    client.registerClientSideHandler(this);
	    VelteraMessageSerializer s = new VelteraMessageSerializer();
	    client.setMessageSerializer(s);
	    client.setCallbackHandler(this);
	    client.setRpcWorkerFactory(this);

	    if (logProb != null) {
		logProb.info(ClientHandler.class
			     + ": connecting to " + this.hostname
			     + ", port " + portNumber
			     + (connectionTimeout > 0
				? ", timeout = " + connectionTimeout
				: ""));
	    }
	    // A ConnectException, UnknownHostException or SocketTimeoutException from here goes to
	    // handleConnectException, which may try the fallback host or port.
	    client.connect();
	    String cn = ServerHandler.class.getName();

	    // check CS version
	    String cs_version = (String)client.call(cn, "getCSVersion");
	    // A reply starting with '@' asks for a redirect. "@host:port" yields that host and port,
	    // while "@host" keeps the current port string; "@srv2:4000" gives pos4 = 5, host "srv2"
	    // and port "4000". "@!" means that no server is available, and the process exits unless it
	    // is embedded.
	    if (cs_version.charAt(0) == '@') { // redirect request
		redirect = true;
		client.disconnect();
		if (cs_version.charAt(1) == '!' ) {
		    SwingErrorBox.message("No server available",
					  "No server available: please try later",
					  false);
		    if (!embedded) {
			System.exit(3);
				}
		    }
		int pos4 = cs_version.indexOf(':');
		if (pos4 > 0) {
		    throw
			new RedirectException(cs_version.substring(1, pos4),
					      cs_version.substring(pos4 + 1,cs_version.length()));
		} else {
		    throw
			new RedirectException(cs_version.substring(1, cs_version.length()),
					      portstr);
				}
			}
	    // Otherwise the reply is ';'-separated: the CS version, then, when an updater is
	    // configured, the updater message, the updater version and any name=value component
	    // versions. For example, "3.1;msg;1200;swupdater.version.x=5".
	    StringTokenizer toker = new StringTokenizer(cs_version, ";");
	    String serverCsVersion = toker.nextToken();
	    if (updaterProps!=null && toker.hasMoreTokens()) {
		// software update check
		String swUpdaterMessage = toker.nextToken();
		String updaterVersion  = toker.nextToken();
                Properties serverVersions = null;
				if (toker.hasMoreTokens()) {
		    serverVersions = new Properties();
		    while (toker.hasMoreTokens()) {
			String tok = toker.nextToken();
			// Each remaining token is split at its first '=' into a property name and value.
			int x = tok.indexOf('=');
			serverVersions.setProperty(tok.substring(0, x),
						   tok.substring(x+1));
		    }
		}
		boolean isAva = false;
		String runtimeVersion = RuntimeProperties.getShortBuildNumber();
		// An update is needed when the local build number compares lower than the server's updater
		// version.
		if(RtsUtil.revisionCmp(runtimeVersion, updaterVersion)<0) {
		    isAva = true;		
		}
		Logger logUpd = LoggerFactory.get(1);
		if (logUpd!=null) {
		    logUpd.info("velteRa server version: "+updaterVersion);
		    logUpd.info("velteRa client version: "+runtimeVersion);				
					String msg = "";
					if(!isAva) {
			msg += "no ";						
				}
					logUpd.info(msg+"update required");
		}
                // The updater is loaded by class name, so it only needs to be on the classpath
                // when this branch runs.
                SoftwareUpdaterIntf updater =
		    (SoftwareUpdaterIntf)
		    Class.forName("com.veltera.updater.SoftwareUpdater").
		    newInstance();
		String pName = updaterProps;
		// An empty updaterProps lets the updater locate its own properties file, while a null one
		// skips the whole update check at the condition above.
		if(pName.length()==0) {
		    pName = updater.findPropertiesFileName();	
		}
		Properties props = null;
		if(pName!=null) {
		    props = new Properties();			
		    RtsUtil.loadProperties(props, pName);	
                    if(serverVersions!=null) {
			// Compares each server "swupdater.version." entry with the client's property of the
			// same name; "veltera" and "velteraNative" are skipped here. A component the client
			// lacks (cVers null) never triggers an update.
			PREFIX: for(Enumeration en = serverVersions.propertyNames();
				    en.hasMoreElements();) {
			    String prop = (String)en.nextElement();
			    final String PREF = "swupdater.version.";
			    if(prop.startsWith(PREF)) {
				String comp = prop.substring(PREF.length());
				if("veltera".equals(comp) || "velteraNative".equals(comp)) {
				    continue PREFIX;
				}
				String sVers = serverVersions.getProperty(prop);
				String cVers = props.getProperty(prop);
				String msg = "no ";
				if(cVers!=null &&
					RtsUtil.revisionCmp(cVers, sVers)<0) {
				    msg = "";
				    isAva = true;
				}
				if(logUpd!=null) {
				    logUpd.info(comp+" server version: "+sVers);
				    logUpd.info(comp+" client version: "+cVers);
				    logUpd.info(msg+"update required");
				}
			    }
			}
		    }		
			}
		// redirect is set before disconnecting so that brokenConnection does not exit. The
		// exception carries the updater, the properties file name and the loaded properties to the
		// caller.
		if(isAva) {
		    redirect = true;
		    client.disconnect();
		    if(logUpd!=null) {
			logUpd.info("invoking isUpdater...");	
				}
		    throw new UpdateException(swUpdaterMessage,
					      updater,
					      pName,
					      props);
			}
		}
	    // debug[0] equal to "true" enables debugging, debug[1] is the debug port and debug[2] says
	    // whether the graph debugger starts. A non-empty ide.debugport system property also marks
	    // debug mode, but without the listener or graph debugger.
	    boolean isdebug = false;
	    String dbgHostName = hostname;
	    String jdbguri = System.getProperty("ide.debugport", "");
	    String debugPort = "";
	    if (debug != null && debug.length > 0) {
	        isdebug = "true".equals(debug[0]);	
		if (debug.length > 1) {
		    debugPort = debug[1];
				}
			}

	    if (isdebug) {
		 int ret = 0; //negative on error, 0 when the listener has been started
		 try {
		   ret = Client.startDebugListener(hostname, portstr, debugPort);
		   if (ret < 0) { //server is unable to launch the debug listener on this port
		   SwingErrorBox.message("ERROR","Unable to connect to Debug Listener",false);
		   if (!embedded) {
		    System.exit(3);
		   }
		  }		
		 
		 if (ret == 0) {
		  // The port "0" is replaced by 9999 before the graph debugger is started.
		  if ("0".equals(debugPort)) { //ephemeral port requested: use port 9999
		    debugPort = Integer.toString(9999);
	    }
				Client.startGraphDebugger(hostname,debugPort,true);
				//shutdown hook to stop debug listening on the server
				final String thisHost = hostname; //final var for lambda expression
				final String thisPort = portstr; //final var for lambda expression
				// The hook runs at JVM exit and asks the server to stop the debug listener started
				// above.
				Runtime.getRuntime().addShutdownHook(new Thread(() -> {
					//stop debug listener on the server
					try {
						Client.stopDebugListener(thisHost, thisPort);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}));
	    }	
	} catch (IOException e) {
		  e.printStackTrace();
				}
	    }
	    else if (jdbguri.length() > 0) {
		isdebug = true;
			}
            // On a mismatch, an embedded client sees the dialog and then continues with the
            // start-up.
            if (!csVersion.equals(serverCsVersion)) {
                SwingErrorBox.message("Software incompatibility",
                                      "Client release (" + csVersion +
                                      ") is incompatible with Application Server (" +
                                      serverCsVersion + ")",
                                      false);
		if (!embedded) {
		    System.exit(3);
                }
            }
	    // Used only as a monitor: it is handed to AppFactoryMultitaskingImpl, and init waits on it
	    // at the end, returning only after it is notified.
	    Object gotit = new Object();
	    AppFactoryMultitaskingImpl mul =
		new AppFactoryMultitaskingImpl(gotit, embedded, appSettings,
					       nodisconnecterr,guiFactory);
	    // True for debugging started from the debug array, not from ide.debugport; without
	    // debug[2] it defaults to true.
	    final boolean startGD =
		isdebug && jdbguri.length() ==0 && (debug==null ||
						    debug.length < 3 ||
						    Boolean.parseBoolean(debug[2]));
	    // Local class that captures client, s, dbgHostName, mul and startGD; it serves
	    // multitasking requests through a local DualRpcServer.
	    class MyHandler implements AppFactoryMultitaskingImpl.Handler,
				       IServerCallbackHandler, Runnable {
		int port;
		String host;
		// Handler
		public int handleMultitasking() {
		    // Marks redirect, picks a port on the local address of the existing socket (the same
		    // port number if free), starts the server thread and returns the port, possibly before
		    // the server is listening. If the session is not connected, port stays 0.
		    redirect = true;
		    try {
			Socket s = client.getSession().getSocket();
			host = s.getLocalAddress().getHostAddress();
			port = getFreePort(host, s.getLocalPort());
		    } catch (NotConnectedException e) {
		    	e.printStackTrace();
		    }
		    new Thread(this).start();
		    return port;
		}
		// IServerCallbackHandler
		public void brokenConnection() {
		    intBrokenConnection(false);
		}
		// Runnable
		public void run() {
		    DualRpcServer server =
			new MultitaskingClientHandler.MyServer(host,
				     port,
				     false,
				     "MultitaskingHandler",
				     dbgHostName,
				     mul,
				     this,
			    startGD);
		    try
			{
					server.registerServerSideHandlerClassname(MultitaskingClientHandler.class.getName());
					}
		    catch(ClassNotFoundException e)
			{
			    e.printStackTrace();				
				}
		    server.setRpcWorkerFactory(ClientHandler.this);
		    server.setMessageSerializer(s);
		    try {
			server.listen();
		    } catch (IOException e) {
		    	e.printStackTrace();
		    }
		}
	    }
	    mul.setHandler(new MyHandler());
		
	    // The user name comes from the configuration, falling back to the user.name system
	    // property.
	    String iReq = Config.getValue(".user.name",System.getProperty("user.name",null));
	    // the user's answer to the server's login challenge (veltera.as.authentication=2)
	    String pwd = Config.getValue(".user.password", null);
	    // An answer is computed only when a password is configured, from the challenge bytes
	    // returned by initServerCallSession.
	    String answer = pwd == null ? null : Login.answer((byte[]) client.call(cn, "initServerCallSession"), pwd);
		// With mq, start receives a single list. Otherwise it receives positional arguments plus
		// an array of owner id, user, answer, debug port or "false", demo flag and caller ("" when
		// null).
		if( mq != null ) {
				ArrayList list = new ArrayList();
				list.add( program );
				list.add( mq.get("od") );
				list.add( mq.get("runMode") );
				list.add( mq.get("confFile") );
				list.add( isdebug );
				list.add( iReq );
				list.add( answer );
				list.add(mul);
			client.call(cn, "start", list );			
		}
		else {
				client.call(cn, "start", program, args, new String[] { ownerId, iReq, answer, (isdebug ? debugPort : "false"), String.valueOf(demo),caller != null ? caller : "" }, mul);
		}
	    synchronized (gotit) {
		gotit.wait();
	    }
	} catch (CallException e) {
	    // A message starting with "getCSVersion" means that the server has no such handler. The
	    // first line of the message becomes the dialog title and the rest its body, so "X\nY"
	    // shows title "X" and text "Y".
	    String emsg = e.getMessage();
	    if (emsg == null) {
		emsg = ""+e;
	    }
	    if (emsg.startsWith("getCSVersion")) {
		// server handler not found
		SwingErrorBox.message("Software incompatibility",
				      "Client release (" + csVersion +
				      ") is incompatible with Application Server",
				      false);
		if (!embedded) {
		    System.exit(3);
		}
	    }
	    String emsg2 = emsg;
	    if ((pos=emsg.indexOf('\n'))>0) {
		emsg2 = emsg.substring(pos+1,emsg.length());
		emsg = emsg.substring(0,pos);
	    }

	    // Error description 30 gets a fixed explanation about the maximum number of allowed users
	    // in place of the server's text.
	    if (emsg.startsWith(VelteraRuntimeException.getErrorDesc(30))) {
		SwingErrorBox.message(emsg, "This application has exceeded the maximum number of allowed users.\n" +
		"If you see this message, please contact your system administrator and/or try again later.",false);
	    } else {
		SwingErrorBox.message(emsg, emsg2, false);
	    }
	    if (!embedded) {
		System.exit(2);
						}
	} catch (RedirectException r) {
	    throw r;
	}
	catch(UpdateException up) {
	    throw up;		
	    }
	catch (final ConnectException | UnknownHostException | SocketTimeoutException e) {
	    handleConnectException(e, hostname, pos, portstr, pos2, timeout, pos3, embedded);
	}
	catch (final Throwable e) {
	    SwingErrorBox.message(e.getMessage(), e);
	    if (!embedded) {
		System.exit(1);
	    }
	}
    }
    
    private void handleConnectException(Exception e, String hostname, int pos, String portstr, int pos2, String timeout, int pos3, boolean embedded) throws RedirectException {
	checkReconnect(hostname, pos, portstr, pos2, timeout, pos3);
	SwingErrorBox.message("Unable to connect to '" + hostname
		    + "', port = " + portstr , e);
	if (!embedded) {
	    System.exit(1);
	}
    }

    /**
     * Returns normally when neither the host nor the port has a fallback. Otherwise it throws a
     * redirect to the part after the comma, using the timeout after its comma. For example, "a,b",
     * "10999" and "5,10" give host "b", port "10999" and timeout "10".
     */
    private void checkReconnect(String hostname, int pos, String portstr, int pos2, String timeout, int pos3) throws RedirectException {
	String to = pos3 >= 0 ? timeout.substring(pos3+1) : timeout;
	if (pos >= 0) {
	    throw new RedirectException(hostname.substring(pos + 1),
		    		pos2 >= 0 ? portstr.substring(pos2 + 1) : portstr,
		    		to);
	} else if (pos2 >= 0) {
	    throw new RedirectException(hostname,
				    portstr.substring(pos2 + 1),
				    to);
	}
    }
    
    /**
     * The thin client's own start: HOST[,HOST2] PORT[,PORT2] [PROGRAM [ARGUMENTS ...]]. Without a
     * program the server runs its default one (veltera.default_program). Where the server sends
     * the client (a load balancer's choice, or the second host when the first cannot be reached),
     * it connects again.
     */
    public static void main(String[] args) throws Exception {
	// init returns normally once a session has ended. Each RedirectException restarts it with the
	// new host and port, and with the new timeout when one is given.
	if (args.length < 2) {
	    System.out.println("usage: java " + ClientHandler.class.getName()
			       + " host[,host2] port[,port2] [program [arguments]]");
	    System.exit(1);
	}
	String host = args[0];
	String port = args[1];
	String timeout = "0";
	String program = args.length > 2 ? args[2] : null;
	// Program arguments are everything after index 2: with five arguments, progArgs holds two,
	// copied from index 3.
	String[] progArgs = new String[Math.max(0, args.length - 3)];
	System.arraycopy(args, args.length - progArgs.length, progArgs, 0, progArgs.length);
	for (;;) {
	    try {
		new ClientHandler().init(host, port, timeout, program, progArgs, null, false, null, null,
					 false, null, false, null, null, null);
		return;
	    } catch (RedirectException r) {
		host = r.getHost();
		port = r.getPort();
		if (r.getTimeout() != null) {
		    timeout = r.getTimeout();
		}
	    }
	}
    }

    public static String getDefaultPort() {
	return "10999";
    }

    /** If the requested port is already used select a random free port **/
    public static int getFreePort(String address, int port) {
	ServerSocket ss = null;
	int res = port;
	InetAddress addr = null;
	try {
	    addr = InetAddress.getByName(address);
	} catch (UnknownHostException e) {
	}
	try {
	    ss = RpcSocketFactory.createServerSocket(port, 100, addr);
	} catch (IOException e) {
	    try {
		// get free port
		ss = RpcSocketFactory.createServerSocket(0, 100, addr);
	    } catch (IOException e1) {
	    }
	}
	if (ss != null) {
	    res = ss.getLocalPort();
	    try {
		ss.close();
	    } catch (IOException e) {
	    }
	}
	return res;
    }
}
