package me.hatter.tools.jtop.rmi;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.ThreadInfo;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import com.sun.management.ThreadMXBean;
import com.sun.tools.attach.VirtualMachine;

import me.hatter.tools.jtop.management.JTopMXBean;
import me.hatter.tools.jtop.rmi.interfaces.JMemoryInfo;
import me.hatter.tools.jtop.rmi.interfaces.JThreadInfo;

/**
 * Stand-in for the jtop library's client of a Java process (the library is not served here):
 * reads the threads and memory of this process from its own management beans, and those of
 * another process through its local management agent (attach API).
 */
public class RmiClient {
	private final String pid;

	public RmiClient(String pid) {
		this.pid = pid;
	}

	public JTopMXBean getJTopMXBean() {
		String self = ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
		if (self.equals(pid)) {
			return new Bean((ThreadMXBean) ManagementFactory.getThreadMXBean(), ManagementFactory.getMemoryMXBean());
		}
		try {
			VirtualMachine vm = VirtualMachine.attach(pid);
			String address = vm.startLocalManagementAgent();
			vm.detach();
			MBeanServerConnection mbs = JMXConnectorFactory.connect(new JMXServiceURL(address)).getMBeanServerConnection();
			return new Bean(ManagementFactory.newPlatformMXBeanProxy(mbs, ManagementFactory.THREAD_MXBEAN_NAME, ThreadMXBean.class),
					ManagementFactory.newPlatformMXBeanProxy(mbs, ManagementFactory.MEMORY_MXBEAN_NAME, MemoryMXBean.class));
		} catch (Exception e) {
			throw new IllegalStateException("cannot attach to process " + pid + ": " + e, e);
		}
	}

	static class Bean implements JTopMXBean {
		private final ThreadMXBean threads;
		private final MemoryMXBean memory;

		Bean(ThreadMXBean threads, MemoryMXBean memory) {
			this.threads = threads;
			this.memory = memory;
		}

		public JMemoryInfo getMemoryInfo() {
			return new JMemoryInfo(memory.getHeapMemoryUsage(), memory.getNonHeapMemoryUsage());
		}

		public JThreadInfo[] listThreadInfos() {
			long[] ids = threads.getAllThreadIds();
			JThreadInfo[] list = new JThreadInfo[ids.length];
			int n = 0;
			for (long id : ids) {
				JThreadInfo info = getThreadInfo(id);
				if (info != null) {
					list[n++] = info;
				}
			}
			return java.util.Arrays.copyOf(list, n);
		}

		public JThreadInfo getThreadInfo(long threadId) {
			ThreadInfo info = threads.getThreadInfo(threadId);
			if (info == null) {
				return null;
			}
			return new JThreadInfo(info, threads.getThreadCpuTime(threadId), threads.getThreadUserTime(threadId),
					threads.getThreadAllocatedBytes(threadId));
		}
	}
}
