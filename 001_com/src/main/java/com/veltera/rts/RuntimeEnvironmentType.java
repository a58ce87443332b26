package com.veltera.rts;

/**
 * How the runtime was started.
 */
public enum RuntimeEnvironmentType {
	UNKNOWN,
	STANDALONE,
	THIN_CLIENT,
	TR_THIN_CLIENT,
	WEB_THIN_CLIENT_REMOTE,
	REMOTE_CALL,
	J2EE
}
