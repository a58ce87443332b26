package com.veltera.as;

import com.veltera.gui.AppFactory;
import com.veltera.logger.LoggerFactory;
import com.veltera.rmi.RemoteRegistry;
import com.veltera.rpc.messageserver.common.Session;
import com.veltera.rts.CommunicationException;
import com.veltera.rts.Config;
import com.veltera.rts.Factory;
import com.veltera.rts.NewRunUnitException;
import com.veltera.rts.RuntimeEnvironmentType;
import com.veltera.rts.RuntimeInfo;
import com.veltera.rts.StopRunException;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.VelteraSystem;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Runs the program a thin client asked for, in the thread group of the client's session; the
 * program's screens and its exit go to the client through the AppFactory.
 */
public class ClientThread extends ProgramRunnerThread {
	private final Session session;
	/** conf file, user name, password, debug port, demo, caller (see ServerHandler.start) */
	private final String[] confFiles;
	/** settings of the IDE runtime mode, or null */
	private final Map settings;

	ClientThread(AsThreadGroup tg, int id, String host, int port, String prog, String[] args,
			String[] confFiles, Map settings, AppFactory af) {
		super(tg, "VelteraThread-" + id, id, prog, host, port, args);
		this.session = tg.getSession();
		this.confFiles = confFiles;
		this.settings = settings;
		this.af = af;
		clInfo = new ClientInfo(host, id, prog, confFiles);
		// the session's own user (the settings are the server's, set by the session before)
		if (confFiles != null && confFiles.length > 1 && confFiles[1] != null)
			clInfo.setUserName(confFiles[1]);
	}

	public void run() {
		Logger log0 = AppServerImpl.getLogger();
		com.veltera.logger.Logger connectionlog = null;
		VelteraSystem.set(ClientInfo.class, clInfo);
		RuntimeInfo.set(RuntimeEnvironmentType.THIN_CLIENT);
		try {
			if (confFiles != null && confFiles.length > 1 && confFiles[1] != null) {
				Config.b(".user.name", confFiles[1]);
				// the user ServerHandler.login let in (authentication 2): the session's files on a
				// file server open as that user (DynamicRemote)
				if (Config.a("veltera.as.authentication", 1) == 2) {
					UserData user = new UserData();
					user.name = confFiles[1];
					VelteraSystem.set(UserData.class, user);
				}
			}
			if (confFiles != null && confFiles.length > 0 && confFiles[0] != null && confFiles[0].length() > 0) {
				Config.b(confFiles[0]);
			}
			if (settings != null) {
				for (Iterator it = settings.entrySet().iterator(); it.hasNext();) {
					Map.Entry e = (Map.Entry) it.next();
					Config.b((String) e.getKey(), (String) e.getValue());
				}
			}
			VelteraSystem.set(AppFactory.class, af);
			connectionlog = LoggerFactory.get(64);
			// the session's broken connection writes its "closed" line (ServerHandler)
			RemoteRegistry.setProblemLogger(id, connectionlog);
			if (connectionlog != null) {
				connectionlog.info(ClientThread.class.getName() + ": accepted client connection from "
						+ getRemoteHost() + " on port " + getRemotePort());
			}
			if (!isAllowedName(prog)) {
				log0.severe("Path is not allowed: '" + prog + "'");
				af.exit("Path is not allowed: '" + prog + "'");
				return;
			}
			VelteraCall obj;
			try {
				obj = (VelteraCall) Factory.loadCallClass(prog).getDeclaredConstructor().newInstance();
			} catch (Throwable e) {
				log0.severe("Cannot load program '" + prog + "': " + e);
				af.exit("Cannot load program '" + prog + "'");
				return;
			}
			Object[] cmdLineArgs = Factory.setCommandLineArgs(obj, args);
			try {
				for (;;) {
					log0.info("Starting [" + id + "] " + prog + "," + Thread.currentThread());
					VelteraCall cobolObj = Factory.activeCallsPush(obj, args);
					try {
						cobolObj.call(cmdLineArgs);
						break;
					} catch (NewRunUnitException e) {
						Factory.activeCallsPop();
						obj = e.call;
						cmdLineArgs = e.argv;
						prog = obj.getClass().getName();
					}
				}
				log0.info("End program  [" + prog + "], implicit STOP RUN");
				throw new StopRunException(0);
			} catch (StopRunException e) {
				log0.info("StopRunException exit code=" + e.getExitCode());
				af.exit("" + e.getExitCode());
			} catch (CommunicationException e) {
				log0.info("Caught CommunicationException:" + e + ", prog '" + prog + "'");
			} catch (ThreadDeath th) {
				log0.info("Program stopped: " + th + ", prog '" + prog + "'");
			}
		} catch (Throwable e) {
			log0.info("Exception " + e + ", prog '" + prog + "'");
			try {
				af.exit(e.toString());
			} catch (Throwable e1) {
			}
		} finally {
			AppServerImpl.cleanUp(id, log0);
		}
	}

	public String info(String info) {
		return "UserId " + clInfo.getUserId() + ", User=" + clInfo.getUserName() + ", prog=" + prog
				+ ", clienthost=" + hostaddress;
	}

	protected void closeSession() {
		session.closeSession();
	}
}
