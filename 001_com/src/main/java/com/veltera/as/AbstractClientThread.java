package com.veltera.as;

import com.veltera.gui.AppFactory;
import com.veltera.rts.Config;
import com.veltera.rts.IsThread;

/**
 * This is the base class for the thread which deals with the clients in all
 * different kinds of c/s architectures available for veltera program running.
 */
public abstract class AbstractClientThread extends IsThread {
	public static final int AUTH_NONE = 0;
	public static final int AUTH_ADMINONLY = 1;
	public static final int AUTH_ALL = 2;

	public static final String AUTH_FILE = Config.a(
			".as.password_file", "password.properties");

	/**
	 * Remote client address (ip).
	 * 
	 */
	protected final String hostaddress;
	/**
	 * Remote client port number.
	 * 
	 */
	final int port;

	/**
	 * This flag is set and if true check to the client is always active.
	 */
	private boolean checkAlive;
	/**
	 * Client information holder.
	 * 
	 */
	protected ClientInfo clInfo;

	private String customInfo;

	/**
	 * Standard constructor
	 * 
	 * @param tg
	 * @param threadname
	 * @param priority
	 * @param host
	 * @param port
	 */
	public AbstractClientThread(ThreadGroup tg, String threadname,
			int priority, String host, int port) {
		super(tg, threadname, priority);
		this.hostaddress = host;
		this.port = port;
	}

	/**
	 * Standard constructor
	 * 
	 * @param group
	 * @param id
	 * @param hostaddress
	 * @param port
	 */
	public AbstractClientThread(ThreadGroup group, int id, String hostaddress,
			int port) {
		this(group, "VelteraThread-" + id, id, hostaddress, port);
	}

	public ClientInfo getClientInfo() {
		if (clInfo != null) {
			clInfo.setCustomInfo(customInfo);
		}
		return clInfo;
	}

	public abstract String info(String fileId);

	public abstract AppFactory getAppFactory();

	/**
	 * Shuts this client thread down.
	 * 
	 * @param calledByClient shutdown flags.
	 */
	public abstract void shutdown(Boolean[] calledByClient);

	/**
	 * How are we to represent ourselves?
	 * 
	 * @return of our inet address.
	 */
    protected String getUnivoqueId() {
    	return hostaddress;
    }

	/**
	 * Main body of threads. Just a standard runable.
	 */
	public void run() {
	}

	public String getRemoteHost() {
		return hostaddress;
	}

	public int getRemotePort() {
		return port;
	}

	public boolean isCheckAlive() {
		return checkAlive;
	}

	public void setCheckAlive(boolean checkAlive) {
		this.checkAlive = checkAlive;
	}

	/**
	 * Check if the word passed in argument is a good java identifier.
	 * 
	 * @param wd the String to be checked.
	 * @return true is wd is a good java identifier, false otherwise.
	 */
	protected static boolean isAllowedName(String wd) {
		int len = wd.length();
		int i = 0;

		if (len <= 0 || !Character.isJavaIdentifierStart(wd.charAt(0))) 
			return false;

		for (i = len - 1; i > 0; i--)
			if (!Character.isJavaIdentifierPart(wd.charAt(i)))
				return false;

		return true;
	}

	public final void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}

	public final String getCustomInfo() {
		return customInfo;
	}
}
