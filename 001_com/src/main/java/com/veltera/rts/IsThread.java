package com.veltera.rts;

/**
 * Thread carrying a session id.
 */
public class IsThread extends Thread {

	/**
	 * The session id, fixed at construction; it is separate from Thread.getId.
	 */
	protected final int id;

	public IsThread(Runnable target,int id) {
		super(target);
		this.id=id;
	}

	public IsThread(ThreadGroup group, String name,int id) {
		super(group, name);
		this.id=id;
	}

    /**
     * Return the id of the session associated to this thread.
     */
	public int getSessionId() {
	    return id;
	}
	
}
