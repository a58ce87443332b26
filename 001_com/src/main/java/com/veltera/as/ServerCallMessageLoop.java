/*
 * Runs one server call session on its own daemon thread group: the thread sets up client info, the
 * runtime type and configuration from clData, publishes a ServerCall, then runs queued Runnable
 * tasks one at a time until stopped. doStart starts the thread and blocks until run has created
 * the ServerCall, which it returns to the caller. Other threads feed work through putMessage,
 * which appends to messageQueue and wakes the loop. doStop and shutdown clear goOn, interrupt the
 * thread and empty the queue. When the loop ends, the session is cleaned up through AppServerImpl
 * under the thread group's id.
 */
package com.veltera.as;

import com.veltera.gui.AppFactory;
import com.veltera.gui.ServerCall;
import com.veltera.gui.server.ServerCallImpl;
import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;
import com.veltera.rmi.RemoteRegistry;
import com.veltera.rpc.dualrpc.server.DualRpcServerDispatcher;
import com.veltera.rts.AsKill;
import com.veltera.rts.Config;
import com.veltera.rts.VelteraSystem;
import com.veltera.rts.RuntimeEnvironmentType;
import com.veltera.rts.RuntimeInfo;

import java.util.LinkedList;
import java.util.NoSuchElementException;

public class ServerCallMessageLoop extends AbstractClientThread {

	private ServerCall serverCall;
	/**
	 * FIFO of Runnable tasks; putMessage and the loop both lock on the list itself, not on this.
	 */
	private LinkedList messageQueue = new LinkedList();
	// guarded by this
	private boolean goOn = true;
	private int clientSessionId;
	private int sessionId;
	private DualRpcServerDispatcher disp;
	private String[] clData;
	/**
	 * Prefix used by info(); it holds the running task's toString while a task runs and goes back
	 * to Waiting afterwards.
	 */
	private String logOperation = "Server Call Session [Waiting]";

	/**
	 * Carries the session id so run can read it back from getThreadGroup(); as a daemon group it
	 * is destroyed once its last thread ends.
	 */
	private static class SCThreadGroup extends ThreadGroup implements AsKill {
		private int id;
		SCThreadGroup(int id) {
			super("ServerCallThreadGroup-" + id);
			setDaemon(true);
			this.id = id;
		}
	    public void kill(final int xCode) {
	    	// call AppServerImpl kill method in a separate thread
	    	new Thread() {
	    		public void run() {
					AppServerImpl.kill(id, xCode);
	    		}
	    	}.start();
	    }
	}
	
	public ServerCallMessageLoop(int callerId, int clientSessionId, 
			String remoteHost, int remotePort, String[] clData, DualRpcServerDispatcher disp) {
		// callerId serves as both the thread group id and sessionId; run later reads it back from
		// the group.
		super(new SCThreadGroup(callerId), callerId, remoteHost, remotePort);
		this.sessionId = callerId;
		this.clientSessionId = clientSessionId;
		this.clData = clData;
		this.disp = disp;
	}

	/**
	 * compose client INFO string
	 */
	public String info(String msg) {
		// Built from logOperation, so it names the task currently running or Waiting.
		return logOperation + ": UserId " + clInfo.getUserId() + ", User=" + clInfo.getUserName() + ", clienthost=" +  hostaddress; 
	}

	/**
	 * Blocks the caller until run() has reached createServerCall.
	 */
	public ServerCall doStart() {
		super.start();
		return getServerCall();
	}

	private synchronized ServerCall getServerCall() {
		// If run has already created the session, the wait is skipped; an interrupt ends the wait
		// early.
		if (serverCall == null) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
		return serverCall;
	}

	private synchronized void createServerCall() {
		serverCall = new ServerCallImpl(this);
		// Wakes the thread blocked in getServerCall; both methods lock this, so the null check and
		// the wait cannot miss this notify.
		notify(); 
	}

	/**
	 * goOn is written under this, matching the synchronized goOn() reader; interrupt breaks the
	 * loop out of messageQueue.wait, and clearing drops tasks not yet started.
	 */
	public synchronized void doStop() {
		goOn = false;
		interrupt();
		synchronized (messageQueue) {
			messageQueue.clear();
		}
	}

	public void run() {
		
		// Client info and runtime type are set before createServerCall, so they are in place
		// before doStart returns to its caller.
		VelteraSystem.set(ClientInfo.class, clInfo = new ClientInfoRC(this.hostaddress, this.id, "WAITING", clData, this.disp));
		RuntimeInfo.set(RuntimeEnvironmentType.REMOTE_CALL);
		
		createServerCall();
		// clData[1], when present, is the client user name; clData[0], when non-empty, is passed
		// on by itself, and any exception it raises is ignored.
		if (clData != null && clData.length > 1 && clData[1] != null) {
			// client user name
			Config.b(".user.name", clData[1]);
		}
		if (clData != null && clData.length > 0 && clData[0] != null && clData[0].length() > 0) {
			try {
				Config.b(clData[0]);	
			} catch (Exception e) {
			}
		}		
		
		Logger problemLogger = LoggerFactory.get(64);
		Logger rpcCallLogger = LoggerFactory.get(128);
		// Same value as sessionId, read back from the group built in the constructor.
		int sessId = ((SCThreadGroup)getThreadGroup()).id;
		RemoteRegistry.setProblemLogger(sessId, problemLogger);
		RemoteRegistry.setRpcCallLogger(sessId, rpcCallLogger);
		
		if (problemLogger != null) {
			problemLogger.info(ServerCallMessageLoop.class.getName() + ": accepted client connection from " + getRemoteHost() + " on port " + getRemotePort());
		}
		// Each pass takes at most one task under the queue lock and runs it outside the lock, so
		// putMessage is never held up by a running task.
		while (goOn()) {
			Runnable task = null;
			synchronized (messageQueue) {
				if (messageQueue.isEmpty()) {
					try {
						messageQueue.wait(); // wakes up when a message arrives or if the user shutdowns the application
					} catch (InterruptedException e) {
						// An interrupt from doStop ends the loop at once.
						break;
					}
				}
				// After a wake-up the queue can still be empty because doStop cleared it;
				// removeFirst then throws, task stays null and the loop checks goOn again.
				try {
					task = (Runnable) messageQueue.removeFirst();
				} catch (NoSuchElementException e) {

				}
				
			}
			if (task != null) {
				String name = task.toString();
				logOperation = "Server Call Session [" + name + "]";
				// Example: a task whose toString is "PROG (x)" shows in client info as "Server
				// Call Session [PROG]", while logOperation keeps the full text.
				int i = name.indexOf(" (");
				if (i >= 0) {
					name = name.substring(0, i);
				}
				clInfo.setStartProgram("Server Call Session [" + name + "]");					
				task.run();
				logOperation = "Server Call Session [Waiting]";
				clInfo.setStartProgram("Server Call Session [Waiting]");					
			}
		}
		// Reached after goOn is cleared or the wait is interrupted, and runs on this session
		// thread.
		AppServerImpl.cleanUp(sessId, AppServerImpl.getLogger());
	}

	private synchronized boolean goOn() {
		return goOn;
	}
	
	public void putMessage(Runnable task) {
		synchronized (messageQueue) {
			messageQueue.addLast(task);
			messageQueue.notify(); // the messageQueue.wait() method above receives the notification and will remove the new message in this messageQueue list
		}
	}

	public void shutdown(Boolean[] ret) {
		// Acts only while goOn is still set, so a repeated shutdown does not kill again; the loop
		// is stopped before the kill.
		if (goOn()) {
			doStop();
			AppServerImpl.kill(getSessionId(), 246);
		}
	}

	public int getSessionId() {
		return sessionId;
	}
	
	public int getClientSessionId() {
		return clientSessionId;
	}

	/**
	 * Server call sessions supply no AppFactory, so callers always get null.
	 */
	public AppFactory getAppFactory() {
		return null;
	}

}
