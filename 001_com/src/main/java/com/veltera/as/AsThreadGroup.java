package com.veltera.as;

import com.veltera.rpc.messageserver.common.Session;
import com.veltera.rts.AsKill;

/**
 * This class extends the {@link ThreadGroup} and implements the
 * {@link AsKill}. It is generated for every user connected. In this way
 * it is possible to connect other threads ({@link Runnable}) to a specific
 * user and thus check and eventually kill them when the user is disconnected. 
 *
 *
 */
public class AsThreadGroup extends ThreadGroup implements AsKill {
	final Session session;
	
	AsThreadGroup(Session session) {
		super("VelteraThreadGroup-" + session.getSessionId());
		this.session = session;
	}
	
	public void kill(int waitInSec) {
		AppServerImpl.kill(session.getSessionId(), waitInSec);
	}

	public int getSessionId() {
		return session.getSessionId();
	}
	
	public Session getSession() {
		return session;
	}
}
