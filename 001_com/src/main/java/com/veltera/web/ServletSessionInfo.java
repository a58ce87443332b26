package com.veltera.web;

import com.veltera.rts.HTTPSessionInfo;

import javax.servlet.http.HttpServletResponse;

/**
 * The HTTP session of a program called by the servlet bridge (VelteraServletCall). The session
 * is the container's: the program cannot stop it.
 */
public class ServletSessionInfo extends HTTPSessionInfo {

	public ServletSessionInfo(String id, HttpServletResponse response) {
		super(id);
	}
}
