package com.veltera.as;

import com.veltera.rts.Config;

import java.net.InetAddress;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * This class holds the client data (host address, host name, user id,
 * thread id and time stamp) of a client connected to the server.
 */
public class ClientInfo {
	public final String UNSET = "?";
	public static final int WEB_CLIENT = 1;
	public static final int MULTITASKING_CLIENT = 2;
	public static final int WEB_MULTITASKING_CLIENT = 3;
	public static final int TURBORUN_CLIENT = 4;
	private static final int TYPE_MASK = 0xF;
	
	private final String hostaddress;
	private final String hostname;
	private final String[] clData;

	private int userId = -1;
	
	// The following fields hold the current client info. They are updated
	// accordingly to the changes occurred while the client is running.
	private String userName = UNSET;
	private int threadId;
	private String startProgram = UNSET;
	private Thread thread;
	
	private String argLog;
	
	private int flags;
	private final String timestamp;

	private String customInfo;

	public ClientInfo(String hostaddress, int threadId, String startProgram, 
			String[] clData) {
		this(hostaddress, threadId, startProgram, clData, null);
	}
	
	/**
	 * Client info constructor.
	 * 
	 * @param hostaddress
	 *            the client address to be logged.
	 * @param threadId
	 *            the thread id running the task.
	 */
	public ClientInfo(String hostaddress, int threadId, String startProgram, 
			String[] clData, String argLog) {
		this.hostaddress = hostaddress;
		this.threadId = threadId;
		this.thread = Thread.currentThread();
		this.clData = clData;
		this.startProgram = startProgram == null ? UNSET : startProgram;
		String _hostname;
		try {
			StringTokenizer tok = new StringTokenizer(this.hostaddress, ".");
			byte[] ip = new byte[tok.countTokens()];
			int i = 0;
			while (tok.hasMoreTokens()) {
				ip[i++] = (byte)Integer.parseInt(tok.nextToken());
			}
			_hostname = InetAddress.getByAddress(ip).getHostName();
		} catch (Exception e) {
			_hostname = "unknown";
		}
		this.hostname = _hostname;
		this.argLog = argLog;
		GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		timestamp = String.valueOf(
				gc.get(GregorianCalendar.YEAR) * 1000000000000l + 
				(gc.get(GregorianCalendar.MONTH) + 1) * 10000000000l + 
				gc.get(GregorianCalendar.DAY_OF_MONTH) * 100000000l + 
				gc.get(GregorianCalendar.HOUR_OF_DAY) * 1000000 + 
				gc.get(GregorianCalendar.MINUTE) * 10000 + 
				gc.get(GregorianCalendar.SECOND) * 100 + 
				gc.get(GregorianCalendar.MILLISECOND) / 10);
	}
	
	/**
	 * Getter method for hostaddress field. 
	 * 
	 * @return Returns the hostaddress.
	 */
	public String getHostAddress() {
		return hostaddress;
	}

	/**
	 * Getter method for hostname field. 
	 * 
	 * @return Returns the hostname.
	 */
	public String getHostName() {
		return hostname;
	}

	/**
	 * Getter method for userName field. 
	 * 
	 * @return Returns the userName.
	 */
	public String getUserName() {
		return userName == UNSET ? Config.a(thread, ".user.name", 
				System.getProperty("user.name", "")) : userName;
	}

	/**
	 * Setter method for userName field. 
	 * 
	 * @param userName the userName to set.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Getter method for userId field. 
	 * 
	 * @return Returns the userId.
	 */
	public int getUserId() {
		return userId;
	}

	/**
	 * Setter method for userId field. 
	 * 
	 * @param userId the userId to set.
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * Getter method for threadId field. 
	 * 
	 * @return Returns the threadId.
	 */
	public int getThreadId() {
		return threadId;
	}

	/**
	 * Setter method for threadId field. 
	 * 
	 * @param threadId the threadId to set.
	 */
	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}

	/**
	 * Getter method for startProgram field. 
	 * 
	 * @return Returns the startProgram.
	 */
	public String getStartProgram() {
		return startProgram;
	}

	/**
	 * Getter method for current logged user field.
	 * 
	 * @return current logged user.
	 */
	public String getUser() {
		return Config.a(thread, ".user.name", System.getProperty("user.name", ""));
	}

	/**
	 * Setter method for startProgram field. 
	 * 
	 * @param startProgram the startProgram to set.
	 */
	public void setStartProgram(String startProgram) {
		this.startProgram = startProgram;
	}

	public String[] getClData() {
		return clData;
	}

	public String getArgLog() {
		return argLog;
	}
	
	public int getFlags() {
		return flags;
	}

	public boolean isWebClient() {
		return (flags & TYPE_MASK) == WEB_CLIENT;
	}

	public void setWebClient() {
		flags = (flags & ~TYPE_MASK) | WEB_CLIENT;
	}

	public boolean isTRClient() {
		return (flags & TYPE_MASK) == TURBORUN_CLIENT;
	}

	public void setTRClient() {
		flags = (flags & ~TYPE_MASK) | TURBORUN_CLIENT;
	}

	public boolean isMultitaskingClient() {
		return (flags & TYPE_MASK) == MULTITASKING_CLIENT;
	}

	public void setMultitaskingClient() {
		flags = (flags & ~TYPE_MASK) | MULTITASKING_CLIENT;
	}

	public boolean isWebMultitaskingClient() {
		return (flags & TYPE_MASK) == WEB_MULTITASKING_CLIENT;
	}

	public void setWebMultitaskingClient() {
		flags = (flags & ~TYPE_MASK) | WEB_MULTITASKING_CLIENT;
	}

	public String getTimestamp() {
		return timestamp;
	}

	/**
	 * @return the customInfo
	 */
	public String getCustomInfo() {
		return customInfo;
	}

	public void setCustomInfo(String customInfo) {
		this.customInfo = customInfo;
	}
}
