/*
 * Reads memory and per-thread data of a target JVM through a JTopMXBean obtained from an RmiClient
 * for a process id, and stops threads of the current JVM by name or id. The load variants take two
 * thread snapshots separated by a sleep, subtract the first from the second per thread id, sort
 * the deltas and express them as percentages of the elapsed wall time. attachToPid must run before
 * any query, and each query releases its ShutdownSignal in a finally block.
 */
package com.veltera.procinfo;

import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import me.hatter.tools.commons.misc.ShutdownSignal;
import me.hatter.tools.jtop.management.JTopMXBean;
import me.hatter.tools.jtop.rmi.RmiClient;
import me.hatter.tools.jtop.rmi.interfaces.JMemoryInfo;
import me.hatter.tools.jtop.rmi.interfaces.JThreadInfo;
import me.hatter.tools.jtop.util.EnvUtil;

/**
 * Process Information
 * 
 */
public class ProcessInfo {

    /**
     * Empty means no process is attached; getMemoryInfo checks this, while the thread queries do
     * not and rely on jTopMXBean being set.
     */
    private String _pid = "";
    
    private RmiClient rc;
	private JTopMXBean jTopMXBean;

	public ProcessInfo() {
        this._pid = "";
    }
    
    /**
     * Keeps the part of the runtime name before '@', e.g. '1234@host' gives '1234'.
     */
    public static String getJVMPID() {
    	String pid = ManagementFactory.getRuntimeMXBean().getName();
    	return pid.split("@")[0];
    }

    public ProcessInfo(String pid) {
        attachToPid(pid);
    }

    /**
     * Replaces the id, client and bean together, so every later query goes to the new process.
     */
    public void attachToPid(String pid)
    {
    	this._pid = pid;
    	rc = new RmiClient(pid);
    	jTopMXBean = rc.getJTopMXBean();
    }

    /**
     * Returns Memory information for this PID (if PID assigned)
     * 
     * @return memory information
     * @throws IllegalStateException if no PID is assigned
     */
    public JMemoryInfo getMemoryInfo() throws IllegalStateException {
        if ("".equals(_pid))
            throw new IllegalStateException("PID not assigned");
        ShutdownSignal ss = new ShutdownSignal();
		try {
			return jTopMXBean.getMemoryInfo();
		} finally {
			ss.release();
		}

    }


    /**
     * Returns Threads information for this PID
     *
     * @return array containing running threads objects
     * @throws InterruptedException
     */
    public JThreadInfoExt[] getThreadInfo() throws InterruptedException {
    	
        long t1 = System.nanoTime();
        long t2 = System.nanoTime();
        
        ShutdownSignal sr = new ShutdownSignal();
		sr.acquire();
		try {
			return JThreadInfoExt.fromJThreadInfos(jTopMXBean.listThreadInfos());
		} finally {
			sr.release();
		}

    }

    /**
     * Returns Threads information for a thread for this PID
     *
     * @param threadId thread ID 
     * @return thread information, or null if the thread is not found
     * @throws InterruptedException
     */
    public JThreadInfoExt getThreadInfo(long threadId) throws InterruptedException {
    	
        long t1 = System.nanoTime();
        long t2 = System.nanoTime();
        
        ShutdownSignal sr = new ShutdownSignal();
		sr.acquire();
		try {
			JThreadInfo jThreadInfo = jTopMXBean.getThreadInfo(threadId);
			if (jThreadInfo == null) {
				return null;
			}
			return JThreadInfoExt.fromJThreadInfo(jThreadInfo);
		} finally {
			sr.release();
		}

    }

    /**
     * Returns Threads information for a thread for this PID
     *
     * @param threadId thread ID 
     * @return thread information, including CPU load, or null if the thread is not found
     * @throws InterruptedException
     */
    public JThreadInfoExt getThreadInfoWithLoad(long threadId) throws InterruptedException {
    	
        long t1 = System.nanoTime();
        long t2 = System.nanoTime();
        
        ShutdownSignal sr = new ShutdownSignal();
		sr.acquire();
		try {
			JThreadInfo[] listThreadInfos = new JThreadInfo[1];
			// This first reading is the baseline, kept in the map so the second reading can be
			// turned into a delta.
			listThreadInfos[0] = jTopMXBean.getThreadInfo(threadId);
			if (listThreadInfos[0] == null) {
				return null;
			}
			
			Map<Long, JThreadInfo> map = jThreadInfoToMap(listThreadInfos);
			// The sleep length from EnvUtil sets the sampling window; t2 is read after it, so t2 -
			// t1 spans from before the first read to after the sleep.
			Thread.sleep(EnvUtil.getSleepMillis());
			t2 = System.nanoTime();
			listThreadInfos[0] = jTopMXBean.getThreadInfo(threadId);
			// If the second read returns null for a thread that ended during the sleep, the thread
			// is reported as not found.
			if (listThreadInfos[0] == null) {
				return null;
			}
			// With one element the sort keeps the order; the delta replaces cumulative times with
			// those accrued during the window.
			listThreadInfos = sortJThreadInfos(caculateJThreadInfos(listThreadInfos, map));
			long cputime = t2 - t1;
			Map<Thread.State, AtomicInteger> countmap = new HashMap<Thread.State, AtomicInteger>();
			for (JThreadInfo threadInfo : listThreadInfos) {
				Thread.State s = threadInfo.getThreadState();
				if (countmap.containsKey(s)) {
					countmap.get(s).incrementAndGet();
				} else {
					countmap.put(s, new AtomicInteger(1));
				}
			}
			
			JThreadInfoExt[] arr = JThreadInfoExt.fromJThreadInfos(listThreadInfos);
			for (JThreadInfoExt ti : arr) {
				ti.calcCPU(cputime);
			}
			
			return arr[0];
		} finally {
			sr.release();
		}

    }
    
    /**
     * Returns Threads information for this PID
     *
     * @return thread information, including CPU load
     * @throws InterruptedException
     */
    public JThreadInfoExt[] getThreadInfoWithLoad() throws InterruptedException {
    	
        long t1 = System.nanoTime();
        long t2 = System.nanoTime();
        
        ShutdownSignal sr = new ShutdownSignal();
		sr.acquire();
		try {
			// Baseline snapshot of all threads, keyed by thread id.
			Map<Long, JThreadInfo> map = jThreadInfoToMap(jTopMXBean.listThreadInfos());
			Thread.sleep(EnvUtil.getSleepMillis());
			t2 = System.nanoTime();
			// Only threads in the second list appear in the result; those with no baseline entry
			// keep their full cumulative totals.
			JThreadInfo[] listThreadInfos = sortJThreadInfos(caculateJThreadInfos(jTopMXBean.listThreadInfos(), map));
			// Wall time of the window in nanoseconds, the divisor in calcCPU, e.g. about
			// 1,000,000,000 for a one-second sleep.
			long cputime = t2 - t1;
			Map<Thread.State, AtomicInteger> countmap = new HashMap<Thread.State, AtomicInteger>();
			for (JThreadInfo threadInfo : listThreadInfos) {
				Thread.State s = threadInfo.getThreadState();
				if (countmap.containsKey(s)) {
					countmap.get(s).incrementAndGet();
				} else {
					countmap.put(s, new AtomicInteger(1));
				}
			}
			
			JThreadInfoExt[] arr = JThreadInfoExt.fromJThreadInfos(listThreadInfos);
			for (JThreadInfoExt ti : arr) {
				ti.calcCPU(cputime);
			}
			
			return arr;
		} finally {
			sr.release();
		}

    }
    
    
	/**
	 * Searches from the root thread group of the current JVM, not the attached process, and stops
	 * every thread whose name contains threadName; returns true if any matched.
	 */
	public static boolean killThread(String threadName) {
		boolean result = false;
		Thread current = Thread.currentThread();
		ThreadGroup group = current.getThreadGroup();
		ThreadGroup root = null;
		while ((root = group.getParent()) != null) {
			group = root;
		}
		int nmax = 256;
		int nthreads = 0;
		Thread[] threads = null;
		// grow the array until all threads of the root group fit
		do {
			threads = new Thread[nmax];
			// enumerate fills at most nmax slots and drops the rest, so a full array may mean
			// threads were left out, and the size doubles: 256, 512, 1024.
			nthreads = group.enumerate(threads);
			if (nthreads < nmax) {
				break;
			} else {
				nmax *= 2;
			}
		} while (true);
		// Slots past nthreads stay null and are skipped.
		for (Thread thread : threads) {
			if (thread != null && thread.getName().contains(threadName)) {
				result = true;
				thread.stop();
			}
		}
		return result;
	}
	
	/**
	 * Same search as the name variant, but stops only the first thread with the given id and then
	 * leaves the loop.
	 */
	public static boolean killThread(long threadId) {
		boolean result = false;
		Thread current = Thread.currentThread();
		ThreadGroup group = current.getThreadGroup();
		ThreadGroup root = null;
		while ((root = group.getParent()) != null) {
			group = root;
		}
		int nmax = 256;
		int nthreads = 0;
		Thread[] threads = null;
		do {
			threads = new Thread[nmax];
			nthreads = group.enumerate(threads);
			if (nthreads < nmax) {
				break;
			} else {
				nmax *= 2;
			}
		} while (true);
		for (Thread thread : threads) {
			if (thread != null && thread.getId() == threadId) {
				result = true;
				thread.stop();
				break;
			}
		}
		return result;
	}
	

	/**
	 * A later entry with the same thread id overwrites an earlier one.
	 */
	private static Map<Long, JThreadInfo> jThreadInfoToMap(JThreadInfo[] arr) {
		Map<Long, JThreadInfo> ret = new HashMap<Long, JThreadInfo>();
		for (JThreadInfo info : arr) {
			ret.put(info.getThreadId(), info);
		}
		return ret;
	}

	private static JThreadInfo[] caculateJThreadInfos(
			JThreadInfo[] listThreadInfos, Map<Long, JThreadInfo> map) {
		JThreadInfo[] ret = new JThreadInfo[listThreadInfos.length];
		for (int i = 0; i < listThreadInfos.length; i++) {
			JThreadInfo ni = listThreadInfos[i];
			JThreadInfo oi = map.get(ni.getThreadId());
			// 如果找不到旧的，就当新的
			if (oi == null) {
				ret[i] = ni;
			} else {
				// Keeps the new reading's other data but replaces CPU time, user time and
				// allocated bytes with the change since the baseline, e.g. CPU time 900 then 1,400
				// gives 500.
				ret[i] = new JThreadInfo(ni, ni.getCpuTime() - oi.getCpuTime(), ni.getUserTime()
						- oi.getUserTime(), ni.getAlloctedBytes() - oi.getAlloctedBytes());
			}
		}
		return ret;
	}

	/**
	 * Sorts in place and returns the same array, descending by allocated bytes when EnvUtil asks
	 * for memory order, otherwise descending by CPU time then user time; ties fall to thread name
	 * in reverse order.
	 */
	static JThreadInfo[] sortJThreadInfos(JThreadInfo[] src) {
		if (EnvUtil.getSortMem()) {
			Arrays.sort(src, new Comparator<JThreadInfo>() {
				@Override
				public int compare(JThreadInfo o1, JThreadInfo o2) {
					int ret = Long.valueOf(o2.getAlloctedBytes()).compareTo(o1.getAlloctedBytes());
					if (ret != 0)
						return ret;
					return o2.getThreadName().compareTo(o1.getThreadName());
				}
			});
		} else {
			Arrays.sort(src, new Comparator<JThreadInfo>() {
				@Override
				public int compare(JThreadInfo o1, JThreadInfo o2) {
					int ret = Long.valueOf(o2.getCpuTime()).compareTo(o1.getCpuTime());
					if (ret != 0)
						return ret;
					ret = Long.valueOf(o2.getUserTime()).compareTo(o1.getUserTime());
					if (ret != 0)
						return ret;
					return o2.getThreadName().compareTo(o1.getThreadName());
				}
			});
		}
		return src;
	}
    
}
