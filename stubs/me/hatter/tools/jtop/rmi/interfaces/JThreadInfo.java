package me.hatter.tools.jtop.rmi.interfaces;

import java.io.Serializable;
import java.lang.management.ThreadInfo;

/**
 * Stand-in for the jtop library's information of one thread (the library is not served here):
 * id, name, state and its CPU time, user time and allocated bytes (nanoseconds, bytes).
 */
public class JThreadInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private final long threadId;
	private final String threadName;
	private final Thread.State threadState;
	private final long cpuTime;
	private final long userTime;
	private final long alloctedBytes;

	public JThreadInfo(ThreadInfo info, long cpuTime, long userTime, long alloctedBytes) {
		this.threadId = info.getThreadId();
		this.threadName = info.getThreadName();
		this.threadState = info.getThreadState();
		this.cpuTime = cpuTime;
		this.userTime = userTime;
		this.alloctedBytes = alloctedBytes;
	}

	public JThreadInfo(JThreadInfo src, long cpuTime, long userTime, long alloctedBytes) {
		this.threadId = src.threadId;
		this.threadName = src.threadName;
		this.threadState = src.threadState;
		this.cpuTime = cpuTime;
		this.userTime = userTime;
		this.alloctedBytes = alloctedBytes;
	}

	public long getThreadId() {
		return threadId;
	}

	public String getThreadName() {
		return threadName;
	}

	public Thread.State getThreadState() {
		return threadState;
	}

	public long getCpuTime() {
		return cpuTime;
	}

	public long getUserTime() {
		return userTime;
	}

	public long getAlloctedBytes() {
		return alloctedBytes;
	}
}
