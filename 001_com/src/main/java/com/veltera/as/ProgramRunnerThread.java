package com.veltera.as;

import com.veltera.gui.AppFactory;

/**
 * A client thread that runs one COBOL program with its arguments; the program's screens go to the
 * client through the AppFactory.
 */
public abstract class ProgramRunnerThread extends AbstractClientThread {
	/** the program, changed when it names an alias or starts a new run unit */
	protected String prog;
	protected final String[] args;
	protected AppFactory af;
	private boolean stopped;

	public ProgramRunnerThread(ThreadGroup tg, String threadname, int id, String prog, String host, int port,
			String[] args) {
		super(tg, threadname, id, host, port);
		this.prog = prog;
		this.args = args;
	}

	public AppFactory getAppFactory() {
		return af;
	}

	/**
	 * Stops the program (it sees a ThreadDeath) and closes the connection to the client.
	 */
	public void shutdown(Boolean[] calledByClient) {
		synchronized (this) {
			if (stopped) {
				return;
			}
			stopped = true;
		}
		closeSession();
		if (isAlive() && Thread.currentThread() != this) {
			stop();
		}
	}

	/**
	 * Closes the connection to the client.
	 */
	protected abstract void closeSession();
}
