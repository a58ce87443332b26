package com.veltera.gui;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

/**
 * Runs a piece of GUI work on the event dispatch thread: the work is the runnable given, or
 * launch() when a subclass overrides it. With wait set, start() returns once the work is done;
 * otherwise it only queues it. Called on the event thread, the work runs at once.
 */
public class IsguiWorker implements Runnable {
	private final boolean wait;
	private final Runnable task;

	public IsguiWorker(boolean wait) {
		this(wait, null);
	}

	public IsguiWorker(boolean wait, Runnable task) {
		this.wait = wait;
		this.task = task;
	}

	public void launch() {
		if (task != null) {
			task.run();
		}
	}

	public void run() {
		launch();
	}

	public void start() {
		if (EventQueue.isDispatchThread()) {
			run();
		} else if (wait) {
			try {
				EventQueue.invokeAndWait(this);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e) {
				Throwable t = e.getCause();
				if (t instanceof RuntimeException) {
					throw (RuntimeException) t;
				}
				if (t instanceof Error) {
					throw (Error) t;
				}
				throw new RuntimeException(t);
			}
		} else {
			EventQueue.invokeLater(this);
		}
	}
}
