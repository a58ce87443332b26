package com.veltera.rts;

/**
 * HTTP session info.
 * <p>
 * To stop the session use {@link #isSessionStoppable()} and
 * {@link #stopSession()}.
 */
public class HTTPSessionInfo {
	private final String sessionId;

	public HTTPSessionInfo(String id) {
		this.sessionId = id;
	}

	/**
	 * Get the session id.
	 *
	 * @return the session id.
	 */
	public String getSessionId() {
		// May be null, since the constructor stores whatever id it is given without checking it.
		return sessionId;
	}

	/**
	 * Stop the HTTP session.
	 * Does nothing unless overridden.
	 */
	public void stopSession() {
	};

	/**
	 * Is this session stoppable ?
	 *
	 * @return true if stoppable.
	 */
	public boolean isSessionStoppable() {
		// Subclasses that override stopSession should also override this, so callers know the stop
		// has an effect.
		return false;
	}

}
