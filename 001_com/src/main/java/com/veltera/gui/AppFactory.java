/*
 * Interface, extending Remote, through which a GuiFactory is obtained with newGuiFactory and exit
 * and status calls are made; each method declares IOException.
 */
package com.veltera.gui;

import com.veltera.rmi.Remote;

import java.io.IOException;

public interface AppFactory extends Remote {

	public GuiFactory newGuiFactory() throws IOException;

	public void exit(String errorType) throws IOException;

	public void killedByServer(int code) throws IOException;

	public boolean getNoexit() throws IOException;
	
	public String[][] getIsconfig() throws IOException;
		
	public String activateLic(byte[] lic, String exp, int len)
			throws IOException;
}
