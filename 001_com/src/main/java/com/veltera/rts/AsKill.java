package com.veltera.rts;

/**
 * The thread group of one application server session: kill ends the session.
 */
public interface AsKill {

	public void kill(int code);
}
