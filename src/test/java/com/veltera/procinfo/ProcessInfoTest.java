package com.veltera.procinfo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The thread information of the running program.
 */
public class ProcessInfoTest {

	@Test
	void listsTheRunningProgramsThreads() throws Exception {
		Thread worker = new Thread(() -> {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
			}
		}, "procinfo-worker");
		worker.start();
		while (worker.getState() != Thread.State.TIMED_WAITING)
			Thread.sleep(10);
		try {
			ProcessInfo pi = new ProcessInfo(ProcessInfo.getJVMPID());
			JThreadInfoExt[] threads = pi.getThreadInfo();
			assertTrue(Arrays.stream(threads).anyMatch(t -> t.getThreadName().equals(Thread.currentThread().getName())));
			JThreadInfoExt w = pi.getThreadInfo(worker.getId());
			assertEquals("procinfo-worker", w.getThreadName());
			assertEquals(Thread.State.TIMED_WAITING, w.getThreadState());
			assertNotNull(pi.getMemoryInfo());
		} finally {
			worker.interrupt();
		}
	}

	@Test
	void loadIsTheShareOfTheInterval() throws Exception {
		System.setProperty("sleepmillis", "200");
		try {
			ProcessInfo pi = new ProcessInfo(ProcessInfo.getJVMPID());
			// a thread that does not run for the interval has no load
			Thread idle = new Thread(() -> {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
				}
			}, "procinfo-idle");
			idle.start();
			Thread.sleep(50);
			JThreadInfoExt t = pi.getThreadInfoWithLoad(idle.getId());
			idle.interrupt();
			assertTrue(t.getCpuUsage() < 5.0, "cpu " + t.getCpuUsage());
			JThreadInfoExt[] all = pi.getThreadInfoWithLoad();
			assertTrue(all.length > 1);
			// an ended thread is not found
			assertNull(pi.getThreadInfo(Long.MAX_VALUE));
		} finally {
			System.clearProperty("sleepmillis");
		}
	}

	/** A thread that ends during the interval is not found. */
	@Test
	void threadEndingDuringTheIntervalIsNotFound() throws Exception {
		System.setProperty("sleepmillis", "500");
		try {
			Thread brief = new Thread(() -> {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}, "procinfo-brief");
			brief.start();
			assertNull(new ProcessInfo(ProcessInfo.getJVMPID()).getThreadInfoWithLoad(brief.getId()));
		} finally {
			System.clearProperty("sleepmillis");
		}
	}

	@Test
	void memoryWithoutAProcessIsRefused() {
		assertThrows(IllegalStateException.class, () -> new ProcessInfo().getMemoryInfo());
	}
}
